/*
 * Receives each start tag from the tag parser and checks whether it is "toc" or "topic".
 */
package com.ibm.ccl.ut.help.info.entry;

import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;

public class TocParser extends TagAdapter {

	public void startElement(TagElement element) {
		if (element.getTag().equals("toc")){
		} else if (element.getTag().equals("topic")){
		}
	}
}
