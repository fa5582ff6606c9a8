/*
 * Forwards each GET within this web application to the ditamap servlet, with the request's path
 * info as its topic parameter.
 */
package com.ibm.ccl.ut.help.info.service;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the ditamap that NavService's metadata links name, ".../DitamapService/<plugin>/<path>",
 * through DitamapServlet.
 */
public class DitamapService extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Path info keeps its leading slash, so /p/doc.ditamap gives topic=/p/doc.ditamap.
		req.getRequestDispatcher("/com.ibm.ccl.ut.help.info.dita/ditamap?topic=" + req.getPathInfo()).forward(req, resp);
	}
}
