/*
 * Serves an HTML view of the navigation tree with the DITA subjects each element carries. Each
 * request waits for NavInfoManager's "index" thread, restarting it on request, then prints either
 * every root element with its subtree or, for a topic href, each matching element under its chain
 * of ancestors. printElem renders one element and recurses into its children, while format pulls
 * applied, ancestor and descendant subjects from DitamapInfoManager, whose lookups also wait for
 * categorization, and links each to the element or ditamap it came from.
 */
package com.ibm.ccl.ut.help.info.dita;

import com.ibm.ccl.ut.help.info.IndexThread;
import com.ibm.ccl.ut.help.info.nav.NavElem;
import com.ibm.ccl.ut.help.info.nav.NavInfoManager;
import com.ibm.ccl.ut.help.info.nav.PlaceHolder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.help.internal.webapp.data.UrlUtil;

public class DitamapNavServlet extends HttpServlet {

	private static ArrayList entries = new ArrayList();
	
	protected void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		process(req, res);
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		process(req, res);
	}
	
	protected void process(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		
		res.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		res.setCharacterEncoding("UTF-8");
		res.setContentType("text/html");
		
		String baseURL = req.getRequestURL().toString();
		baseURL = baseURL.substring(0, baseURL.indexOf(req.getServletPath()));
		
		// If refresh set, fire new index thread
		String refresh = req.getParameter("refresh");
		// Any refresh value other than "false" drops the current index thread before one is
		// requested below.
		if(refresh!=null && !refresh.equals("false")){
			IndexThread.removeThread(NavInfoManager.instance,"index");
		}
		
		// Wait until indexing is complete
		IndexThread it = IndexThread.getThread(NavInfoManager.instance,"index");

		/*
		 * Need to wait for index thread(s) to finish
		 */
		it.hold(); 

		String topic = req.getParameter("topic");
		res.getWriter().println("<html>");
		res.getWriter().println("\t<head>");
		if(topic==null){
			res.getWriter().println("\t\t<title>Internal Navigation Structure</title>");
		}else{
			res.getWriter().println("\t\t<title>Navigation elements using href: "+UrlUtil.htmlEncode(topic)+"</title>");
		}
		res.getWriter().println("\t\t<link href=\"../topic/com.ibm.help.common.resources.doc/css/help.css\" rel=\"stylesheet\" type=\"text/css\" />");
		res.getWriter().println("\t</head>");
		res.getWriter().println("\t<body>");
		
		if(topic!=null){
			// p is a comma-separated list of ints read into a 20-slot array, and each value must
			// parse as an int.
			String p = req.getParameter("p");
			int[] pathIds = new int[20];
			if(p!=null){
				String[] ps = p.split(",");
				for(int i = 0 ; i < ps.length ; i++){
					pathIds[i] = Integer.parseInt(ps[i]);
				}
			}
			// Links encode "#" as "%23" in the topic parameter, so it is turned back before
			// lookup.
			NavElem[] elems = NavInfoManager.find(topic.replaceAll("%23", "#"));
			// No match ends the page right after the opening body tag.
			if(elems.length==0){
				return;
			}
			res.getWriter().println("<b style=\"font-size:1.1em;\">Navigation elements using href: "+UrlUtil.htmlEncode(topic)+"</b>");
			res.getWriter().println("<a href=\"../com.ibm.ccl.ut.help.info.dita/nav\">Show All</a><br/>");
			res.getWriter().println("<p>"+elems.length+" topics found (underlined) with "+UrlUtil.htmlEncode(topic)+"</p><hr/>");
			// Each match is printed under its ancestors, indented past them, with its subtree;
			// only the match itself is underlined.
			for(int i = 0 ; i < elems.length ; i++){
				int depth = 0;
				if(!elems[i].getParents().isEmpty()){
					depth = printParents(res.getWriter(),elems[i],baseURL,topic,pathIds);
				}
				res.getWriter().append(printElem(elems[i],baseURL,depth,true,true));
				res.getWriter().append("<br/><br/>");
				if(i<(elems.length-1))
					res.getWriter().append("<hr/>");
			}
		}else{
			List list = NavInfoManager.getNavElemRoots();
			for(int i=0;i<list.size();i++){
				NavElem elem = (NavElem)list.get(i);
				res.getWriter().append(printElem(elem,baseURL,0,true,false));
			}
		}
		
		res.getWriter().println("\t</body>");
		res.getWriter().println("</html>");
	}

	/**
	 * Prints the getParent chain from the topmost ancestor down, two spaces deeper per level, and
	 * returns the depth for the element itself. Example: parent P under root G prints G at 0 and P
	 * at 2 and returns 4. Only that single chain is shown, not every parent in getParents.
	 */
	private int printParents(PrintWriter out, NavElem elem, String baseURL, String topic, int[] path) {
		
		NavElem parent = elem.getParent();
		
		Stack stack = new Stack();
		while(parent!=null){
			stack.push(parent);
			parent = parent.getParent();
		}

		int index = 0;
		while(!stack.isEmpty()){
			NavElem stackElem = (NavElem)stack.pop();
			out.println(printElem(stackElem,baseURL,index,false,false));
			index += 2;
		}
		
		return index;
	}
		
	/**
	 * Returns, rather than writes, the HTML for elem: indent, a file icon linking to /topic/ plus
	 * its file, the label (linked back to this servlet by href when there is one and followed by
	 * an arrow to the topic), then its subjects after " - ". With subElems set, children follow
	 * two spaces deeper and are never underlined.
	 */
	public String printElem(NavElem elem, String baseURL, int index, boolean subElems, boolean underline){

		if(elem==null)
			return indent(index)+"null<br/>";
		
		String str = "";
		String separator = "";
		String subjects = "";
		
		subjects+=format(elem,0,baseURL);
		subjects+=format(elem,-1,baseURL);
		subjects+=format(elem,1,baseURL);
		
		if(!subjects.equals("")){
			separator = " - ";
		}

		str =  str + indent(index);
		
		if(elem.getHref()!=null){
			str+="<a style=\"color:white;\" href=\""+baseURL+"/topic/"+elem.getFile()+"\"><img style=\"position:relative;top:4px;z-index:-1;\" src=\"../topic/com.ibm.ccl.ut.help.info/img/xml.png\"/></a>";
			if(underline){
				str+="<span style=\"text-decoration:underline\">";
			}
			str+="<a href=\""+baseURL+"/com.ibm.ccl.ut.help.info.dita/nav?topic="+elem.getHref().replaceAll("#", "%23")+"\">";
			str+=elem.getLabel();
			str+="</a>";
			str+="<a style=\"color:white;\" href=\""+baseURL+"/topic"+elem.getHref()+"\"><img style=\"position:relative;top:4px;z-index:-1;\" src=\"../topic/com.ibm.ccl.ut.help.info/img/arrow.jpg\"/></a>";
		}else{
			str+="<a style=\"color:white;\" href=\""+baseURL+"/topic/"+elem.getFile()+"\"><img style=\"position:relative;top:4px;z-index:-1;\" src=\"../topic/com.ibm.ccl.ut.help.info/img/xml.png\"/></a>";
			if(underline){
				str+="<span style=\"text-decoration:underline\">";
			}
			str+=elem.getLabel();
		}
		
		// Mark elements backed by a help element
		if(elem.getUAElement()!=null){
			str+="<b>*</b>";
		}
		// Closes the span opened in either branch above.
		if(underline){
			str+="</span>";
		}
		str+=separator;
		str+=subjects;
		str+="<br/>";
		
		if(subElems){
			List list = elem.getChildren();
			for(int i=0;i<list.size();i++){
				str += printElem((NavElem)list.get(i),baseURL,index+2,subElems, false);
			}
		}
		
		return str;
	}
	
	/**
	 * Gives num non-breaking spaces; zero or a negative count gives an empty string.
	 */
	private String indent(int num){
    	StringBuffer sb = new StringBuffer();
    	for(int i = 0 ; i < num; i++){
    		sb.append("&nbsp;");
    	}
    	return sb.toString();
    }
	
	/**
	 * The levels are those of the subject tables. Dropping the last two characters removes
	 * the trailing ", ".
	 */
	private String format(NavElem elem, int level, String baseURL){
		List list = DitamapInfoManager.getSubjects(elem, level);
		if(list==null)
			return "";
		// Lists come from put, which always adds a subject, so each case has at least one entry
		// and the final cut removes a real separator.
		switch(level){
		case -1:{
			// Each subject links to the nav view of its root, the element it was applied on; a
			// root without an href gives an empty topic.
			String str = "<span style=color:#347235> Ancestor: ";
			for(int i=0;i<list.size();i++){
				NavElem root = DitamapInfoManager.getRoot(elem, (String)list.get(i));
				String href = root.getHref()!=null?root.getHref():"";
				str+=list.get(i)+" (<a href=\""+baseURL+"/com.ibm.ccl.ut.help.info.dita/nav?topic="+href.replaceAll("#", "%23")+"\">"+root.getLabel()+"</a>), ";
			}
			str = str.substring(0,str.length()-2);
			return str+"</span>";
		}
		case 1:{
			// Same layout as the ancestor case, for subjects stored at level 1.
			String str = "<span style=color:#C25283> Descendant: ";
			for(int i=0;i<list.size();i++){
				NavElem root = DitamapInfoManager.getRoot(elem, (String)list.get(i));
				String href = root.getHref()!=null?root.getHref():"";
				str+=list.get(i)+" (<a href=\""+baseURL+"/com.ibm.ccl.ut.help.info.dita/nav?topic="+href.replaceAll("#", "%23")+"\">"+root.getLabel()+"</a>), ";
			}
			str = str.substring(0,str.length()-2);
			return str+"</span>";
		}
		case 0: {
			String str = "<span style=color:#F88017> Applied:";
			for(int i=0;i<list.size();i++){
				// Local level-0 roots are PlaceHolders. The anchor is shown from its last "/", so
				// "p/maps/a.ditamap" shows "/a.ditamap".
				NavElem root = DitamapInfoManager.getRoot(elem, (String)list.get(i));
				// A subject read from a remote center has the element itself as root and no
				// ditamap to link.
				if(!(root instanceof PlaceHolder)){
					str+=list.get(i)+", ";
					continue;
				}
				PlaceHolder placeHolder = (PlaceHolder)root;
				str+=list.get(i)+
					 " (<a href=\""+baseURL+"/com.ibm.ccl.ut.help.info.dita/ditamap?topic=/"+
					 			    placeHolder.getAnchor()+"\">"+placeHolder.getAnchor().substring(
					 			    				placeHolder.getAnchor().lastIndexOf("/"))+
					 			    			"</a>)"+
					 ", ";
			}
			str = str.substring(0,str.length()-2);
			return str+"</span>";
		}
		}
		// Any level other than -1, 0 or 1 yields no text.
		return "";
	}

	private class ParentElem{
		
		private NavElem elem;
		private int index;
		private List others;
		
		public ParentElem(NavElem elem, int ind, List others){
			this.elem = elem;
			this.index = ind;
			this.others = others;
		}
	}
}
