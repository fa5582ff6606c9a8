/*
 * Writes every nav element affected by DitamapInfoManager as one XML document under a help root,
 * each as an info element with its href, label and type as attributes. The element's subjects are
 * grouped into direct, ancestor and descendant elements by the relation codes 0, -1 and 1, the
 * same layout RemoteInfoParser reads back. Every value written into an attribute passes through
 * attribute first.
 */
package com.ibm.ccl.ut.help.info.dita;

import com.ibm.ccl.ut.help.info.nav.NavElem;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XMLServlet extends HttpServlet
{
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
		// Any exception is printed and answered as a server error, not as a truncated document.
		try
		{
			response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/xml");
			
			String url = request.getRequestURL().toString();
			url = url.substring(0, url.indexOf(request.getServletPath()));
			
			PrintWriter writer = response.getWriter();
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer.println("<help>");
			List elements = DitamapInfoManager.instance.getAffectedNavElements();
			for (int i=0; i<elements.size(); i++)
				printElem(writer, (NavElem)elements.get(i));
			writer.println("</help>");
		}
		catch(Exception e)
		{ e.printStackTrace(); throw new ServletException(e); }
	}
	
	private void printElem(PrintWriter writer, NavElem elem)
	{
		// Null entries in the affected list are skipped without output.
		if (elem == null)
			return;
		writer.print("  <info");
		// Each attribute is left out when its value is null, rather than written as the text null.
		if (elem.getHref() != null)
			writer.print("\n      href=\"" + attribute(elem.getHref()) + "\"");
		if (elem.getLabel() != null)
			writer.print("\n      title=\"" + attribute(elem.getLabel()) + "\"");
		if (elem.getType() != null)
			writer.print("\n      type=\"" + attribute(elem.getType()) + "\"");
		writer.println(">");
		
		// A null list means no subjects of that relation and writes no wrapper, while an empty
		// list still writes an empty wrapper.
		List list = DitamapInfoManager.getSubjects(elem, 0);
		if (list != null)
		{
			writer.println("    <direct>");
			for (int i=0; i<list.size(); i++)
				writer.println("      <subject name=\"" + attribute(list.get(i)) + "\"/>");
			writer.println("    </direct>");
		}
		
		list = DitamapInfoManager.getSubjects(elem, -1);
		if (list != null)
		{
			writer.println("    <ancestor>");
			for (int i=0; i<list.size(); i++)
				writer.println("      <subject name=\"" + attribute(list.get(i)) + "\"/>");
			writer.println("    </ancestor>");
		}

		list = DitamapInfoManager.getSubjects(elem, 1);
		if (list != null)
		{
			writer.println("    <descendant>");
			for (int i=0; i<list.size(); i++)
				writer.println("      <subject name=\"" + attribute(list.get(i)) + "\"/>");
			writer.println("    </descendant>");
		}
		
		writer.println("    </info>");
	}
	
	/**
	 * Values keep the entities of the toc files they were read from, as RemoteInfoParser reads them
	 * back, so an existing entity stays; any other ampersand, a quote or a less-than sign is escaped.
	 */
	private static String attribute(Object value)
	{
		// The lookahead leaves an ampersand that starts an entity of word characters or # followed
		// by a semicolon: 'A &amp; B & C' becomes 'A &amp; B &amp; C', and '"x"' becomes
		// '&quot;x&quot;'; the greater-than sign is left as it is.
		return String.valueOf(value).replaceAll("&(?![#\\w]+;)", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
