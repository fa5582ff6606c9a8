package com.ibm.ccl.ut.help.info.service;

import com.ibm.ccl.ut.help.info.service.parser.CSSReplaceParser;
import com.ibm.ccl.ut.help.info.service.parser.ITopicParser;
import com.ibm.ccl.ut.help.info.service.parser.TopicParser;
import com.ibm.ut.common.web.HTMLUtil;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * InfoService answers GET requests whose accept type (taken from the "accept" parameter or the Accept header)
 * is "application/x-oslc-compact+xml" by forwarding them to a JSP that renders a preview of the requested topic.
 * 
 * Any other GET request gets no content.
 */
public class InfoService extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	public void init() throws ServletException {
		
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// check for accept in parameter, then header
		String accept = req.getParameter("accept") != null ? req.getParameter("accept").replaceAll(" ", "+") : req.getHeader("Accept");
		
		String dispatch = null;
		
		// Only an exact accept value matches (case aside), so a header listing several types gets
		// nothing. A null accept is simply false here.
		if ("application/x-oslc-compact+xml".equalsIgnoreCase(accept)) {
			// From the context root: the help server resolves a relative path below the servlet's.
			dispatch = "/com.ibm.ccl.ut.help.info/help_preview.jsp";
			
			// Without a topic parameter the preview page is still forwarded, but no "info"
			// attribute is set.
			if (req.getParameter("topic") != null){
				// hand the parsed topic to the preview page
				req.setAttribute("info", getParser(req.getParameter("topic")));
			}
		}
		// When nothing matched, the response is left empty with the container's default status.
		if(null != dispatch) {
			try {
				// forward the request to the preview page
				RequestDispatcher rd = req.getRequestDispatcher(dispatch);
				rd.forward(req, resp);
				resp.flushBuffer();
			} catch (Exception e) {
				// Forward failures are only printed, so the client may get a partial or empty
				// response.
				e.printStackTrace();
			}
		} 
	}
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "POST has not been implemented, yet.");
	}
	
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "PUT has not been implemented, yet.");
	}
	
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException{
		resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "DELETE not allowed.");
	}
	
	
	/**
	 * "index_" may appear anywhere in the topic path, not only in the file name.
	 */
	private ITopicParser getParser(String topic){
		// index files get a parser that swaps in this plugin's help stylesheet
		if (topic.contains("index_")) {
			return new CSSReplaceParser(
					HTMLUtil.resolveURL(topic),
					"com.ibm.help.common.resources.doc/css/help.css",
					"com.ibm.ccl.ut.help.info/css/help.css");
		} else {
			return new TopicParser(HTMLUtil.resolveURL(topic));
		}
	}
}
