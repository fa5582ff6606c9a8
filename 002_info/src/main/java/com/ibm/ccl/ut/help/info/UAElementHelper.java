/*
 * Static helpers that read the href, label, parent and children of help elements by checking their
 * runtime type. Unsupported types get null, or an empty array for children. formatHREF builds a
 * "/pluginID/path" href from a plugin id and a relative path.
 */
package com.ibm.ccl.ut.help.info;

import java.util.Hashtable;

import org.eclipse.help.IToc;
import org.eclipse.help.ITopic;
import org.eclipse.help.IUAElement;
import org.eclipse.help.internal.Topic;
import org.eclipse.help.internal.UAElement;
import org.eclipse.help.internal.toc.Toc;

public class UAElementHelper {
	public static UAElementHelper instance = new UAElementHelper();
	private static Hashtable elementsByHref = null;
	
	public static String getHref(IUAElement element){
		if(element instanceof ITopic)
			return ((ITopic)element).getHref();
		if(element instanceof IToc)
			return ((IToc)element).getHref();
		// Other UA elements fall back to their raw "href" attribute.
		if(element instanceof UAElement)
			return ((UAElement)element).getAttribute("href");
		return null;
	}
	
	public static IUAElement getParent(IUAElement element){
		// Only the concrete Topic and Toc classes expose a parent here; anything else gets null.
		if(element instanceof Topic)
			return ((Topic)element).getParentElement();
		if(element instanceof Toc)
			return ((Toc)element).getParentElement();
		
		return null;		
	}
	
	public static String getLabel(IUAElement element){
		if(element instanceof ITopic)
			return ((ITopic)element).getLabel();
		if(element instanceof IToc)
			return ((IToc)element).getLabel();
		return null;		
	}
	
	public static IUAElement[] getChildren(IUAElement element){
		if(element instanceof ITopic)
			return ((ITopic)element).getSubtopics();
		if(element instanceof IToc)
			return ((IToc)element).getTopics();
		// Gives an empty array instead of null, so callers can loop over the result directly.
		return new ITopic[0];
	}

	/**
	 * Backslashes become slashes, each ".." drops the folder before it and carriage returns are
	 * removed: pluginID "p" with "docs\a.html" gives "/p/docs/a.html", and with "docs/../a.html"
	 * gives "/p/a.html".
	 */
	public static String formatHREF(String pluginID, String href){
		href = href.replaceAll("\\\\", "/");
		href = '/' + pluginID + '/' + href;
		// Each pass removes one "folder/../" pair: "/p/a/b/../../c" becomes "/p/a/../c", then
		// "/p/c".
		while(href.matches(".*/[^/]+/\\.\\./.*"))
			href = href.replaceFirst("/[^/]+/\\.\\./", "/");
		href = href.replaceAll("\\r", "");
		return href;
	}	
}
