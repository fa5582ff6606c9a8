/*
 * Stand-in for the maker's common library, which can't be had: the locale of a request.
 */
package com.ibm.ut.common.web;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class LocaleUtil {

	/** The "lang" parameter, such as "fr" or "pt_BR", else the request's own locale. */
	public static Locale getLocale(HttpServletRequest request) {
		String lang = request.getParameter("lang");
		if (lang != null) return Locale.forLanguageTag(lang.replace('_', '-'));
		return request.getLocale();
	}
}
