package com.ibm.ccl.ut.help.info;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IToc;
import org.eclipse.help.ITocContribution;
import org.eclipse.help.internal.HelpPlugin;
import org.eclipse.help.internal.toc.Toc;

public class TocManager {
	/**
	 * Only Toc instances expose a contribution, so other IToc implementations are skipped. The
	 * contribution ids are collected in getTocs order.
	 */
	public static List<String> getTocFilePaths(){
		List<String> files = new ArrayList<String>();
		IToc[] tocs = HelpSystem.getTocs();
		for(int t = 0; t < tocs.length; t++){
			if(tocs[t] instanceof Toc){
				Toc toc = (Toc)tocs[t];
				ITocContribution contrib = toc.getTocContribution();
				files.add(contrib.getId());
			}
		}
		return files;
	}

	/**
	 * Every toc file, primary or not, such as one whose root links to another's anchor: the ids
	 * of all toc contributions, e.g. "/p1/toc.xml".
	 */
	public static List<String> getRawTocFiles(){
		List<String> files = new ArrayList<String>();
		ITocContribution[] contribs = HelpPlugin.getTocManager().getTocContributions(Platform.getNL());
		for(int c = 0; c < contribs.length; c++){
			files.add(contribs[c].getId());
		}
		return files;
	}
}
