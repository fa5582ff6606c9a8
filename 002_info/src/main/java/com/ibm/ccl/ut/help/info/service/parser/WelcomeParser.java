/*
 * Parses a welcome or index page through the Eclipse help system and builds a preview div with id
 * helpindex from the tag parser's callbacks during construction. Text inside each title element is
 * added to the title and to the preview as a small h2. Headings one div below a helpindex div are
 * restyled to 1em and appended to the preview. Link tags get resolved, PLUGINS_ROOT-prefixed hrefs
 * and are kept as stylesheet links.
 */
package com.ibm.ccl.ut.help.info.service.parser;

import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ut.common.web.HTMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.help.HelpSystem;

public class WelcomeParser extends TagAdapter implements ITopicParser {
	
	private String title = "";
	private String href;
	private String desc = "";
	
	private List cssLinks;
	
	private TagElement preview;
	
	public WelcomeParser(String href){
		Properties props = new Properties();
		props.setProperty("id", "helpindex");

		// The preview must exist before parsing, because the callbacks add children to it during
		// parse.
		preview = new TagElement("div", props);

		this.href = href;
		try {
			if (href != null){
				try (InputStream in = HelpSystem.getHelpContent(href)) {
					if (in != null){
						parse(in);
					}
				}
			}
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	
	
	
	public void startElement(TagElement element) {
	
		if (element.getTag().equalsIgnoreCase("link")){
			if (cssLinks == null){
				cssLinks = new ArrayList();
			}
			
			// resolve the stylesheet relative to the topic's folder
			String link = HTMLUtil.resolveURL(href.substring(0, href.lastIndexOf("/")+1) + element.getProperty("href"));
			// For example, href "a/b/index.html" with link "x.css" resolves from "a/b/x.css", and
			// the result gets PLUGINS_ROOT prepended unless it already starts with it.
			if (!link.startsWith("PLUGINS_ROOT")){
				link = "PLUGINS_ROOT"+link;
			}
			
			element.getProps().setProperty("href", link);
			cssLinks.add(element);
		}
	}
	
	public void endElement(TagElement element){
		if (element.getTag().equals("div")){
			if (element.getProperty("id").equals("helpindex")){
				List kids = element.getChildren();

				for (int k = 0; k < kids.size(); k++){
					if (kids.get(k) instanceof TagElement){
						if (((TagElement)kids.get(k)).getTag().equals("div")){
							List grandKids = ((TagElement)kids.get(k)).getChildren();
							for (int g = 0; g < grandKids.size(); g++){
								if (grandKids.get(g) instanceof TagElement){
									if (((TagElement)grandKids.get(g)).getTag().matches("h[1-6]")){
										preview.addChild(smaller((TagElement)grandKids.get(g)));
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	public void characters(TagElement element, String chars){
		if (element.getTag().equals("title")){
			title += chars;
			preview.addChild("<h2 style=\"font-size:1em;\">"+chars+"</h2>");
		}
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getDescription(){
		return desc;
	}
	
	public List getCSSLinks(){
		return cssLinks;
	}
	
	
	/**
	 * Appends font-size:1em to the element's existing style and changes the element in place,
	 * returning the same instance.
	 */
	private TagElement smaller(TagElement e){
		String style = e.getProperty("style");
		style += " font-size:1em;";
		e.getProps().setProperty("style", style);
		return e;
	}
	
	public TagElement getPreview(){
		return preview;
	}
}
