package com.ibm.ccl.ut.help.info.nav;

import com.ibm.ccl.ut.help.info.ElementInfo;
import com.ibm.ccl.ut.help.info.IElementInfoManager;
import com.ibm.ccl.ut.help.info.IndexThread;
import com.ibm.ccl.ut.help.info.TocManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds the navigation graph from the raw toc files and looks up nav elements by href.
 */
public class NavInfoManager implements IElementInfoManager 
{
	public static NavInfoManager instance = new NavInfoManager();	
	
	public static String SOURCE = "SOURCE";
	public static String PARENT = "PARENT";
	public static String CHILDREN = "CHILDREN";
	
	private static List roots;
	private static Hashtable uaToNav = new Hashtable();
	/**
	 * Maps an href to every element registered under it. Elements without an href share the "(No
	 * href)" key.
	 */
	private static Hashtable hrefToNav = new Hashtable();

	public ElementInfo transform(ElementInfo info) 
	{
		// Hold the IndexThread until we're done.
		IndexThread.getThread(instance, "index").hold();
		
		// Find the nav element that corresponds to the element info.
		NavElem elems[] = find(info.getHref());
		// If there is no nav element that matches the element info, the transform is useless.
		// Get outta here.
		if (elems.length == 0)
			return info;
		
		// Put the children in a more presentable format.
		List children = new ArrayList();
		// Only the first element registered under the href is used when several share it.
		getHrefdChildren(children, elems[0]);
		
		// The children are currently a list of NavElems.  We want to make them a list of hrefs.
		List hrefs = new ArrayList();
		for (int i = 0; i < children.size(); i++)
		{
			NavElem child = (NavElem) children.get(i);
			hrefs.add(child.getHref());
		}
		
		// Add the children hrefs to the element info.
		info.set(CHILDREN, hrefs);
		
		return info;
	}
	
	public static NavElem createNavElem(String href, String label, String type)
	{
		NavElem elem = NavElem.getElem(href, label, type);
		put(href, elem);
		return elem;
	}
	
	public static void put(String href, NavElem elem)
	{
		if (elem.getUAElement() != null)
			uaToNav.put(elem.getUAElement(), elem);

		if (href == null)
			href = "(No href)";
		
		// Appends without checking, so putting the same element twice lists it twice.
		List list = (List)hrefToNav.get(href);
		if (list == null)
		{
			list = new ArrayList();
			hrefToNav.put(href, list);
		}
		list.add(elem);
	}
	
	public static NavElem get(String href, String label, String type)
	{
		// Wait until our indexing thread is finished.
		IndexThread.getThread(instance, "index").hold();
				
		return NavElem.getElem(href, label, type);
	}
	
	/**
	 * Never returns null. An unknown or null href gives an empty array.
	 */
	public static NavElem[] find(String href)
	{
		// Wait until our indexing thread is finished.
		IndexThread.getThread(instance, "index").hold();
		
		List list = href == null ? null : (List)hrefToNav.get(href);
		if (list == null)
			return new NavElem[0];
		
		return (NavElem[])list.toArray(new NavElem[list.size()]);
	}
	
	private static boolean isMatch(NavElem elem, String href)
	{
		if (href == null)
			return false;
		
		String elemLink = elem.getLink();
		String elemHref = elem.getHref();
		
		if (elemHref != null && elemHref.equals(href))
			return true;

		if (elemLink != null && elemLink.equals(href))
			return true;
		
		return false;
	}
	
	// This method gets the href'd children of an element.
	// If the given element does not have an href, then the children of that element
	// are searched for an href, and so on down the chain.  If a child of the given
	// element has an href, it is added to the list.  If a child does not have an
	// href, we look at its children, and so on.
	public void getHrefdChildren(List list, NavElem elem)
	{
		// For example, A with children B (no href) and D (href), where B has child C (href), gives
		// [C, D]. Children of an element that has an href are not visited.
		List children = elem.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			// If this child has an href, add him to the list!
			if (((NavElem)children.get(i)).getHref() != null)
				list.add(children.get(i));
			
			// If this child doesn't have an href, look for his children!
			else
				getHrefdChildren(list, (NavElem)children.get(i));
		}
	}

	
	public Hashtable getPropertyTypes() 
	{
		Hashtable table = new Hashtable();
		// CHILDREN holds a list of href strings, as set in transform.
		table.put(CHILDREN, List.class);
		table.put(PARENT, String.class);
		table.put(SOURCE, String.class);
		return table;
	}

	public List getAffectedElements() {
		return new ArrayList();
	}
	
	/**
	 * Only resets roots. uaToNav, hrefToNav and the NavElem registry keep their entries.
	 */
	public static void clearCache()
	{
		roots = null;
	}
	
	/**
	 * Builds roots once until clearCache is called. Toc files that fail to parse are skipped
	 * silently.
	 */
	public static synchronized void index()
	{
		if (roots != null)
			return;
		
		List untriagedRoots = new ArrayList();
		List rawToc = TocManager.getRawTocFiles();
		
		for (int i=0; i<rawToc.size(); i++)
		{
			try
			{
				TocParser parser = TocParser.execute((String)rawToc.get(i));
				NavElem navElem = parser.getRoot();
				untriagedRoots.add(navElem);
			}
			catch(Exception e){}
		}
		
		// Fix all the parents.
		roots = new ArrayList();
		for (int i=0; i<untriagedRoots.size(); i++)
		{
			NavElem navElem = (NavElem)untriagedRoots.get(i);
			List parents = navElem.getParents();
			// Parents are copied first because placeholders are removed from the live list inside
			// the loop.
			List temp = new ArrayList();
			for (int j=0; j<parents.size(); j++)
				temp.add(parents.get(j));
			
			if (!temp.isEmpty())
			{
				for (int j=0; j<temp.size(); j++)
				{
					if (temp.get(j) instanceof PlaceHolder)
					{
						// A placeholder parent is always dropped. When its anchor is found, the
						// root is attached under that element and also registered under the anchor
						// path.
						parents.remove(temp.get(j));
						NavElem anchor = findAnchor(untriagedRoots, ((PlaceHolder)temp.get(j)).getAnchor());
						if (anchor != null)
						{
							anchor.addChild(navElem);
							put(((PlaceHolder)temp.get(j)).getAnchor(), navElem);
						}
					}
				}
				// If none of a root's placeholders resolve, it ends with no parents and stays a
				// top-level root.
				if (parents.isEmpty())
					roots.add(navElem);
			}
			else
				roots.add(navElem);
		}
	}
	
	/**
	 * Null before index has run and after clearCache.
	 */
	public static List getNavElemRoots()
	{
		return roots;
	}
	
	private static NavElem findAnchor(List roots, String anchor)
	{
		// The anchor must look like "/pluginID/...". For example, "/p1/toc.xml#a" gives "p1", so
		// only hrefs starting with "/p1/" and the hrefless bucket are searched. Without a second
		// '/', substring throws.
		String pluginID = anchor.substring(1);
		pluginID = pluginID.substring(0, pluginID.indexOf('/'));
		
		// Look for collections of elements under the appropriate file.
		Enumeration paths = hrefToNav.keys();
		// Hashtable order is unspecified, so when several elements hold the anchor, which one is
		// returned is not fixed.
		while (paths.hasMoreElements())
		{
			String path = (String)paths.nextElement();
			if (path.startsWith(('/' + pluginID + '/')) || path.equals("(No href)"))
			{
				// Get the collection of elements under this directory.
				List list = (List)hrefToNav.get(path);
				
				// Search through each one of these elements for the corresponding anchor.
				for (int i=0; i<list.size(); i++)
				{
					if (((NavElem)list.get(i)).containsAnchor(anchor))
						return (NavElem)list.get(i);
				}
			}
		}
		return null;
	}
}
