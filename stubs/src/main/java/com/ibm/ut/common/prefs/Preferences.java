/*
 * Stand-in for the maker's common library, which can't be had: preference look-up.
 */
package com.ibm.ut.common.prefs;

import org.eclipse.core.runtime.Platform;

public class Preferences {

	/** The value from the Eclipse preference service (instance, then customization and defaults), or null. */
	public static String get(String pluginId, String key) {
		return Platform.getPreferencesService().getString(pluginId, key, null, null);
	}

	public static boolean isDebug() {
		return Platform.inDebugMode();
	}
}
