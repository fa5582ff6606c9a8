/*
 * Serves an HTML page that shows the help navigation tree. Before any output is read, each request
 * calls hold() on the "index" IndexThread for NavInfoManager.instance, first removing that thread
 * when a refresh parameter is given. With no "topic" parameter, the page prints every root element
 * and its whole subtree. With a topic, it lists each element whose href matches, each shown under
 * its chain of ancestors. printElem builds every line recursively, indenting two &nbsp; per level.
 * Each label links back to this servlet with its own href as the topic.
 */
package com.ibm.ccl.ut.help.info.nav;

import com.ibm.ccl.ut.help.info.IndexThread;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NavServlet extends HttpServlet {
	
	private static final long serialVersionUID = 2589573577009315945L;
	
	private static ArrayList entries = new ArrayList();
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		process(req, resp);
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		process(req, resp);
	}

	/**
	 * Shared by GET and POST, so both methods accept the same refresh, topic and p parameters.
	 */
	protected void process(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Caching is turned off so each view is built from the current index rather than a stored
		// page.
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		resp.setCharacterEncoding("UTF-8");
		resp.setContentType("text/html");
		
		String fullURL = req.getRequestURL().toString();
		String servletPath = req.getServletPath();
		// Keeps everything before the first place the servlet path occurs. If that is at index 30,
		// the first 30 characters form the base. If the path is absent, indexOf gives -1 and
		// substring throws.
		String baseURL =  fullURL.substring(0, fullURL.indexOf(servletPath));
		
		String refresh = req.getParameter("refresh");
		// Any value other than "false", including an empty one, removes the thread.
		if ((refresh != null) && (!refresh.equals("false"))) {
			IndexThread.removeThread(NavInfoManager.instance, "index");
		}
		
		// Fetched after any removal, so a refresh holds on whatever thread getThread returns
		// afterwards.
		IndexThread.getThread(NavInfoManager.instance, "index").hold();
		
		String topic = req.getParameter("topic");
		
		resp.getWriter().println("<html>");
		resp.getWriter().println("\t<head>");
		if (topic == null) {
		resp.getWriter().println("\t\t<title>Internal Navigation Structure</title>");
		} else {
		resp.getWriter().println("\t\t<title>Navigation elements using href: " + escapeHtml(topic) + "</title>");
		}
		resp.getWriter().println("\t\t<link href=\"./topic/com.ibm.help.common.resources.doc/css/help.css\" rel=\"stylesheet\" type=\"text/css\" />");
		resp.getWriter().println("\t</head>");
		resp.getWriter().println("\t<body>");
		if (topic != null) {

			String str_p = req.getParameter("p");
			// Holds up to 20 comma-separated integers, for example "3,1" gives p[0]=3 and p[1]=1
			// with the rest 0. A 21st value overruns the array and a non-number makes parseInt
			// throw.
			int[] p = new int[20];
			if (str_p != null) {
				String[] ps = str_p.split(",");
				for (int i = 0; i < ps.length; i++) p[i] = Integer.parseInt(ps[i]);
			}
				
			// Turns "%23" back into "#", undoing the encoding printElem applies to hrefs in topic
			// links.
			NavElem[] elems = NavInfoManager.find(topic.replaceAll("%23","#"));
			
			// With no match the method returns here, before the closing body and html tags are
			// written.
			if (elems.length == 0) return;
			
			resp.getWriter().println("<b style=\"font-size:1.1em;\">Navigation elements using href: " + escapeHtml(topic) + "</b>");
			resp.getWriter().println("<a href=\"../com.ibm.ccl.ut.help.info.nav\">Show All</a><br/>");
			resp.getWriter().println("<p>" + elems.length + " topics found (underlined) with " + escapeHtml(topic) + "</p><hr/>");
			
			for (int i = 0; i < elems.length; i++) {
				
				int parentLevel =0;
				if (!elems[i].getParents().isEmpty()) {
					// Returns two per ancestor. With two ancestors they print at indents 0 and 2,
					// and the target starts at 4.
					parentLevel = printParents(resp.getWriter(), elems[i], baseURL, topic, p);
				}
				// The match is underlined and printed with its full subtree.
				resp.getWriter().append(printElem(elems[i], baseURL, parentLevel, true, true));
				resp.getWriter().append("<br/><br/>");
				
				// The rule goes only between entries, not after the last one.
				if (i < elems.length -1) {
					resp.getWriter().append("<hr/>");
				}

			}
		} else {
			// Without a topic, each root prints at indent 0 with all descendants and nothing
			// underlined.
			List roots = NavInfoManager.getNavElemRoots();
			for (int i = 0; i < roots.size(); i++) {
				NavElem e = (NavElem) roots.get(i);
				resp.getWriter().append(printElem(e, baseURL,0, true, false));
			}
		}
		resp.getWriter().println("\t</body>");
		resp.getWriter().println("</html>");
		
	}
	
	/**
	 * Climbs getParent() until null, pushing each ancestor, then pops so the outermost prints
	 * first. Each ancestor is printed without children at levels 0, 2, 4 and so on, and the level
	 * after the last one is returned.
	 */
	private int printParents(PrintWriter out, NavElem elem, String baseURL, String topic, int[] p) {
		NavElem parent = elem.getParent();
		Stack st = new Stack();
		while (parent != null) {
			st.push(parent);
			parent = parent.getParent();
		}
		
		int level = 0;
		while (!st.isEmpty()) {
			parent = (NavElem)st.pop();
			out.println(printElem(parent, baseURL, level, false, false));
			level += 2;
		}
		

		return level;
	}
	
	private String printElem(NavElem e, String baseURL, int indent, boolean withChildren, boolean isTarget) {
		
		// A null element, such as a null entry in a child list, prints as the text "null".
		if (e == null) return indent(indent) + "null<br/>";
		String buffer = "";
		
		/* Point to each XML file */
		buffer += indent(indent) + "<a style=\"color:white;\" href=\"" + baseURL + "/topic/" + e.getFile() + "\">" +
			"<img style=\"position:relative;top:4px;z-index:-1;\" src=\"./topic/com.ibm.ccl.ut.help.info/img/xml.png\"/></a>" ;
		
		
		if (isTarget) {
			buffer += "<span style=\"text-decoration:underline\">";
		}
		
		if (e.getHref() != null) {
			// Encodes "#" so the fragment stays inside the topic query value instead of ending the
			// URL.
			String str = e.getHref().replaceAll("#", "%23");
			// The label opens this servlet for the same href, and the arrow image that follows
			// opens the target page itself.
			buffer += "<a href=\"" + baseURL + "/com.ibm.ccl.ut.help.info.nav?topic=" + str + "\">" + e.getLabel() + "</a>";
			/* Point to UA */
			buffer += "<a style=\"color:white;\" href=\"" + baseURL + "/topic" + e.getHref() + "\">" +
				"<img style=\"position:relative;top:4px;z-index:-1;\" src=\"./topic/com.ibm.ccl.ut.help.info/img/arrow.jpg\"/></a>" ;
			
		} else {
			buffer += e.getLabel();
		}
		
		if (isTarget) {
			buffer += "</span>";
		}
		
		buffer +="<br/>";
		// Children are one step deeper, at indent + 2, and are never marked as the target.
		if (withChildren){
			List children = e.getChildren();
			for (int i = 0; i < children.size(); i++) {
				NavElem child = (NavElem) children.get(i);
				buffer += printElem(child, baseURL, indent + 2, withChildren, false);
			}
		}
		return buffer;
	}
	
	/**
	 * Returns level "&nbsp;" entities. A level of zero or less gives an empty string.
	 */
	private String indent(int level) {
		StringBuffer buf = new StringBuffer();
		for (int i= 0; i < level; i++) {
			buf.append("&nbsp;");
		}
		return buf.toString();
	}

	/* Escapes request text before it is written into the HTML page */
	private static String escapeHtml(String text) {
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

}
