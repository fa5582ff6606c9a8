/*
 * Serves navigation entries over GET. The part of the request URL after this servlet's class name
 * becomes an entry id, and the accept type picks the format. An empty id lists the roots of the
 * NavTree instance; any other id lists NavTree's entries for it. Entries are written either as XML
 * inside one help root or as detailed plain text.
 */
package com.ibm.ccl.ut.help.info.service;

import com.ibm.ccl.ut.help.info.entry.Entry;
import com.ibm.ccl.ut.help.info.entry.NavTree;
import com.ibm.ut.common.web.HTMLUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NavService extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
		String service = "/"+this.getClass().getCanonicalName();
		String uri = req.getRequestURL().toString();
		
		String id = uri.substring(uri.indexOf(service)+service.length());
		String baseURL = req.getRequestURL().toString().substring(0, req.getRequestURL().toString().indexOf(service));
		
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		
		String accept = HTMLUtil.getAcceptType(req);
		// Any accept type containing "xml" gets XML; all others get plain text.
		if (accept.contains("xml")){
			resp.setContentType("text/xml; charset=UTF-8");

			// allow the request just to get all of the roots
			List <Entry>entries = id.equals("") ? NavTree.getInstance().getRoots() : NavTree.getEntries(id);
			
			// Each entry builds its own XML from baseURL, and the fragments are joined inside a
			// single help element.
			resp.getWriter().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<help>");
			for (int r = 0; r < entries.size(); r++){
				resp.getWriter().append(entries.get(r).toXML(baseURL).toString());
			}
			resp.getWriter().append("</help>");
		} else {
			resp.setContentType("text/plain; charset=UTF-8");

			List <Entry>entries = id.equals("") ? NavTree.getInstance().getRoots() : NavTree.getEntries(id);
			
			for (int r = 0; r < entries.size(); r++){
				resp.getWriter().append(entries.get(r).toDetailedString(""));
			}
		}
	}
	
	
}
