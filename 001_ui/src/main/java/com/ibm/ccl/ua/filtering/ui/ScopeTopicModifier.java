package com.ibm.ccl.ua.filtering.ui;

import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;
import com.ibm.ut.common.ITopicModifier;
import com.ibm.ut.common.prefs.Preferences;
import com.ibm.ut.common.web.LocaleUtil;

import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * A topic modifier that injects a few things into the
 * topic when there are scoping constraints enabled.
 *
 */
public class ScopeTopicModifier implements ITopicModifier 
{
	private boolean modified = false;
	private Locale locale;
	
	public void startElement(TagElement element) 
	{
		// Reaching body counts as modified even if no head element was seen.
		if (element.getTag().equals("body"))
		{			
			modified = true;
		}
	}

	public void endElement(TagElement element) 
	{
		if (element.getTag().equals("head"))
		{
			Properties props = new Properties();
			props.setProperty("language", "JavaScript");
			props.setProperty("src", 
					"PLUGINS_ROOT/com.ibm.ccl.ua.filtering.ui/scripts/rescope.js");
			TagElement script = new TagElement("script", props);
			
			// Place a comment inside to prevent the element from
			// being self-closing
			script.addChild("<!-- -->");
			// Scripts are appended at the end of head in this order: rescope.js, then the messages
			// script.
			element.addChild(script);
			
			props = new Properties();
			props.setProperty("language", "JavaScript");
			props.setProperty("src", 
					"PLUGINS_ROOT/../com.ibm.ut.common.web.TranslationsService/com.ibm.ut.common.Messages.js?lang="+locale.toString());
			script = new TagElement("script", props);
			
			// Place a comment inside to prevent the element from
			// being self-closing
			script.addChild("<!-- -->");
			element.addChild(script);
			
			modified = true;
		}
	}

	public void characters(TagElement element, String chars) 
	{
		
	}

	public void comment(String chunk) 
	{
		
	}

	public boolean isEnabled() 
	{
		// A missing preference disables this; any value but "false" enables it.
		if (Preferences.get("com.ibm.ccl.ua.filtering.ui", 
				"rescope") != null)
		{
			if (!Preferences.get("com.ibm.ccl.ua.filtering.ui",
					"rescope").equals("false"))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean shouldModify(HttpServletRequest req) 
	{
		// Must run before endElement, which builds the translations script URL from this locale.
		locale = LocaleUtil.getLocale(req);
		
		// Are there any scope categories defined according to our filtering extension?
		if (!com.ibm.ccl.ua.filtering.services.utils.FilterExtensionHandler.getFilters("en").isEmpty())
		{
			return true;
		}
		
		return false;
	}

	public void setParser(TagParser parser)
	{
		
	}

	public boolean didModify() 
	{
		return modified;
	}

}
