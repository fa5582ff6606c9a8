/*
 * Stand-in for the maker's filtering services, which can't be had: the metadata service that other
 * information centers read. It lists, for each topic that a contributed filter names, that filter
 * and its ditamap.
 */
package com.ibm.ccl.ua.filtering.services.servlets;

import com.ibm.ccl.ua.filtering.services.utils.FilterExtensionHandler;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IConfigurationElement;

public class MetadataService extends HttpServlet {

	/**
	 * A filter element such as filter name="linux" ditamap="p/doc.ditamap" holding topic
	 * href="/p/install.html" gives info href="/p/install.html" holding metadata name="linux"
	 * ditamap="p/doc.ditamap". Without any such topic there is no metadata: 404.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		StringBuilder infos = new StringBuilder();
		for (IConfigurationElement filter : FilterExtensionHandler.getFilterElements()) {
			for (IConfigurationElement topic : filter.getChildren("topic")) {
				infos.append("<info href=\"" + topic.getAttribute("href") + "\"><metadata name=\"" + filter.getAttribute("name")
					+ "\" ditamap=\"" + filter.getAttribute("ditamap") + "\"/></info>\n");
			}
		}
		if (infos.length() == 0) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No filter names a topic.");
			return;
		}
		resp.setContentType("text/xml; charset=UTF-8");
		resp.getWriter().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<help>\n").append(infos).append("</help>\n");
	}
}
