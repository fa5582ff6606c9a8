/*
 * Stand-in for the maker's common library, which can't be had: URL and request helpers.
 */
package com.ibm.ut.common.web;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class HTMLUtil {

	/** Removes "." and ".." segments: "/p/a/../b/./c.html" gives "/p/b/c.html". */
	public static String resolveURL(String url) {
		List<String> segments = new ArrayList<String>();
		for (String segment : url.split("/", -1)) {
			if (segment.equals("..")) {
				// The empty segment before a leading "/" stays.
				if (!segments.isEmpty() && !segments.get(segments.size() - 1).isEmpty()) segments.remove(segments.size() - 1);
			} else if (!segment.equals(".")) {
				segments.add(segment);
			}
		}
		return String.join("/", segments);
	}

	/** The "accept" parameter, else the Accept header, else "". */
	public static String getAcceptType(HttpServletRequest request) {
		String accept = request.getParameter("accept");
		if (accept == null) accept = request.getHeader("Accept");
		return accept == null ? "" : accept;
	}
}
