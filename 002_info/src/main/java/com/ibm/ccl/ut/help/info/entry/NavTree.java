package com.ibm.ccl.ut.help.info.entry;

import com.ibm.ccl.ut.help.info.Activator;
import com.ibm.ccl.ut.help.info.IndexThread;
import com.ibm.ccl.ut.help.info.UAElementHelper;
import com.ibm.ut.help.common.ic.IC;
import com.ibm.ut.help.common.prefs.ICPreferences;
import com.ibm.ut.common.prefs.Preferences;
import com.ibm.ut.help.common.reflect.Reflect;
import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IToc;
import org.eclipse.help.IUAElement;
import org.eclipse.help.internal.HelpPlugin;
import org.eclipse.help.internal.webapp.servlet.TocServlet;
import org.eclipse.osgi.storage.url.BundleURLConnection;
import org.osgi.framework.Bundle;

/**
 * Parses the navtree and encapsulates information about the ToC entries.
 */
public class NavTree {
	private List<Entry> roots = null;
	private IndexThread[] threads;
	private static NavTree instance = null;
	private static volatile boolean clear = false;
	
	
	/**
	 * Constructs a new NavTree.
	 */
	private NavTree() {
		// Only collects roots. Filling them needs instance to already point at this object; see
		// getInstance.
		roots = getRootTocs();
	}
	
	
	
	/**
	 * Gets an instance of the navtree.
	 * @return An instance of the navtree.
	 */
	public static synchronized NavTree getInstance() {
		// Loops so that a clearCache call made during a rebuild causes another rebuild before
		// returning. clear is reset first for the same reason.
		while (instance == null || clear) {
			clear = false;
			try {
				// TocServlet's cache is cleared by reflection. A failure is only printed in debug
				// mode, and the rebuild goes on.
				Reflect.staticCall(TocServlet.class, "clearCache", new Object[] {});
			}
			catch (Exception e) {
				if (Preferences.isDebug()) { e.printStackTrace(); }
			}
			HelpPlugin.getTocManager().clearCache();
			// instance must be assigned before the two apply steps. Worker threads are handed
			// instance and the parsers look entries up through it, so a stale or null value would
			// send data to the wrong tree or drop it.
			instance = new NavTree();
			// TOC data goes first because both steps store their threads in the same field. Each
			// step waits for its own threads before the next step replaces the array.
			instance.applyTocXMLData();
			instance.applyMetadata();
		}
		
		return instance;
	}

	
	/**
	 * Clears the instance of the navtree.
	 */
	public static void clearCache() {
		// Only flags the tree. The rebuild happens on the next getInstance call, and callers keep
		// whatever tree they already hold.
		clear = true;
	}
	
	
	/**
	 * Gets the list of roots of the navtree.
	 * @return The list of roots of the navtree.
	 */
	public List<Entry> getRoots() {
		return roots;
	}

	
	/**
	 * Applies the TOC XML data to the navtree.
	 */
	private void applyTocXMLData() {
		addTocXMLData();
		waitForThreads();
	}
	
	
	/**
	 * Applies remote metadata.
	 */
	private void applyMetadata() {
		addMetadata();
		Bundle[] bundles = Activator.getContext().getBundles();
		for (int b = 0; b < bundles.length; b++) {
			// Only bundles whose symbolic name contains "com.ibm." are searched. findEntries
			// returns null when a bundle has no match, hence the null check.
			if (bundles[b].getSymbolicName().contains("com.ibm.")) {
				Enumeration<URL> e = bundles[b].findEntries("/", "*.ditamap", true);
				while (e != null && e.hasMoreElements()) {
					parseDitamap(bundles[b].getSymbolicName(), e.nextElement());
				}
			}
		}
		
		// Local ditamaps are parsed on this thread. This waits only for the remote metadata
		// threads started by addMetadata.
		waitForThreads();
	}
	
	
	/**
	 * Parses a ditamap.
	 * @param pluginID The ID of the plugin containing the ditamap.
	 * @param url The URL of the ditamap.
	 */
	private void parseDitamap(String pluginID, URL url) {
		String path = url.toString().substring(url.toString().indexOf("://")+3);
		path = path.substring(path.indexOf("/"));
		DitamapParser parser = new DitamapParser(pluginID, pluginID+path);
		try {
			// Any failure, including a connection that is not a bundle connection, is printed and
			// that ditamap is skipped.
			URL fileURL = ((BundleURLConnection) url.openConnection()).getFileURL();
			try (InputStream in = fileURL.openStream()) { parser.parse(in); }
		}
		catch (Exception e) { e.printStackTrace(); }
		
	}
	
	
	/**
	 * Gets the list of root ToCs.
	 * @return The list of root ToCs.
	 */
	private List<Entry> getRootTocs() {
		List<Entry> rootTocs = new ArrayList<Entry>();
		IToc[] tocs = HelpSystem.getTocs();
		for (int t = 0; t < tocs.length; t++) {
			// TOCs with no children are left out of the roots.
			if (tocs[t].getChildren().length > 0) { rootTocs.add(new Entry(tocs[t])); }
		}
		
		return rootTocs;
	}
	
	
	/**
	 * Gets the navigation tree entry representing a UA element.
	 * @param element The corresponding UA element.
	 * @return The navigation tree entry representing a UA element.
	 */
	public static Entry getEntry(IUAElement element) {
		// Returns the first match, searching roots in order and each root depth-first. Matching
		// uses Entry.equals(IUAElement), not equals(Object).
		for (int r = 0; r < NavTree.getInstance().getRoots().size(); r++) {
			Entry result = getEntry(NavTree.getInstance().getRoots().get(r), element);
			if (result != null) { return result; }
		}
		
		return null;
	}
	
	
	/**
	 * Recursively gets the entry in a nav tree corresponding to a UA element.
	 * @param root The entry to search under.
	 * @param element The UA element to serve as the search key.
	 * @return The navigation tree entry representing a UA element.
	 */
	private static Entry getEntry(Entry root, IUAElement element) {
		if (root.equals(element)) { return root; }
		
		List<Entry> kids = root.getChildren();
		for (int k = 0; k < kids.size(); k++) {
			Entry result = getEntry(kids.get(k), element);
			if (result != null) { return result; }
		}
		
		return null;
	}
	
	
	/**
	 * Gets all the entries with the specified href.
	 * @param href The HREF to search for.
	 * @return The list of entries that have the href.
	 */
	public static List<Entry> getEntries(String href) {
		List<Entry> entries = new ArrayList<Entry>();		
		for (int r = 0; r < NavTree.getInstance().getRoots().size(); r++) {
			getEntries(NavTree.getInstance().getRoots().get(r), entries, href);
		}
		
		return entries;		
	}
	
	
	/**
	 * Gets all the entries with the specified href.
	 * @param root The entry to search under.
	 * @param entries The results list.
	 * @param href The HREF to search for.
	 */
	protected static void getEntries(Entry root, List<Entry> entries, String href) {
		// The else keeps an entry from being added twice when both its HREF and link_to match.
		// Results can still hold several entries that share an HREF.
		if (root.getHref() != null && root.getHref().equals(href)) { entries.add(root); }
		else if (root.getLinkTo() != null && root.getLinkTo().equals(href)) { entries.add(root); }
		
		List<Entry> kids = root.getChildren();
		for (int k = 0; k < kids.size(); k++) {
			getEntries(kids.get(k), entries, href);
		}
	}
	
	
	/**
	 * Gets the entries with the provided HREF from the instance of the navtree.
	 * @param href The HREF to search for.
	 * @return The list of entries matching the HREF.
	 */
	private List<Entry> internalEntries(String href) {
		List<Entry> entries = new ArrayList<Entry>();		
		// This reads the static instance rather than this, because the parsers run during the
		// rebuild in getInstance. With no instance the result is empty.
		if (instance == null) { return entries; }
		
		for (int r = 0; r < instance.roots.size(); r++) {
			if (instance == null) { return entries; }
			getEntries(instance.roots.get(r), entries, href);
		}
		
		return entries;		
	}
	
	
	/**
	 * Adds TOC XML data from all the enabled ICs to the navtree.
	 */
	private void addTocXMLData() {
		List ics = ICPreferences.getEnabledICs();
		threads = new IndexThread[ics.size()];
		for (int i = 0; i < ics.size(); i++) {
			try {
				// IndexThread is given the method name as a string, so renaming categorizeTocXML
				// or categorizeInfoXML breaks this only at run time.
				threads[i] = new IndexThread(instance, 
					"categorizeTocXML", new Object[] { new URL(((IC) ics.get(i)).getHref()+"/toc") });
				threads[i].start();
			}
			catch (MalformedURLException e) { e.printStackTrace(); }
		}
	}
	
	
	/**
	 * Applies remote metadata from all the enabled ICs to the navtree.
	 */
	private void addMetadata() {
		List ics = ICPreferences.getEnabledICs();
		threads = new IndexThread[ics.size()];
		for (int i = 0; i < ics.size(); i++) {
			threads[i] = new IndexThread(instance, "categorizeInfoXML", new Object[] { ((IC) ics.get(i)).getHref() });
			threads[i].start();
		}
	}
	
	
	/**
	 * Applies remote metadata to the navtree. 
	 * @param baseURL The base URL of the servers to collect remote metadata from.
	 */
	public void categorizeInfoXML(String baseURL) {
		try {
			URL url = new URL(baseURL+"/com.ibm.ccl.ua.filtering.services.servlets.MetadataService");
			try (InputStream in = url.openStream()) {
				RemoteMetadataParser parser = new RemoteMetadataParser(baseURL);
				parser.parse(in);
			}
		}
		catch (Exception e) {
			// Any failure on the metadata service, not only I/O, falls back to the dita XML
			// source. A failure there is ignored, so that server contributes no metadata.
			try {
				URL url = new URL(baseURL+"/com.ibm.ccl.ut.help.info.dita/xml");
				try (InputStream in = url.openStream()) {
					RemoteInfoParser parser = new RemoteInfoParser();
					parser.parse(in);
				}
			}
			catch (IOException io) { }
		}
	}
	
	
	/**
	 * Adds TOC data to the navtree.
	 * @param url The URL of the remote TOC XML.
	 */
	public void categorizeTocXML(URL url) {
		// An unreachable TOC is printed and skipped; other servers are unaffected.
		try (InputStream in = url.openStream()) {
			RemoteTocParser parser = new RemoteTocParser();
			parser.parse(in);
		}
		catch (IOException io) { io.printStackTrace(); }
	}
	
	
	/**
	 * Causes the current thread to wait for all the parsing threads to finish.
	 */
	private void waitForThreads() {
		// An IC whose address is malformed has no thread.
		for (int t = 0; t < threads.length; t++) {
			if (threads[t] != null) { threads[t].hold(); }
		}
	}
	
	
	// *********************************************************************************
	// DITAMAP PARSER
	// *********************************************************************************
	
	/**
	 * Parses ditamaps.
	 */
	class DitamapParser extends TagAdapter {
		private Hashtable subjectTable = new Hashtable();
		private String pluginID;
		private String ditamap;
		
		
		/**
		 * Creates a new ditamap parser.
		 * @param pluginID The ID of the plugin containing the ditamap.
		 * @param ditamap The ditamap HREF.
		 */
		public DitamapParser(String pluginID, String ditamap) {
			this.pluginID = pluginID;
			this.ditamap = ditamap;
		}
		
		
		/**
		 * Called when a tag starts.
		 * @param element The element.
		 */
		public void startElement(TagElement element) {
			if (element.getTag().equals("subjectref")) {				
				// The parser's stack is cloned because getDirectRef pops it. The first pop drops
				// the subjectref itself, so the search starts at its enclosing element.
				Stack elements = (Stack) parser.getElementStack().clone();
				elements.pop();
				String subject = formatSubject(element.getProperty("href"));
				String directRef = getDirectRef(elements);
				if (directRef == null) { return; }
				String href = formatHREF(directRef);
				if (href == null) { return; }
				List<Entry> entries = internalEntries(href);
				if (entries.size() == 0 && Preferences.isDebug()) { 
					System.err.println("Could not apply '"+subject+"' to '"+href+"'."); 
				}				
				for (int e = 0; e < entries.size(); e++) { 
					entries.get(e).addMetadata(subject, ditamap);
				}
			}
		}
		
		
		/**
		 * Gets the HREF to the direct topic.
		 * @param elements The element stack.
		 * @return The HREF to the direct topic.
		 */
		public String getDirectRef(Stack elements) {
			// Walks outward to the nearest element with a non-empty href, then anchorref. Returns
			// null when no enclosing element has either.
			if (elements.isEmpty()) { return null; }
			TagElement element = (TagElement) elements.pop();

			if (!element.getProperty("href").equals("")) {
				return element.getProperty("href");
			}
			else if (!element.getProperty("anchorref").equals("")) {
				return element.getProperty("anchorref");
			}
			else { return getDirectRef(elements); }
		}
		
		
		/**
		 * Extracts the subject name from an HREF.
		 * @param href The HREF of the subject.
		 * @return The formatted subject.
		 */
		public String formatSubject(String href) {
			// e.g. "subjects/os/linux.dita" gives "linux". The cut is at the first dot, so
			// "a.b.dita" gives "a".
			if (href.contains("/")) { href = href.substring(href.lastIndexOf("/")+1); }
			if (href.contains(".")) { href = href.substring(0, href.indexOf(".")); }
			return href;
		}
		
		
		/**
		 * Formats an HREF.
		 * @param href The original HREF.
		 * @return The formatted HREF.
		 */
		public String formatHREF(String href) {
			if (href.contains(".dita")) {
				// Everything after ".dita" is dropped, fragment included, e.g. "t/install.dita#s"
				// becomes "t/install.html".
				href = href.substring(0, href.indexOf(".dita"))+".html";
			}
			
			return UAElementHelper.formatHREF(pluginID, href);
		}
	}
	
	
	// *********************************************************************************
	// REMOTE INFO PARSER
	// *********************************************************************************
	
	/**
	 * Parses the remote dita info.xml source.
	 */
	class RemoteInfoParser extends TagAdapter {
		
		/**
		 * Called when a tag starts.
		 * @param element The element.
		 */
		public void startElement(TagElement element) {
			if (element.getTag().equals("subject") && parser.getParentTag().getTag().equals("direct")) {
				// The subject is on top of the stack and direct is its parent, so size-3 is the
				// element above direct, which carries the topic href.
				TagElement info = (TagElement) parser.getElementStack().get(parser.getElementStack().size()-3);
				List<Entry> entries = internalEntries(info.getProperty("href"));
				if (entries.size() == 0 && Preferences.isDebug()) { 
					System.err.println("Could not apply remote metadata '"+element.getProperty("name")+"' to '"+info.getProperty("href")+"'."); 
				}				
				for (int e = 0; e < entries.size(); e++) { 
					entries.get(e).addMetadata(element.getProperty("name"));
				}
			}
		}
	}
	
	
	
	// *********************************************************************************
	// REMOTE METADATA PARSER
	// *********************************************************************************
	
	/**
	 * Parses the remote metadata.xml source.
	 */
	class RemoteMetadataParser extends TagAdapter {
		private String baseURL;
		
		
		/**
		 * Creates a new remote metadata XML parser.
		 * @param baseURL The base URL.
		 */
		public RemoteMetadataParser(String baseURL) {
			this.baseURL = baseURL;
		}
		
		
		/**
		 * Called when a tag starts.
		 * @param element The element.
		 */
		public void startElement(TagElement element) {
			if (element.getTag().equals("metadata")) {
				TagElement info = parser.getParentTag();
				List<Entry> entries = internalEntries(info.getProperty("href"));
				if (entries.size() == 0 && Preferences.isDebug()) { 
					System.err.println("Could not apply remote metadata '"+element.getProperty("name")+"' to '"+info.getProperty("href")+"'."); 
				}				
				for (int e = 0; e < entries.size(); e++) { 
					// The ditamap is always prefixed with baseURL here, so Entry.toXML leaves it
					// unchanged when baseURL starts with http.
					entries.get(e).addMetadata(element.getProperty("name"),
						baseURL+"/com.ibm.ccl.ut.help.info.service.DitamapService/"+element.getProperty("ditamap"));
				}
			}
		}
	}


	
	// *********************************************************************************
	// REMOTE TOC PARSER
	// *********************************************************************************
	
	/**
	 * Parses the remote TOC XML source.
	 */
	class RemoteTocParser extends TagAdapter {
		
		/**
		 * Called when a tag starts.
		 * @param element The element.
		 */
		public void startElement(TagElement element) {
			if (element.getTag().equals("toc")) {
				// e.g. contributorId "p.a" and topic "toc/x.html" give "/p.a/toc/x.html".
				String href = '/'+parser.getParentTag().getProperty("contributorId")+
					'/'+element.getProperty("topic");
				List<Entry> entries = internalEntries(href);
				String linkTo = element.getProperty("link_to");
				// A leading ".." is removed so the value keeps its slash, e.g. "../p.b/toc.xml#a"
				// becomes "/p.b/toc.xml#a", the same form as the HREFs getEntries compares it
				// with.
				if (linkTo.startsWith("..")) { linkTo = linkTo.substring(2); }
				for (int e = 0; e < entries.size(); e++) {
					entries.get(e).setLinkTo(linkTo);
				}
			}
		}		
	}
}
