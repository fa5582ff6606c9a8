package com.ibm.ccl.ut.help.info.service.parser;

import com.ibm.ccl.ut.parser.TagElement;

import java.util.List;

/**
 * A TopicParser whose CSS links point at newCss where they pointed at oldCss. TopicParser parses
 * in its constructor, before these fields are set, so the links change when they are read.
 */
public class CSSReplaceParser extends TopicParser {

	private String oldCss;
	private String newCss;

	public CSSReplaceParser(String href, String oldCss, String newCss){
		super(href);
		this.oldCss = oldCss;
		this.newCss = newCss;
	}

	public List getCSSLinks(){
		List links = super.getCSSLinks();
		for (int l = 0; links != null && l < links.size(); l++){
			TagElement link = (TagElement)links.get(l);
			link.getProps().setProperty("href", link.getProperty("href").replace(oldCss, newCss));
		}
		return links;
	}
}
