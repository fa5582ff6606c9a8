/*
 * Builds and serves a process-wide index of the DITA subjects attached to navigation elements.
 * categorize fills two static tables once: elementTable maps each NavElem to its subject lists
 * keyed by level (0 applied directly, -1 recorded on ancestors, 1 recorded on the element and its
 * descendants), and elementRootTable maps each NavElem and subject to the element the subject came
 * from. It starts one thread per enabled remote help center, scans local ditamaps, then waits for
 * those threads. Readers first hold on the "categorize" IndexThread so they see finished tables,
 * while put, mapParents and mapChildren are the writers.
 */
package com.ibm.ccl.ut.help.info.dita;

import com.ibm.ccl.ut.help.info.Activator;
import com.ibm.ccl.ut.help.info.ElementInfo;
import com.ibm.ccl.ut.help.info.IElementInfoManager;
import com.ibm.ccl.ut.help.info.IndexThread;
import com.ibm.ccl.ut.help.info.nav.NavElem;
import com.ibm.ccl.ut.help.info.nav.NavInfoManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.help.IToc;
import org.eclipse.help.ITopic;
import org.eclipse.help.IUAElement;
import org.eclipse.help.internal.webapp.data.UrlUtil;
import org.eclipse.osgi.storage.url.BundleURLConnection;
import org.osgi.framework.Bundle;

public class DitamapInfoManager implements IElementInfoManager{

	/**
	 * IndexThread is given this shared instance together with a method name such as "categorize"
	 * or "categorizeXML".
	 */
	public static DitamapInfoManager instance = new DitamapInfoManager();

	/**
	 * Property key under which transform stores subject lists at levels 0, -1 and 1, declared as
	 * List by getPropertyTypes.
	 */
	public static final String SUBJECTS = "SUBJECTS";
	public static final int ROOT = 10;
	
	public DitamapInfoManager(){
		
	}
	
	private String baseURL = null;

	/**
	 * Looks up the NavElem for the element's href, title and type and copies its subject lists
	 * into ei. Level 0 stores only the subject names; for levels -1 and 1 each subject name is
	 * also set as a key whose value is that subject's root element, so a caller can see where an
	 * inherited subject was applied. A missing NavElem or level leaves that level unset.
	 */
	public ElementInfo transform(ElementInfo ei) {
		IndexThread it = IndexThread.getThread(instance, "categorize");
		// Wait until categorization is complete
		it.hold();
		String type = "";
		if(ei.getElement() instanceof IToc){
			type = "toc";
		}
		// A value that is both an IToc and an ITopic ends up as "topic" because this check runs
		// last; anything else keeps the empty type.
		if(ei.getElement() instanceof ITopic){
			type = "topic";
		}
		List list = getSubjects(NavInfoManager.get(ei.getHref(),ei.getTitle(),type), 0);	
		if(list!=null){
			ei.set(SUBJECTS, list, 0);
		}
				
		list = getSubjects(NavInfoManager.get(ei.getHref(),ei.getTitle(),type), -1);
		if(list!=null){
			for(int i = 0 ; i < list.size() ; i++){
				ei.set(list.get(i), getRoot(NavInfoManager.get(ei.getHref(),ei.getTitle(),type), (String)list.get(i)));
			}
			ei.set(SUBJECTS,list,-1);
		}
		
		list = getSubjects(NavInfoManager.get(ei.getHref(),ei.getTitle(),type), 1);
		if(list!=null){
			for(int i = 0 ; i < list.size() ; i++){
				ei.set(list.get(i), getRoot(NavInfoManager.get(ei.getHref(),ei.getTitle(),type), (String)list.get(i)));
			}
			ei.set(SUBJECTS,list,1);
		}
		
		return ei;
	}
	
	public Hashtable getPropertyTypes(){
		Hashtable ht = new Hashtable();
		ht.put(SUBJECTS, List.class);
		return ht;
	}
		
	private static Hashtable elementTable = null;
	private static Hashtable elementRootTable = null;
	private static IndexThread[] threads;
	
	/**
	 * Union of the level-0 subjects of every indexed element, each once; the order follows
	 * Hashtable key enumeration, which is not defined.
	 */
	public static List getSubjects(){
		IndexThread it = IndexThread.getThread(instance, "categorize");
		// Wait until categorization is complete
		it.hold();
		List list = new ArrayList();
		Enumeration enumeration = elementTable.keys();
		while(enumeration.hasMoreElements()){
			IUAElement uaElem = (IUAElement)enumeration.nextElement();
			List subjects = (List)((Hashtable)elementTable.get(uaElem)).get(new Integer(0));
			// An element with only ancestor or descendant subjects has no level-0 list.
			if(subjects==null)
				continue;
			for(int j=0;j<subjects.size();j++){
				if(!list.contains(subjects.get(j)))
					list.add(subjects.get(j));
			}
		}
		
		return list;
	}
	
	/**
	 * Each indexed element that wraps a help element is rebuilt as an ElementInfo and run through
	 * transform; NavElems without one are left out.
	 */
	public List getAffectedElements(){
		IndexThread it = IndexThread.getThread(instance, "categorize");
		// Wait until categorization is complete
		it.hold();
		List list = new ArrayList();
		Enumeration enumeration = elementTable.keys();
		while(enumeration.hasMoreElements()){
			NavElem elem = (NavElem)enumeration.nextElement();
			if(elem.getUAElement()!=null){
				list.add(transform(new ElementInfo(elem.getUAElement())));
			}
		}
		return list;
	}
	
	public List getAffectedNavElements(){
		IndexThread it = IndexThread.getThread(instance, "categorize");
		// Wait until categorization is complete
		it.hold();
		List list = new ArrayList();
		Enumeration enumeration = elementTable.keys();
		while(enumeration.hasMoreElements()){
			NavElem elem = (NavElem)enumeration.nextElement();
			list.add(elem);
		}
		return list;
	}

	/**
	 * Level 2 merges the lists of every stored level; any other level returns the stored list
	 * itself, not a copy, so changing it changes the index. Example: with {0:[A], -1:[A,B]}, level
	 * 2 gives A and B once each and level 1 gives null.
	 */
	public static List getSubjects(NavElem elem, int level){
		IndexThread it = IndexThread.getThread(instance, "categorize");
		// Wait until categorization is complete
		it.hold();
		if(elem==null)
			return null;
		List list = null;
		Hashtable table = (Hashtable)elementTable.get(elem);
		if(table==null)
			return null;
		if(level==2){
			list = new ArrayList();
			Enumeration enumeration = table.keys();
			while(enumeration.hasMoreElements()){
				List subjects = (List)table.get(enumeration.nextElement());
				list = mergeLists(list,subjects);
			}
		}else{
			list = (List)table.get(new Integer(level));
		}
		return list;
	}

	/**
	 * Returns the element recorded as the source of subject for elem, or null when elem, its root
	 * table or that subject is missing.
	 */
	public static NavElem getRoot(NavElem elem, String subject){
		IndexThread it = IndexThread.getThread(instance, "categorize");
		// Wait until categorization is complete
		it.hold();
		if(elem==null)
			return null;
		Hashtable table = (Hashtable)elementRootTable.get(elem);
		if(table==null)
			return null;
		NavElem element = (NavElem)table.get(subject);
		return element;
	}

	/**
	 * Records subject at level for elem. With a root, the first root stored for that subject on
	 * elem wins: a later call with the same element, subject and a non-null root returns before
	 * touching any level list. With a null root nothing is kept as source and the subject is only
	 * added to the level list, once. Null elem or subject is ignored. Both tables must already
	 * exist, which categorize ensures before parsing. Lists are created only here and always get a
	 * subject, so a stored list is never empty.
	 */
	@SuppressWarnings("unchecked")
	public static void put(NavElem elem, String subject, int level, NavElem root){
		if(elem==null || subject==null)
			return;
		if(root!=null){
			Hashtable roots = (Hashtable)elementRootTable.get(elem);
			if(roots==null){
				roots = new Hashtable();
				elementRootTable.put(elem,roots);
			}
			Object obj = roots.get(subject);
			if(obj!=null)
				return;
			roots.put(subject,root);
		}

		Hashtable levels = (Hashtable)elementTable.get(elem);
		if(levels==null){
			levels = new Hashtable();
			elementTable.put(elem,levels);
		}
		
		List subjects = (List)levels.get(new Integer(level));
		if(subjects==null){
			subjects = new ArrayList();
		}
		if(!subjects.contains(subject))
			subjects.add(subject);
		levels.put(new Integer(level),subjects);
	}
	
	/**
	 * Walks up every parent path from elem, recording subject at level -1 on each ancestor with
	 * root as its source. A parent whose href equals elem's is not recorded but is still climbed
	 * through, so ancestors above it are reached.
	 */
	public static void mapParents(NavElem elem, String subject, NavElem root){

		List list = elem.getParents();
		
		if(list.isEmpty())
			return;

		for(int i=0;i<list.size();i++){
			NavElem elemNew = (NavElem)list.get(i);
			if(elemNew.equals(elem))
				System.out.println(elem);
			String str = elemNew.getHref();
			if(str==null){
				put(elemNew,subject,-1,root); // Parent
			}else{
				if(!str.equals(elem.getHref())){
					put(elemNew,subject,-1,root); // Parent
				}	
			}
			mapParents(elemNew,subject,root);
		}
		
	}
	
	/**
	 * Records subject at level 1 on elem itself and then on every descendant, depth first; an
	 * element reached from two roots keeps the first root put stored.
	 */
	public static void mapChildren(NavElem elem, String subject, NavElem root){

		put(elem,subject,1,root); // Child

		List list = elem.getChildren();
		for(int i=0;i<list.size();i++){
			NavElem elemNew = (NavElem)list.get(i);
			mapChildren(elemNew,subject,root);
		}
		
	}
	
	/**
	 * When one argument is null, the other one is returned as is. Otherwise a new list is built
	 * that keeps list's order and appends only the items of subjects not already present.
	 */
	public static List mergeLists(List list, List subjects) {
		if(list==null)
			return subjects;
		if(subjects==null)
			return list;
		if(list==null&&subjects==null)
			return new ArrayList();
		List newList = new ArrayList();
		for(int k=0;k<list.size();k++){
			newList.add(list.get(k));
		}
		for(int z=0;z<subjects.size();z++){
			if(!newList.contains(subjects.get(z)))
				newList.add(subjects.get(z));
		}
		
		return newList;
	}
		
	/**
	 * Only elementTable is reset; it is the flag categorize checks, so the next categorize
	 * rebuilds both tables.
	 */
	public static void clearCache(){
		elementTable = null;
	}
		
	/**
	 * Runs at most once per cache, since a non-null elementTable means it is done. Remote threads
	 * start first so they load while local bundles are scanned, and consolidateMetadata blocks at
	 * the end until they finish.
	 */
	public static void categorize(){

		if(elementTable!=null)
			return;

		elementTable = new Hashtable();
		elementRootTable = new Hashtable();
		
		// Parse remote ICs		
		remoteCategorize();
		
		Bundle[] bundles = Activator.getContext().getBundles();
			
		for(int i=0;i<bundles.length;i++){
			Bundle bundle = bundles[i];
			// Traverse every *.ditamap found in the plugin
			if(bundles[i].getSymbolicName().contains("com.ibm.")){
				Enumeration enumeration = bundles[i].findEntries("/", "*.dita*", true);
				while(enumeration!=null && enumeration.hasMoreElements()){
					URL ditaFile = (URL)enumeration.nextElement();
					if(ditaFile!=null){
						try{
							URLConnection connection = ditaFile.openConnection();
							// getFileURL supplies both the name tested below and the stream the
							// parser reads; other connection types are skipped.
							if(connection instanceof BundleURLConnection){
								URL url = ((BundleURLConnection)connection).getFileURL();
								File file = new File(url.getFile());
								if(file.getName().endsWith(".ditamap")){
									String path = ditaFile.getPath();
									DitamapParser parser = new DitamapParser(bundle.getSymbolicName(),path);
									try(InputStream in = url.openStream()){
										parser.parse(in);
									}
									// Builds an HTML summary of each subject the parser found,
									// with a nav link per href; "#" becomes "%23" so the fragment
									// stays inside the topic parameter. The whole text is
									// HTML-encoded before it becomes the entry description.
									String description = "";
									Enumeration subjects = parser.getSubjectTable().keys();
									while(subjects.hasMoreElements()){
										String key = (String)subjects.nextElement();
										List list = (List)parser.getSubjectTable().get(key);
										description += "<b>"+key+"</b>:<br/>";
										if(list.isEmpty()){
											description += "No links found for "+key+".";
										}else{
											for(int z=0;z<list.size();z++){
												description += "<a href=../com.ibm.ccl.ut.help.info.dita/nav?topic="+((String)list.get(z)).replaceAll("#", "%23")+">"+list.get(z)+"</a><br/>";
											}
										}
									}
									Properties props = new Properties();
									// Title and link both use "/" plus bundle name plus entry
									// path, so bundle b with path /maps/x.ditamap gives
									// /b/maps/x.ditamap.
									props.put("title", '/'+bundle.getSymbolicName()+path);
									props.put("link", "/com.ibm.ccl.ut.help.info.dita/ditamap?topic=/"+bundle.getSymbolicName()+path);
									props.put("description", UrlUtil.htmlEncode(description));
									DitamapServlet.addEntry(props);
								}else if(file.getName().endsWith("_def.dita")){
									
								}
							}
						}catch(Exception e){
							// A failure on one file is printed and the scan continues with the
							// next entry.
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Wait until all threads complete
		consolidateMetadata();
		
	}
	
	/**
	 * Starts one categorizeXML thread per remote center, each reading the center's address plus
	 * /com.ibm.ccl.ut.help.info.dita/xml; threads matches the list size and a malformed address
	 * leaves its slot null.
	 */
	public static void remoteCategorize(){
		List list = getRemoteICs();
		threads = new IndexThread[list.size()];
		for(int k = 0 ; k < list.size() ; k++){
			try {
				threads[k] = new IndexThread(DitamapInfoManager.instance, "categorizeXML", new Object[]{new URL((String)list.get(k)+"/com.ibm.ccl.ut.help.info.dita/xml")});
				threads[k].start();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void consolidateMetadata(){
		// An IC whose address is malformed has no thread.
		for(int k = 0 ; k < threads.length ; k++){
			if(threads[k]!=null)
				threads[k].hold();
		}
	}
	
	public static List getRemoteICs(){
		IEclipsePreferences node = new InstanceScope().getNode("org.eclipse.help.base");
		List list = new ArrayList();
		boolean isRemoteHelpOn = node.getBoolean("remoteHelpOn", false);
		if(!isRemoteHelpOn)
			return list;
		String[] hosts = node.get("remoteHelpHost", "").split(",");
		String[] paths = node.get("remoteHelpPath", "").split(",");
		String[] protocols = node.get("remoteHelpProtocol", "").split(",");
		String[] ports = node.get("remoteHelpPort", "").split(",");
		String[] enables = node.get("remoteHelpICEnabled", "").split(",");
		for(int i = 0 ; i < hosts.length ; i++){
			if(enables[i].equals("true"))
				list.add(protocols[i]+"://"+hosts[i]+":"+ports[i]+paths[i]);
		}
		return list;
	}

	/**
	 * A failure to read the center is ignored, so that center contributes nothing.
	 */
	public void categorizeXML(URL url){
		try(InputStream is = url.openStream()){
			new RemoteInfoParser().parse(is);
		}catch(IOException e){
		}
	}
}
