/*
 * Reads back the info and subject XML that XMLServlet writes. For each info element it creates or
 * reuses a nav element, and it registers every nested subject with DitamapInfoManager.
 */
package com.ibm.ccl.ut.help.info.dita;

import com.ibm.ccl.ut.help.info.nav.NavElem;
import com.ibm.ccl.ut.help.info.nav.NavInfoManager;
import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;

public class RemoteInfoParser extends TagAdapter 
{
	/**
	 * Set by an info start tag and cleared by the matching end tag; each subject is recorded
	 * against it.
	 */
	private NavElem current = null;

	public void startElement(TagElement element) 
	{
		if (element.getTag().equals("info"))
		{
			current = NavInfoManager.createNavElem(element.getProps().getProperty("href"),
				element.getProps().getProperty("title"),
				element.getProps().getProperty("type"));
		}
		else if (element.getTag().equals("subject"))
		{
			// The wrapper element (direct, ancestor or descendant) decides the relation code
			// through getType.
			TagElement parent = parser.getParentTag();
			DitamapInfoManager.put(current, element.getProperty("name"), getType(parent.getTag()), current);
		}
	}
	
	public void endElement(TagElement element)
	{
		if (element.getTag().equals("info"))
			current = null;
	}
	
	// Descendant subjects map to 1, ancestor subjects to -1, direct ones to 0.
	private int getType(String parent)
	{
		if (parent.equals("descendant"))
			return 1;
		else if (parent.equals("ancestor"))
			return -1;
		else
			return 0;
	}
}
