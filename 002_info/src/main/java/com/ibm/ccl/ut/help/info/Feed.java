package com.ibm.ccl.ut.help.info;

import java.util.List;
import java.util.Properties;

/**
 * Writes RSS 2.0 feeds. Values are written as given, so callers encode them first.
 */
public class Feed {

	/**
	 * The channel's title, link and description, then one item per Properties of items, each with
	 * its own title, link and description.
	 */
	public static String makeFeed(Properties channel, List items) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
		buffer.append(fields(channel));
		for (int i = 0; i < items.size(); i++) {
			buffer.append("<item>\n").append(fields((Properties) items.get(i))).append("</item>\n");
		}
		buffer.append("</channel>\n</rss>\n");
		return buffer.toString();
	}

	private static String fields(Properties props) {
		return "<title>" + props.getProperty("title") + "</title>\n<link>" + props.getProperty("link")
			+ "</link>\n<description>" + props.getProperty("description") + "</description>\n";
	}
}
