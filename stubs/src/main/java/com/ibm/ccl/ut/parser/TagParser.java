/*
 * Stand-in for the maker's parser library, which can't be had: a lenient reader of XML and HTML
 * that builds the element tree as it goes and reports each step to a TagAdapter.
 */
package com.ibm.ccl.ut.parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text, comments, doctype and processing instructions stay String children of the open element,
 * so the root's markup gives the whole document back. Void HTML elements and unclosed tags are
 * closed by the reader; a stray end tag is dropped.
 */
public class TagParser {
	private static final List<String> VOID = Arrays.asList("area", "base", "br", "col", "embed", "hr",
		"img", "input", "link", "meta", "param", "source", "track", "wbr");
	private static final Pattern ATTR = Pattern.compile("([^\\s=/>]+)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+))?");

	private TagAdapter handler;
	private Stack elements = new Stack();
	// The document in lower case, to find the end tag of a script or style.
	private String lowerDoc;

	public TagParser(TagAdapter handler) {
		this.handler = handler;
		elements.push(new TagElement(null));
	}

	/** The open elements, the one being started or ended on top, the root at the bottom. */
	public Stack getElementStack() {
		return elements;
	}

	/** The element below the top of the stack. */
	public TagElement getParentTag() {
		return (TagElement) elements.get(elements.size() - 2);
	}

	public void parse(InputStream in) throws IOException {
		String doc = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		lowerDoc = doc.toLowerCase();
		int pos = 0;
		while (pos < doc.length()) {
			int lt = doc.indexOf('<', pos);
			if (lt < 0) lt = doc.length();
			if (lt > pos) text(doc.substring(pos, lt));
			if (lt == doc.length()) break;
			if (doc.startsWith("<!--", lt)) {
				pos = end(doc, "-->", lt);
				String comment = doc.substring(lt, pos);
				top().addChild(comment);
				handler.comment(comment);
			} else if (doc.startsWith("<![CDATA[", lt)) {
				pos = end(doc, "]]>", lt);
				text(doc.substring(lt, pos));
			} else if (doc.startsWith("<!", lt) || doc.startsWith("<?", lt)) {
				pos = end(doc, ">", lt);
				top().addChild(doc.substring(lt, pos));
			} else if (doc.startsWith("</", lt)) {
				pos = end(doc, ">", lt);
				close(doc.substring(lt + 2, pos - 1).trim());
			} else if (lt + 1 < doc.length() && Character.isLetter(doc.charAt(lt + 1))) {
				pos = open(doc, lt);
			} else {
				text("<");
				pos = lt + 1;
			}
		}
		while (elements.size() > 1) close(top().getTag());
	}

	private TagElement top() {
		return (TagElement) elements.peek();
	}

	private static int end(String doc, String marker, int from) {
		int at = doc.indexOf(marker, from);
		return at < 0 ? doc.length() : at + marker.length();
	}

	private void text(String chars) {
		top().addChild(chars);
		// Text outside every element, such as the line after a doctype, is kept but not reported.
		if (elements.size() > 1) handler.characters(top(), chars);
	}

	private int open(String doc, int lt) {
		// The tag ends at the first '>' outside a quoted value.
		int pos = lt + 1;
		char quote = 0;
		while (pos < doc.length() && (quote != 0 || doc.charAt(pos) != '>')) {
			char c = doc.charAt(pos++);
			if (quote == 0 && (c == '"' || c == '\'')) quote = c;
			else if (c == quote) quote = 0;
		}
		String body = doc.substring(lt + 1, Math.min(pos, doc.length()));
		boolean selfClosing = body.endsWith("/");
		if (selfClosing) body = body.substring(0, body.length() - 1);
		Matcher m = ATTR.matcher(body);
		m.find();
		TagElement element = new TagElement(m.group(1));
		while (m.find()) {
			String value = m.group(2) == null ? "" : m.group(2);
			if (value.startsWith("\"") || value.startsWith("'")) value = value.substring(1, value.length() - 1);
			element.setProperty(m.group(1), value);
		}
		top().addChild(element);
		elements.push(element);
		handler.startElement(element);
		pos = Math.min(pos + 1, doc.length());
		String tag = element.getTag().toLowerCase();
		if (selfClosing || VOID.contains(tag)) {
			close(element.getTag());
		} else if (tag.equals("script") || tag.equals("style")) {
			// Their content is text up to the end tag.
			int endTag = lowerDoc.indexOf("</" + tag, pos);
			if (endTag < 0) endTag = doc.length();
			if (endTag > pos) text(doc.substring(pos, endTag));
			pos = endTag;
		}
		return pos;
	}

	private void close(String tag) {
		for (int i = elements.size() - 1; i > 0; i--) {
			if (((TagElement) elements.get(i)).getTag().equalsIgnoreCase(tag)) {
				while (elements.size() > i) {
					handler.endElement(top());
					elements.pop();
				}
				return;
			}
		}
	}
}
