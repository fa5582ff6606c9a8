/*
 * Exposes a parsed help topic's stylesheet links, title, description and preview element.
 */
package com.ibm.ccl.ut.help.info.service.parser;

import com.ibm.ccl.ut.parser.TagElement;

import java.util.List;

public interface ITopicParser {

	public List getCSSLinks();
	
	public String getTitle();
	
	public String getDescription();
	
	public TagElement getPreview();
	
}
