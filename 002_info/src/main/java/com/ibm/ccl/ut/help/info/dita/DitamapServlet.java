/*
 * Serves two kinds of request through one handler for GET and POST. With a topic parameter, it
 * streams a file from inside a plugin bundle as text/xml. Without one, it waits on the categorize
 * indexing thread and writes an RSS feed of the ditamap entries collected so far. Entries reach
 * the feed only through the static addEntry, and each feed request prefixes every entry's link
 * with the request's base URL.
 */
package com.ibm.ccl.ut.help.info.dita;

import com.ibm.ccl.ut.help.info.Feed;
import com.ibm.ccl.ut.help.info.IndexThread;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class DitamapServlet extends HttpServlet 
{
	/**
	 * Shared by all instances and requests; each element is a Properties whose link property
	 * editLinks prefixes with the base URL.
	 */
	private static ArrayList entries = new ArrayList();
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException 
	{
		process(req, resp);
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException 
	{
		process(req, resp);
	}
	
	protected void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{	
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/xml");
		
		String topic = request.getParameter("topic");
		
		if (topic != null)
		{
			// The topic must look like "/pluginID/file": "/p1/maps/a.ditamap" gives pluginID "p1"
			// and filename "maps/a.ditamap". Without a second '/' it is answered with 404.
			if (topic.indexOf("/", 1) < 0)
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			String pluginID = topic.substring(1);
			pluginID = pluginID.substring(0, pluginID.indexOf("/"));
			// The two characters added to the plugin ID's length skip the leading slash and the
			// slash after the plugin ID.
			String filename = topic.substring(pluginID.length() + 2);
			// Any ".." segment, split on either kind of slash, is answered with 404 before the
			// bundle is touched, and so is a bundle or file that isn't there.
			Bundle bundle = isWithinBundle(filename) ? Platform.getBundle(pluginID) : null;
			URL entry = bundle == null ? null : bundle.getEntry(filename);
			if (entry == null)
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			try (InputStream stream = entry.openStream())
			{
				byte[] bytes = new byte[8192];
				int count;
				// read returns -1 at the end of the entry, which ends the loop; a file longer than
				// the buffer is copied in several chunks.
				while ((count = stream.read(bytes)) > 0)
					response.getOutputStream().write(bytes, 0, count);
			}
			return;
		}
		
		// Hold the indexing thread while we prepare ourselves.
		IndexThread.getThread(DitamapInfoManager.instance, "categorize").hold();
		
		// Create the content of the RSS.
		String url = request.getRequestURL().toString();
		// Keeps everything in front of the servlet path, for example dropping a trailing /ditamap
		// when that is the servlet path; editLinks prepends this base to each link.
		url = url.substring(0, url.indexOf(request.getServletPath()));
		response.getWriter().append(feed(url));
	}
	
	/**
	 * Rejects only a segment that is exactly "..", so "a/../b" and "a\..\b" give false, while
	 * "a..b" or "..x" give true.
	 */
	private static boolean isWithinBundle(String filename)
	{
		String[] segments = filename.split("[/\\\\]");
		for (int i=0; i<segments.length; i++)
		{
			if (segments[i].equals(".."))
				return false;
		}
		return true;
	}
	
	public String feed(String url)
	{		
		Properties props = new Properties();
		props.setProperty("title", "Ditamap parsing for " + url);
		props.setProperty("link", url);
		props.setProperty("description", entries.size() + " ditamaps(s) found.");
		
		return Feed.makeFeed(props, editLinks(url));
	}
	
	public ArrayList editLinks(String url)
	{
		ArrayList array = new ArrayList();
		for (int i=0; i<entries.size(); i++)
		{
			// The entry is cloned so the stored entry keeps its relative link; only the copy gets
			// the base URL, so repeated requests never prefix it twice.
			Properties props = (Properties)(((Properties)entries.get(i)).clone());
			props.put("link", url + props.getProperty("link"));
			array.add(props);
		}
		return array;
	}
		
	public static void addEntry(Properties props)
	{
		entries.add(props);
	}
}
