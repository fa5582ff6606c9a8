/*
 * Stand-in for the part of the maker's framework that runs topic modifiers: a help content filter
 * that parses a topic page once and hands each step to the modifiers that want the page.
 */
package com.ibm.ut.common;

import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.webapp.IFilter;

public class TopicModifierFilter implements IFilter {
	public static final String EXTENSION_POINT = "com.ibm.ut.common.topicModifiers";

	public OutputStream filter(HttpServletRequest req, OutputStream out) {
		// A new instance of each modifier for every page, since modifiers keep per-page state.
		List<ITopicModifier> modifiers = new ArrayList<ITopicModifier>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			try {
				ITopicModifier modifier = (ITopicModifier) element.createExecutableExtension("class");
				if (modifier.isEnabled() && modifier.shouldModify(req)) modifiers.add(modifier);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		if (modifiers.isEmpty()) return out;
		return new ByteArrayOutputStream() {
			public void close() throws IOException {
				out.write(modify(modifiers, toByteArray()));
				out.close();
			}
		};
	}

	/** The parsed document's markup when any modifier changed it, else the page as it came. */
	static byte[] modify(List<ITopicModifier> modifiers, byte[] page) throws IOException {
		TagAdapter adapter = new TagAdapter() {
			public void startElement(TagElement element) {
				for (ITopicModifier modifier : modifiers) modifier.startElement(element);
			}
			public void endElement(TagElement element) {
				for (ITopicModifier modifier : modifiers) modifier.endElement(element);
			}
			public void characters(TagElement element, String chars) {
				for (ITopicModifier modifier : modifiers) modifier.characters(element, chars);
			}
			public void comment(String chunk) {
				for (ITopicModifier modifier : modifiers) modifier.comment(chunk);
			}
		};
		TagParser parser = new TagParser(adapter);
		for (ITopicModifier modifier : modifiers) modifier.setParser(parser);
		parser.parse(new ByteArrayInputStream(page));
		boolean modified = false;
		for (ITopicModifier modifier : modifiers) modified |= modifier.didModify();
		return modified ? parser.getElementStack().firstElement().toString().getBytes(StandardCharsets.UTF_8) : page;
	}
}
