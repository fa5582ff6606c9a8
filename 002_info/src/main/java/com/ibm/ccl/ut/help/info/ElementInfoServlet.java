/*
 * Answers GET and POST with an XML feed listing help topics that have extra info. The "managers"
 * parameter holds comma-separated class names, and each one that implements IElementInfoManager is
 * created. Elements from all managers are merged without duplicates and passed through every
 * manager's transform in turn. Each result becomes an entry whose description is built from its
 * href, plain properties and typed properties, and Feed.makeFeed renders the list.
 */
package com.ibm.ccl.ut.help.info;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.help.internal.webapp.data.UrlUtil;

public class ElementInfoServlet extends HttpServlet {

	/**
	 * Simply passes the query to the process method
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
		process(req, resp);
	}
	
	/**
	 * Simply passes the query to the process method
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
		process(req, resp);
	}
	
	/**
	 * Parses the 'managers' parameter and queries each manager
	 * producing an RSS feed.
	 */
	protected void process(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException{
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		resp.setCharacterEncoding("UTF-8");
		resp.setContentType("text/xml");

		/* Get URL to this Eclipse server */
		String baseURL = req.getRequestURL().toString();
		baseURL = baseURL.substring(0, baseURL.indexOf(req.getServletPath()));
		String managerParam = req.getParameter("managers");
		// With no parameter the response carries only the headers set above and an empty body.
		if(managerParam == null) return;
		String[] managers = managerParam.split(",");
		
		List managerList = new ArrayList();
		for(int m = 0; m < managers.length; m++){
			
			try{
				/* Only element info managers may be instantiated from the request */
				Class cls = Class.forName(managers[m], false, ElementInfoServlet.class.getClassLoader());
				if(cls != null && IElementInfoManager.class.isAssignableFrom(cls)){
					managerList.add(cls.newInstance());
				}
			}catch(Exception e){
				// Any failure, such as an unknown class or no public no-argument constructor, ends
				// the request with a 500 error and writes no feed.
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage());
				return;
			}
		}
		resp.getWriter().append(feed(managerList, baseURL));
	}
		
	public List getPropertyEntries(List managers, String baseURL){
		List entries = new ArrayList();
		List elements = new ArrayList();
		for(int m = 0; m < managers.size(); m++)
			elements = mergeLists(elements, ((IElementInfoManager)managers.get(m)).getAffectedElements());
		for(int e = 0; e < elements.size(); e++){
			ElementInfo info = (ElementInfo)elements.get(e);
		
			/* Pass info object to each manager in turn */
			for(int m = 0; m < managers.size(); m++){
				// Each manager receives the previous manager's result, so the order of names in
				// the parameter decides the result.
				info = ((IElementInfoManager)managers.get(m)).transform(info);
			}
			String desc = "";
			
			/* Lists the href and the untyped properties */
			if(info.getHref() != null) desc += "<b>URL: </b>" + info.getHref() + "<br/>";
			Properties props = info.getProperties();
			Enumeration keys = props.keys();
			while(keys.hasMoreElements()){
				Object name = keys.nextElement();
				Object val = info.get(name);
				if(val == null) continue;
				desc += name + ": " + val + "<br/>";
			}			
			
			/* Lists the typed properties of each manager */
			for(int m = 0; m < managers.size(); m++){
				Enumeration names = ((IElementInfoManager)managers.get(m)).getPropertyTypes().keys();
				String temp = "";
				while(names.hasMoreElements()){
					Object name = names.nextElement();
					Object val = info.get(name, 0);
					if(val == null) continue;
					temp += " - " + managers.get(m).getClass().getSimpleName() + "." + name + ": " + val + "<br/>";
				}
				// A heading is added once for each manager that has at least one value of this
				// type.
				if(!temp.equals("")) desc += "<b>Applied: </b><br/>" + temp;
			}
			
			for(int m = 0; m < managers.size(); m++){
				Enumeration names = ((IElementInfoManager)managers.get(m)).getPropertyTypes().keys();
				String temp = "";
				while(names.hasMoreElements()){
					Object name = names.nextElement();
					Object val = info.get(name, -1);
					if(val == null) continue;
					temp += " - " + managers.get(m).getClass().getSimpleName() + "." + name + ": " + val + "<br/>";
				}
				if(!temp.equals("")) desc += "<b>Anscestor of: </b><br/>" + temp;
			}

			for(int m = 0; m < managers.size(); m++){
				Enumeration names = ((IElementInfoManager)managers.get(m)).getPropertyTypes().keys();
				String temp = "";
				while(names.hasMoreElements()){
					Object name = names.nextElement();
					Object val = info.get(name, 1);
					if(val == null) continue;
					temp += " - " + managers.get(m).getClass().getSimpleName() + "." + name + ": " + val + "<br/>";
				}
				if(!temp.equals("")) desc += "<b>Descendant of: </b><br/>" + temp;
			}			
			
			// Entries need an href because the link below is built from it.
			if(desc.equals("") || info.getHref() == null) continue;
			String title = info.getTitle(); if(title == null) title = "null"; 
			Properties entryProps = new Properties();
			entryProps.put("title", title);
			entryProps.put("link", baseURL + "/topic" + info.getHref());
			// The whole description is encoded, so its HTML tags are carried as text inside the
			// feed.
			entryProps.put("description", UrlUtil.htmlEncode(desc));
			entries.add(entryProps);
		}
		return entries;
		
	}
		
	public String feed(List managers, String baseURL){
		List entries = getPropertyEntries(managers, baseURL);
		Properties feedProps = new Properties();
		feedProps.setProperty("title", "Topic info available via " + baseURL);
		feedProps.setProperty("link", baseURL);
		// The count covers only the entries kept, not every element the managers returned.
		feedProps.setProperty("description", entries.size() + " link(s) found with extended info.");
		return Feed.makeFeed(feedProps, entries);
	}
	
	/**
	 * A null list returns the other list object itself. Otherwise a new list holds all of aList,
	 * then each item of bList that is not already equal to one present, so [a,b] and [b,c] give
	 * [a,b,c]. Duplicates inside aList are kept.
	 */
	public static  List mergeLists(List aList, List bList){
		if(aList == null) return bList;
		if(bList == null) return aList;
		if(aList == null && bList == null) return new ArrayList();
		List cList = new ArrayList();
		for(int a = 0; a < aList.size(); a++){
			cList.add(aList.get(a));
		}
		for(int b = 0; b < bList.size(); b++){
			if(!cList.contains(bList.get(b)))
				cList.add(bList.get(b));
		}
		return cList;
	}
}
