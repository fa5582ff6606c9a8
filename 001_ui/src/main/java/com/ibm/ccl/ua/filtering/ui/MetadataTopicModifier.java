package com.ibm.ccl.ua.filtering.ui;

import com.ibm.ccl.ut.help.info.dita.DitamapNavServlet;
import com.ibm.ccl.ut.help.info.nav.NavElem;
import com.ibm.ccl.ut.help.info.nav.NavInfoManager;
import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;
import com.ibm.ut.common.ITopicModifier;
import com.ibm.ut.common.prefs.Preferences;
import com.ibm.ut.common.web.LocaleUtil;

import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * A topic modifier that injects metadata information into the
 * topic when there are scoping constraints enabled.
 *
 */
public class MetadataTopicModifier implements ITopicModifier 
{
	private boolean modified = false;
	private Locale locale;

	private String href;
	private String label;
	private String baseURL;
	
	public void startElement(TagElement element) 
	{
		
	}

	public void endElement(TagElement element) 
	{
		if (element.getTag().equals("body"))
		{			
			NavElem navElem = NavInfoManager.get(href, label, "topic");
			DitamapNavServlet servlet = new DitamapNavServlet();
			
			String elemString = servlet.printElem(navElem, baseURL, 0, false, false);
						
			Properties props = new Properties();
			TagElement span = new TagElement("span", props);
			span.addChild(elemString);
			// Prepending puts the nav span before all existing body content.
			element.prependChild(span);
			
			// Mark it modified
			modified = true;
		}
	}

	public void characters(TagElement element, String chars) 
	{
		if (element.getTag() != null)
		{
			if (element.getTag().equals("title"))
			{
				// The last title text seen is kept, and is used as the nav label when body closes.
				label = chars;
			}
		}
	}

	public void comment(String chunk) 
	{
		
	}

	public boolean isEnabled() 
	{
		// A missing preference disables this; any value but "false" enables it.
		if (Preferences.get("com.ibm.ccl.ua.filtering.ui", 
				"showInTopic") != null)
		{
			if (!Preferences.get("com.ibm.ccl.ua.filtering.ui",
					"showInTopic").equals("false"))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean shouldModify(HttpServletRequest req) 
	{
		locale = LocaleUtil.getLocale(req);
		// Must run before any parse callback: href, label's pairing and baseURL set here are read
		// when body closes. For /help/topic/doc/a.html, href becomes /doc/a.html, since only
		// "/topic" is cut and the leading slash stays.
		href = req.getRequestURI();
		
		// Strip the href down to match what comes with a nav request
		href = href.substring(href.indexOf("/topic/") + "/topic".length());
		
		baseURL = req.getRequestURL().toString();
		
		if (!baseURL.contains("/topic/"))
		{
			return false;
		}
		
		// Strip the baseURL down to just the host and context root
		baseURL = baseURL.substring(0, baseURL.indexOf("/topic/"));
				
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
