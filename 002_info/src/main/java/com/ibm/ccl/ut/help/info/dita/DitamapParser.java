package com.ibm.ccl.ut.help.info.dita;

import com.ibm.ccl.ut.help.info.UAElementHelper;
import com.ibm.ccl.ut.help.info.nav.NavElem;
import com.ibm.ccl.ut.help.info.nav.NavInfoManager;
import com.ibm.ccl.ut.help.info.nav.PlaceHolder;
import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

/**
 * Collects, per subject name, the topic hrefs tagged with that subject while a ditamap is parsed,
 * and applies each subject to the nav elements at those hrefs.
 */
public class DitamapParser extends TagAdapter 
{
	private Hashtable subjectTable = new Hashtable();
	private String pluginID;
	private String path;

	public DitamapParser(String pluginID, String path) {
		this.pluginID = pluginID;
		this.path = path;
	}
	
	public void startElement(TagElement element)
	{
		// Works on a clone of the element stack, because popping the parser's own stack would
		// disturb the parse still in progress.
		if (element.getTag().equals("subjectref"))
		{
			// The subjectref element should be within either a topic or a topicref.  The
			// topicref element should define the subject area in terms of descendants.
			Stack stack = (Stack)parser.getElementStack().clone();
			stack.pop();  // Remove the subjectref element from the stack.
			
			// Get the subject name and process it.
			String subject = formatSubject(element.getProperty("href"));
			
			// Pop elements off the stack until we find an element with an href or anchorref
			// attribute.  Either way we have the URL to the topic.
			String directRef = getDirectRef(stack);
			// With no href or anchorref on any enclosing element, the subject gets an empty list
			// unless hrefs are already stored for it.
			if (directRef == null)
			{
				// If there's no real topic to link to, just store the subject name.
				subjectTable.putIfAbsent(subject, new ArrayList());
				return;
			}
			
			// Format the URL to the topic to make it fit our navInfo href's.
			String href = formatHREF(directRef);
			
			List refList = (List)subjectTable.get(subject);
			if (refList == null)
				refList = new ArrayList();
			
			refList.add(href);
			subjectTable.put(subject, refList);
			applySubject(href, subject);
		}
	}

	/**
	 * Type 0 marks the direct subject, the same code RemoteInfoParser uses for a direct group.
	 */
	public void applySubject(String href, String subject)
	{
		NavElem[] elems = NavInfoManager.find(href);
		for (int i=0; i<elems.length; i++)
		{
			// Create the direct refs.
			DitamapInfoManager.put(elems[i], subject, 0, new PlaceHolder(pluginID + path));

			// Create the ancestor refs.
			DitamapInfoManager.mapParents(elems[i], subject, elems[i]);
			
			// Create the descendant refs.
			List list = elems[i].getChildren();
			for (int j=0; j<list.size(); j++)
				DitamapInfoManager.mapChildren((NavElem)list.get(j), subject, elems[i]);
		}
	}
	
	/**
	 * Walks from the innermost enclosing element outward and consumes the given stack. An
	 * element's href wins over its anchorref. Expects getProperty to return "" for an absent
	 * attribute.
	 */
	public String getDirectRef(Stack stack)
	{
		if (stack.isEmpty())
			return null;
		
		TagElement element = (TagElement)stack.pop();
		if (!element.getProperty("href").equals(""))
			return element.getProperty("href");
		else if (!element.getProperty("anchorref").equals(""))
			return element.getProperty("anchorref");
		else
			return getDirectRef(stack);		
	}
	
	/**
	 * For example, "maps/subj/install.ditamap" gives "install": keep the text after the last '/',
	 * then cut at the first '.'.
	 */
	public String formatSubject(String subject)
	{
		String formatted = subject;
		if (formatted.contains("/"))
			formatted = formatted.substring(formatted.lastIndexOf("/") + 1);
		
		if (formatted.contains("."))
			formatted = formatted.substring(0, formatted.indexOf("."));
		return formatted;
	}
	
	/**
	 * For example, "tasks/run.dita#s1" becomes "tasks/run.html". Everything after ".dita" is
	 * dropped, and ".ditamap" matches too.
	 */
	public String formatHREF(String href)
	{
		String formatted = href;
		if (href.contains(".dita"))
			formatted = formatted.substring(0, formatted.indexOf(".dita")) + ".html";
		
		return UAElementHelper.formatHREF(pluginID, formatted);
	}
	
	public Hashtable getSubjectTable()
	{
		return subjectTable;
	}
}
