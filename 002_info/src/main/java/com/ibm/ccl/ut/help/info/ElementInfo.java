/*
 * Wraps one help element with its label, href and the bundle URL the href resolves to, plus two
 * property stores that managers fill in. One store is a plain name-to-value map. The other keeps a
 * separate map for each integer type, keyed by an Integer. The servlet reads the plain store and
 * the typed maps for types 0, -1 and 1 to build feed entries.
 */
package com.ibm.ccl.ut.help.info;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.help.IUAElement;
import org.osgi.framework.Bundle;

public class ElementInfo{
	private String pluginID;
	private String path;
	private String title;
	private String href;
	private URL fullURL;
	private Properties properties =  new Properties();
	/**
	 * Each key is an Integer type and each value is a Hashtable mapping property names to values
	 * for that type.
	 */
	private Hashtable typedProperties =  new Properties();
	
	private IUAElement element;
	
	public ElementInfo(IUAElement element){
		this.element = element;
		this.title = UAElementHelper.getLabel(element);
		setHref(UAElementHelper.getHref(element));
	}

	/**
	 * Expects "/pluginID/path": "/p1/docs/a.html" gives pluginID "p1" and path "/docs/a.html". A
	 * null href returns early and leaves pluginID, path and fullURL as they were.
	 */
	public void setHref(String href){
		this.href = href;
		if(href == null) return;
		pluginID = href.substring(1);
		path = pluginID.substring(pluginID.indexOf("/"));
		pluginID = pluginID.substring(0, pluginID.indexOf("/"));		
		Bundle bundle = Platform.getBundle(pluginID);
		if(bundle == null){
			// No bundle with that id is installed, so the href resolves to no URL.
			fullURL = null;
		}else{
			fullURL = bundle.getEntry(path);
		}
	}
	
	public URL getFullURL(){
		return fullURL;
	}	
	public String getTitle(){
		return title;
	}
	public String getHref(){
		return href;
	}
	public Object get(Object key){
		return properties.get(key);
	}
	
	
	public String getProperty(String key){
		return properties.getProperty(key);
	}
	
	public void set(Object key, Object val){
		// Null keys or values are dropped here instead of reaching Properties.put, which rejects
		// nulls.
		if(key == null || val == null) return;
		properties.put(key, val);
	}
	
	public void set(Object key, Object val, int type){
		Hashtable props = (Hashtable)typedProperties.get(new Integer(type));
		// The first value stored for a type creates that type's table, which is then put back
		// under the same key.
		if(props == null) props = new Hashtable();
		props.put(key, val);
		typedProperties.put(new Integer(type), props);
	}
	
	public Object get(Object key, int type){
		Hashtable props = (Hashtable)typedProperties.get(new Integer(type));
		if(props == null) return null;
		return props.get(key);
	}
	
	/**
	 * Looks in the plain store first, then in the table of every type.
	 */
	public boolean containsProperty(Object name){
		if(properties.containsKey(name))
			return true;
		Enumeration types = typedProperties.keys();
		while(types.hasMoreElements()){
			Hashtable props = (Hashtable)typedProperties.get(types.nextElement());
			if(props != null && props.containsKey(name)){
				return true;
			}
		}
		return false;		
	}
	
	public Properties getProperties(){
		return properties;
	}
	
	public String toString(){
		return href;
	}
	
	public IUAElement getElement(){
		return element;
	}
}
