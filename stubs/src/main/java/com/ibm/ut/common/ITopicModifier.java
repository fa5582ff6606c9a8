/*
 * Stand-in for the maker's common library, which can't be had: a topic modifier, contributed to
 * the extension point com.ibm.ut.common.topicModifiers and run by TopicModifierFilter on every
 * topic page the help server sends.
 */
package com.ibm.ut.common;

import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;

import javax.servlet.http.HttpServletRequest;

public interface ITopicModifier {

	public void startElement(TagElement element);

	public void endElement(TagElement element);

	public void characters(TagElement element, String chars);

	public void comment(String chunk);

	public boolean isEnabled();

	public boolean shouldModify(HttpServletRequest req);

	public void setParser(TagParser parser);

	public boolean didModify();
}
