/*
 * Stand-in for the maker's filtering services, which can't be had: the scope filters that bundles
 * contribute to the extension point com.ibm.ccl.ua.filtering.services.filters.
 */
package com.ibm.ccl.ua.filtering.services.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class FilterExtensionHandler {
	public static final String EXTENSION_POINT = "com.ibm.ccl.ua.filtering.services.filters";

	/** The names of the contributed filters; empty when none is contributed. */
	public static List getFilters(String locale) {
		List names = new ArrayList();
		for (IConfigurationElement filter : getFilterElements()) names.add(filter.getAttribute("name"));
		return names;
	}

	public static IConfigurationElement[] getFilterElements() {
		return Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT);
	}
}
