/*
 * Serves a listing of every bundle installed in the OSGi framework as JSON text. GET and POST
 * requests both build it through pluginsAsJson. That method uses the bundle context of one named
 * bundle to enumerate all bundles, making one item per bundle. The items go under "items" in a
 * root that names their key fields.
 */
package com.ibm.ccl.ut.help.info.service;

import com.ibm.ut.help.parser.json.JSONElement;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class PluginService extends HttpServlet {								
	private static final long serialVersionUID = 1L;
	
	public void init() throws ServletException {
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {		
		resp.setContentType("text/plain");
		// Caching is turned off so each request shows the bundles installed at that moment.
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		
		Writer wout = resp.getWriter();		
		JSONElement jsonElement = pluginsAsJson();
		wout.write(jsonElement.toString());		
	}

	public static JSONElement pluginsAsJson()
	{
		Bundle bundle = 
			  Platform.getBundle("com.ibm.ccl.ut.help.info");  //$NON-NLS-1$
			// This bundle's context only serves to reach the framework's full bundle list.
			BundleContext bundleContext = bundle.getBundleContext();
			
			// all bundles installed in the framework
			Bundle[] bundles = bundleContext.getBundles();
			
			List<JSONElement> items = new ArrayList<JSONElement>();
			for (int b = 0; b < bundles.length; b++)
			{				
				JSONElement element = new JSONElement();
				// Joining name and version keeps ids distinct across versions, e.g. "a.b" at 1.2.0
				// gives "a.b_1.2.0".
				element.setProperty("id", bundles[b].getSymbolicName() + "_" + bundles[b].getVersion().toString());
				element.setProperty("name", bundles[b].getSymbolicName());
				element.setProperty("version", bundles[b].getVersion().toString());
			
				items.add(element);
			}	
			JSONElement root = new JSONElement();
			// These entries tell the consumer which item keys serve as identifier and label.
			root.setProperty("identifier", "id");
			root.setProperty("label", "name");
			root.put("items", items);
			return root;		
	}
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {		
		// POST gives the same response as GET.
		doGet(req, resp);
	}	
}
