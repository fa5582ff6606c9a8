/*
 * Reads a help topic through the Eclipse help system and gathers its title, description and
 * stylesheet links from the tag parser's callbacks. Meta tags named DC.Title set the title, and
 * meta tags named abstract or description set the description. Text inside a title element also
 * sets the title, so whichever callback comes last wins. Headings one div below a div with id
 * helpindex are appended to the description. The getters return whatever parsing left, and
 * getPreview wraps the title and description in a new div.
 */
package com.ibm.ccl.ut.help.info.service.parser;

import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.help.HelpSystem;

public class TopicParser extends TagAdapter implements ITopicParser {

	private String title = "";
	private String desc = "";
	private String href;
	
	private List cssLinks;
	
	public TopicParser(String href){
		this.href = href;
		try {
			if (href != null){
				// Parsing runs inside the constructor, so every getter reflects the content once
				// construction returns; a null href or missing content keeps the empty defaults.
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
		if (element.getTag().equalsIgnoreCase("meta")){
		    if (element.getProperty("name").equals("DC.Title")){
		    	title = element.getProperty("content");
		    } else if (element.getProperty("name").equals("abstract")||
		    		   element.getProperty("name").equals("description")){
		    	desc = element.getProperty("content");
		    }			
		} else if (element.getTag().equalsIgnoreCase("link")){

			if (cssLinks == null){
				cssLinks = new ArrayList();
			}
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
										desc += grandKids.get(g);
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
			title = chars;
		}
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getDescription(){
		return desc;
	}
	
	/**
	 * Stays null when the topic had no link tags.
	 */
	public List getCSSLinks(){
		return cssLinks;
	}
	
	public TagElement getPreview(){
		
		TagElement preview = new TagElement("div");
		preview.addChild("<h2>"+title+"</h2>");
		preview.addChild("<p>"+desc+"</p>");
		
		return preview;
	}
}
