/*
 * Stand-in for the maker's help library, which can't be had: the remote information centers that
 * the help system's preferences name.
 */
package com.ibm.ut.help.common.prefs;

import com.ibm.ut.help.common.ic.IC;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;

public class ICPreferences {
	private static final String HELP_BASE = "org.eclipse.help.base";

	/** One IC for each enabled entry of the comma-separated lists; none while remoteHelpOn isn't true. */
	public static List getEnabledICs() {
		List ics = new ArrayList();
		if (!get("remoteHelpOn").equals("true")) return ics;
		String[] hosts = get("remoteHelpHost").split(",");
		String[] ports = get("remoteHelpPort").split(",");
		String[] paths = get("remoteHelpPath").split(",");
		String[] protocols = get("remoteHelpProtocol").split(",");
		String[] enabled = get("remoteHelpICEnabled").split(",");
		for (int i = 0; i < hosts.length && i < enabled.length; i++) {
			if (enabled[i].equals("true")) ics.add(new IC(protocols[i], hosts[i], ports[i], paths[i]));
		}
		return ics;
	}

	private static String get(String key) {
		return Platform.getPreferencesService().getString(HELP_BASE, key, "", null);
	}
}
