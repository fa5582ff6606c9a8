/*
 * Stand-in for the maker's parser library, which can't be had: the callbacks of a parse, each a
 * no-op until a subclass overrides it.
 */
package com.ibm.ccl.ut.parser;

import java.io.IOException;
import java.io.InputStream;

public class TagAdapter {
	protected TagParser parser;

	public void startElement(TagElement element) {
	}

	public void endElement(TagElement element) {
	}

	public void characters(TagElement element, String chars) {
	}

	public void comment(String chunk) {
	}

	public void parse(InputStream in) throws IOException {
		parser = new TagParser(this);
		parser.parse(in);
	}
}
