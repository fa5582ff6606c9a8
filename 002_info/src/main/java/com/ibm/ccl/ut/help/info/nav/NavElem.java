/*
 * Models one entry of the help navigation tree as a node that can have several parents. getElem
 * interns nodes by type, label and href in a static registry. addChild links parent and child both
 * ways, refusing a link that would close a cycle and folding equal children together. getUAElement
 * resolves a node to the matching element of the running help system, searching the tocs on demand
 * and keeping the first hit.
 */
package com.ibm.ccl.ut.help.info.nav;

import com.ibm.ccl.ut.help.info.UAElementHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IToc;
import org.eclipse.help.ITopic;
import org.eclipse.help.IUAElement;

public class NavElem 
{
	private String type;
	private String file;
	private String href;
	private String link = null;
	private IUAElement element = null;
	
	private List children = new ArrayList();
	private List parents = new ArrayList();
	
	private List anchors = new ArrayList();
	private String label;

	/**
	 * Keyed by type, label and href joined with colons, for example topic:Intro:/p1/a.html; a null
	 * part appears as the text null in the key.
	 */
	private static Hashtable registry = new Hashtable();
	
	public static NavElem getElem(String href, String label, String type)
	{
		String id = type + ":" + label + ":" + href;
		NavElem elem = (NavElem)registry.get(id);
		if (elem == null)
		{
			elem = new NavElem(href, label, type);
			registry.put(id, elem);
		}
		return elem;
	}
	
	protected NavElem(){}
	protected NavElem(String href, String label, String type)
	{
		setHref(href);
		setLabel(label);
		setType(type);
	}
	
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public List getParents()
	{
		return parents;
	}
	
	/**
	 * True when this is elem or lies anywhere below it, found by recursing through elem's children
	 * and comparing with equals(NavElem), so an equal but distinct node also counts.
	 */
	public boolean isDescendantOf(NavElem elem)
	{
		if (this.equals(elem))
			return true;
		
		List children = elem.getChildren();
		for (int i=0; i<children.size(); i++)
		{
			if (isDescendantOf((NavElem)children.get(i)))
				return true;
		}
		return false;
	}
	
	/**
	 * Mirror of isDescendantOf: true when this is elem or is reached by walking up elem's parents.
	 */
	public boolean isAncestorOf(NavElem elem)
	{
		if (this.equals(elem))
			return true;
		
		List parents = elem.getParents();
		for (int i=0; i<parents.size(); i++)
		{
			if (isAncestorOf((NavElem)parents.get(i)))
				return true;
		}
		return false;
	}
	
	public NavElem getParent()
	{
		if (parents.isEmpty())
			return null;
		
		return (NavElem)parents.get(0);
	}
	
	public List getAnchors() {
		return anchors;
	}
	public void setAnchors(List anchors) {
		this.anchors = anchors;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public void setHref(String href)
	{
		this.href = href;
	}
	
	public void addAnchor(String anchor)
	{
		anchors.add(anchor);
	}
	
	/**
	 * When a is a parent of b, b.addChild(a) finds b under a and is refused, which keeps the
	 * recursive walks in isDescendantOf and isAncestorOf from cycling. A child equal in type, href
	 * and label to an existing child is merged into it rather than added twice.
	 */
	public void addChild(NavElem element)
	{
		if (this.isDescendantOf(element))
		{
			System.out.println(this + " is descendant of " + element);
			return;
		}
		
		for (int i=0; i<children.size(); i++)
		{
			if (((NavElem)children.get(i)).equals(element))
			{
				((NavElem)children.get(i)).merge(element);
				return;
			}
		}
		
		children.add(element);
		element.parents.add(this);
	}
	
	public List getChildren()
	{
		return children;
	}
	
	public boolean containsAnchor(String anchor)
	{
		return anchors.contains(anchor);
	}
	public String getLabel()
	{
		return label;
	}
	
	public String toString()
	{
		if (label != null)
			return label;
		else if (href != null)
			return href;
		else if (file != null)
			return file;
		else
			return "NavElem";
	}

	public String getHref() {
		return href;
	}

	/**
	 * The first match of a depth-first search over every toc is cached; a miss is not cached, so
	 * each later call repeats the search.
	 */
	public IUAElement getUAElement()
	{
		if (element != null)
			return element;
		
		IToc[] tocs = HelpSystem.getTocs();
		for (int i=0; i<tocs.length; i++)
		{
			IUAElement elem = getElement(tocs[i]);
			if (elem != null)
			{
				element = elem;
				return elem;
			}
		}
		return null;
	}
	
	/**
	 * Type, href and label decide equality, each compared null-aware; file, link, anchors and
	 * children are ignored. This overloads equals(Object) rather than overriding it.
	 */
	public boolean equals(NavElem elem)
	{
		// First check their types.
		if (!equals(elem.getType(), this.getType()))
			return false;
		
		// Check their hrefs.
		if (!equals(elem.getHref(), this.getHref()))
			return false;
		
		// Check the labels.
		if (!equals(elem.getLabel(), this.getLabel()))
			return false;
		
		return true;
	}
	
	private IUAElement getElement(IUAElement uaElement)
	{
		// Check the element itself.
		if (isMatch(uaElement))
			return uaElement;
		
		// Check the children.
		IUAElement[] children = UAElementHelper.getChildren(uaElement);
		for (int i=0; i<children.length; i++)
		{
			IUAElement elem = getElement(children[i]);
			if (elem != null)
				return elem;
		}
		return null;
	}
	
	/**
	 * href and label must match exactly; a toc also needs type toc and a topic needs type topic,
	 * while other element kinds match on href and label alone.
	 */
	private boolean isMatch(IUAElement uaElement)
	{
		String href = UAElementHelper.getHref(uaElement);
		String label = UAElementHelper.getLabel(uaElement);
		
		// Check their hrefs.
		if (!equals(this.getHref(), href))
			return false;
		
		// Check the labels.
		if (!equals(this.getLabel(), label))
			return false;
		
		// If the element is a toc and its not the same type, 
		// they can't be the same element.
		if (uaElement instanceof IToc && !this.getType().equals("toc"))
			return false;
		
		// If the element is a topic and its not the same type, 
		// they can't be the same element.
		if (uaElement instanceof ITopic && !this.getType().equals("topic"))
			return false;
		
		return true;
	}
	
	private boolean equals(String s1, String s2)
	{
		if (s1 == null && s2 == null)
			return true;
		else if (s1 == null || s2 == null)
			return false;
		
		return s1.equals(s2);
	}
	
	public void merge(NavElem elem)
	{
		List list = elem.getChildren();
		for (int i=0; i<list.size(); i++)
		{
			// contains uses equals(Object), so only the same instance is skipped here; addChild
			// then merges a child that is equal by its fields instead of adding it.
			if (!this.children.contains(list.get(i)))
				addChild((NavElem)list.get(i));
		}
	}
}
