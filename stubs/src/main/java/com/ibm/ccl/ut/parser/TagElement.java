/*
 * Stand-in for the maker's parser library, which can't be had: one element of a parsed document.
 */
package com.ibm.ccl.ut.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Children are Strings (text, comments, doctype, kept as written) or TagElements. The root of a
 * document has a null tag and prints only its children.
 */
public class TagElement {
	private String tag;
	private Properties props;
	private List children = new ArrayList();
	// Attribute names in the order they were read, so the markup keeps that order.
	private List<String> names = new ArrayList<String>();

	public TagElement(String tag) {
		this(tag, new Properties());
	}

	public TagElement(String tag, Properties props) {
		this.tag = tag;
		this.props = props;
	}

	public String getTag() {
		return tag;
	}

	/** An absent attribute gives "". */
	public String getProperty(String name) {
		return props.getProperty(name, "");
	}

	public Properties getProps() {
		return props;
	}

	void setProperty(String name, String value) {
		names.add(name);
		props.setProperty(name, value);
	}

	public void addChild(Object child) {
		children.add(child);
	}

	public void prependChild(Object child) {
		children.add(0, child);
	}

	public List getChildren() {
		return children;
	}

	public String toString() {
		StringBuilder out = new StringBuilder();
		if (tag != null) {
			out.append('<').append(tag);
			List<String> order = new ArrayList<String>(names);
			for (String name : props.stringPropertyNames()) {
				if (!order.contains(name)) order.add(name);
			}
			// A value read by the parser keeps its entities; any other ampersand, a quote or a
			// less-than sign is escaped.
			for (String name : order) {
				if (props.getProperty(name) != null)
					out.append(' ').append(name).append("=\"").append(props.getProperty(name).replaceAll("&(?![#\\w]+;)", "&amp;")
						.replace("\"", "&quot;").replace("<", "&lt;")).append('"');
			}
			if (children.isEmpty()) return out.append("/>").toString();
			out.append('>');
		}
		for (Object child : children) out.append(child);
		if (tag != null) out.append("</").append(tag).append('>');
		return out.toString();
	}
}
