/*
 * Builds a NavElem tree from a table-of-contents XML file inside a plugin bundle. Parsers are kept
 * in a static table by uri, so a uri is parsed again only if no parser is stored for it. As
 * parsing calls startElement and endElement, toc and topic tags are pushed onto a stack whose top
 * is the current parent. When the outermost one closes it becomes the root. Anchor tags add an id
 * to the current element. Link tags parse the referenced toc through execute and attach its root
 * as a child.
 */
package com.ibm.ccl.ut.help.info.nav;

import com.ibm.ccl.ut.help.info.UAElementHelper;
import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class TocParser extends TagAdapter{

	private String pluginID;
	private String path;
	
	private NavElem root = null;
	private Stack navStack = new Stack();
	private static Hashtable parsers = new Hashtable();

	
	/**
	 * For "/a.b/toc.xml", rest is "a.b/toc.xml", the plugin is "a.b" and the path is "/toc.xml". A
	 * missing bundle or entry throws IOException.
	 */
	public static TocParser execute(String uri) throws Exception {
		TocParser parser = (TocParser) parsers.get(uri);
		if (parser == null) {
			/* The uri has the form "/<pluginID>/<path>" */
			String rest = uri.substring(1);
			String tocPath = rest.substring(rest.indexOf("/"));
			String tocPluginID = rest.substring(0, rest.indexOf("/"));
			parser = new TocParser(tocPluginID, tocPath);
			Bundle bundle = Platform.getBundle(tocPluginID);
			if (bundle == null) throw new IOException("Bundle '" + tocPluginID + "' is not available.");

			URL url = bundle.getEntry(tocPath);
			if (url == null) throw new IOException("URL '" + tocPath + "' is not available.");
			parser.parse(url.openStream());
			// Stored only after parsing ends, so a parse that throws is not cached and is tried
			// again next time.
			parsers.put(uri, parser);
		}
		
		return parser;
	}
	
	private TocParser(String pluginID, String path) {
		this.pluginID = pluginID;
		this.path = path;
	}
	
	public void startElement(TagElement e) {
		
		if (e.getTag().equals("toc") || e.getTag().equals("topic")) {

			NavElem elem = makeElem(e);
			navStack.push(elem);
		
		/** In the case of an anchor, add it to the current element */
		} else if (e.getTag().equals("anchor")) {
			// An anchor seen outside any toc or topic element is ignored.
			NavElem current = getCurrent();
			if (current != null)
				current.addAnchor("/" + pluginID + path + "#" + e.getProperty("id"));
		} else if (e.getTag().equals("link")) {
			// Any exception from a linked toc is dropped, and that link is skipped without
			// stopping the outer parse.
			try {
				String toc = e.getProperty("toc");
				String href = UAElementHelper.formatHREF(pluginID, toc);
				TocParser linked = execute(href);
				NavElem current = getCurrent();
				if (current != null) {
					current.addChild(linked.getRoot());
				}
			} catch (Exception e1) {
				
			}
		} 
	}
	
	public void endElement(TagElement e) {
		if (e.getTag().equals("toc") || e.getTag().equals("topic")){
			// A stack size of one means the outermost element is closing.
			if (navStack.size() == 1) {
				root = (NavElem)navStack.pop();
			} else {
				navStack.pop();
			}
		}
	}
	
	public NavElem getCurrent() {
		if (navStack.isEmpty())
			return null;
		else
			return (NavElem)navStack.peek();
	}

	
	public NavElem makeElem(TagElement e) {
		
		/** Use the "href" if available, otherwise the "topic", otherwise the "link_to" */
		String fullTarget = e.getProps().getProperty("href");
		// The target is taken from href first, then topic, then link_to, and is formatted against
		// this plugin.
		if (fullTarget == null)  fullTarget = e.getProps().getProperty("topic");
		if (fullTarget == null)  fullTarget = e.getProps().getProperty("link_to");
		if (fullTarget != null)  fullTarget = UAElementHelper.formatHREF(pluginID, fullTarget);
		
		NavElem elem = NavInfoManager.createNavElem(fullTarget, e.getProps().getProperty("label"), e.getTag());
				
		// Records "pluginID/path", which NavServlet links to as the source XML file.
		elem.setFile(pluginID + path);
		
		// An element with link_to is attached under a PlaceHolder for the linked id instead of
		// under the stack top.
		if (e.getProps().getProperty("link_to") != null) {
			String linkto = e.getProperty("link_to");
			String linkedID = UAElementHelper.formatHREF(pluginID, linkto);
			PlaceHolder placeHolder = new PlaceHolder(linkedID);
			placeHolder.addChild(elem);
			elem.setLink(linkedID);
		} else {
			// For the outermost element the stack is still empty, so it gets no parent here.
			if (getCurrent() != null) {
				getCurrent().addChild(elem);
			}
		}
		
		return elem;
	}
	
	public NavElem getRoot() { return root; }
	
	public String toString() { return "/" + pluginID + path; }

}
