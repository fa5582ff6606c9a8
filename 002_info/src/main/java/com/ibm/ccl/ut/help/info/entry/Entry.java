package com.ibm.ccl.ut.help.info.entry;

import com.ibm.ut.common.prefs.Preferences;
import com.ibm.ccl.ut.parser.TagElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.help.IHelpResource;
import org.eclipse.help.IUAElement;
import org.eclipse.help.internal.Topic;
import org.eclipse.help.internal.toc.Toc;

/**
 * Represents a table of contents entry.
 */
public class Entry {
	private IUAElement element;
	/**
	 * null until getChildren first builds the list.
	 */
	private List<Entry> children = null;
	private Properties metadataDitamaps = new Properties();
	private List<String> metadata = new ArrayList<String>();
	private Entry parent = null;
	private String anchor = null;
	private String tocHref = null;
	/**
	 * Empty rather than null means no link_to; toDetailedString tests against the empty string.
	 */
	private String linkTo = "";
	private String origTitle;
	
	
	/**
	 * Constructs a new entry.
	 * @param element The parent UA element.
	 */
	public Entry(IUAElement element) {
		this.element = element;
		// The label is captured before any metadata is added. addMetadata rewrites the element's
		// own label and always rebuilds it from this value, so repeated tags don't stack suffixes.
		if (element instanceof Toc) { origTitle = ((Toc) element).getLabel(); }
		if (element instanceof Topic) { origTitle = ((Topic) element).getLabel(); }
	}
	
	
	/**
	 * Gets the UA element associated with this entry.
	 * @return The UA element associated with this entry.
	 */
	public IUAElement getElement() {
		return element;
	}
	
	
	/**
	 * Sets the parent of this entry. 
	 * @param parent The parent entry.
	 */
	public void setParent(Entry parent) {
		this.parent = parent;
	}
	
	
	/**
	 * Gets the children of this entry.
	 * @return The list of children.
	 */
	public List<Entry> getChildren() {
		// Children are wrapped once and cached, so metadata added to them persists. Changes to the
		// element's children after the first call are not picked up.
		if (children != null) { return children; }
		
		children = new ArrayList<Entry>();
		IUAElement[] kids = element.getChildren();
		for (int k = 0; k < kids.length; k++) {
			Entry entry = new Entry(kids[k]);
			// hasTaggedAncestor and isDescendantOfMetadata walk up this parent link.
			entry.setParent(this);
			children.add(entry);
		}
		
		return children;
	}
	
	
	/**
	 * Sets the anchor HREF of this entry. 
	 * @param anchor The anchor.
	 */
	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}
	
	
	/**
	 * Gets the anchor of this entry.
	 * @return The anchor.
	 */
	public String getAnchor() {
		return anchor;
	}
	
	
	/**
	 * Gets the content HREF of this entry.
	 * @return The content HREF of this entry.
	 */
	public String getHref() {
		if (element instanceof IHelpResource) {
			return ((IHelpResource) element).getHref();
		}
		return null;
	}
	
	
	/**
	 * Gets the title of this entry.
	 * @return The title of this entry.
	 */
	public String getTitle() {
		if (element instanceof IHelpResource) {
			return ((IHelpResource) element).getLabel();
		}
		return null;
	}
	
	
	/**
	 * Returns true if the provided object is an entry with the same UA element as this entry.
	 * @param o An object.
	 * @return True if the provided object is an entry with the same UA element as this entry.
	 */
	@Override
	public boolean equals(Object o) {
		// Delegates to the element's equals, so two entries built for the same element compare
		// equal even though each holds its own metadata.
		if (o instanceof Entry) { return ((Entry) o).getElement().equals(getElement()); }
		return false;
	}
	
	
	/**
	 * Applies metadata to the entry.
	 * @param metadata The metadata name to apply.
	 */
	public void addMetadata(String metadata) {
		// Duplicates are ignored, so the label is rewritten only when a new name arrives.
		if (!this.metadata.contains(metadata)) { 
			this.metadata.add(metadata); 
			if (Preferences.get("com.ibm.ccl.ua.filtering.ui", "showInToc").equals("true")) {
				// The label becomes the original title plus the list's text form, e.g. "Install"
				// with [linux, aix] gives "Install [linux, aix]". equals(IUAElement) strips this
				// suffix again.
				if (element instanceof Toc) { ((Toc) element).setLabel(origTitle+" "+this.metadata); }
				else if (element instanceof Topic) { ((Topic) element).setLabel(origTitle+" "+this.metadata); }
			}
		}
	}
	
	
	/**
	 * Applies metadata to this entry.
	 * @param metadata The metadata name to apply.
	 * @param ditamap The ditamap HREF.
	 */
	public void addMetadata(String metadata, String ditamap) {
		addMetadata(metadata);
		// The ditamap is recorded even when the name was already present, so a later call replaces
		// the earlier ditamap for that name.
		metadataDitamaps.setProperty(metadata, ditamap);
	}
	
	
	/**
	 * Gets whether this entry has a certain metadata applied to it.
	 * @param metadata The metadata to check to see if it has.
	 * @return True if this entry has the metadata applied to it.
	 */
	public boolean hasAppliedMetadata(String metadata) {
		return this.metadata.contains(metadata);
	}
	
	
	/**
	 * Returns true if this entry is an ancestor of an untagged entry.
	 * @return True if this entry is an ancestor of an untagged entry.
	 */
	public boolean isAncestorOfUntagged() {
		List<Entry> kids = getChildren();
		for (int k = 0; k < kids.size(); k++) {
			// A child counts as untagged only when neither it nor any ancestor, this entry
			// included, carries metadata. A tagged entry therefore always returns false here.
			if (kids.get(k).metadata.isEmpty() && !kids.get(k).hasTaggedAncestor()) { return true; }
			if (kids.get(k).isAncestorOfUntagged()) { return true; }
		}
		
		return false;
	}
	
	
	/**
	 * Returns true if this entry has a tagged ancestor.
	 * @return True if this entry has a tagged ancestor.
	 */
	public boolean hasTaggedAncestor() {
		if (parent == null) { return false; }
		if (!parent.metadata.isEmpty()) { return true; }
		return parent.hasTaggedAncestor();
	}
	
	
	/**
	 * Returns true if this entry is an ancestor of the provided metadata.
	 * @param metadata The metadata to check if this entry is an ancestor of.
	 * @return True if this entry is an ancestor of the provided metadata.
	 */
	public boolean isAncestorOfMetadata(String metadata) {
		List<Entry> kids = getChildren();
		for (int k = 0; k < kids.size(); k++) {
			if (kids.get(k).hasAppliedMetadata(metadata)) { return true; }
			if (kids.get(k).isAncestorOfMetadata(metadata)) { return true; }
		}
		
		return false;		
	}
	
	
	/**
	 * Returns true if this entry is a descendant of the provided metadata.
	 * @param metadata The metadata to check if this entry is a descendant of.
	 * @return True if this entry is a descendant of the provided metadata.
	 */
	public boolean isDescendantOfMetadata(String metadata) {
		if (parent == null) { return false; }
		if (parent.hasAppliedMetadata(metadata)) { return true; }
		if (parent.isDescendantOfMetadata(metadata)) { return true; }
		
		return false;
	}
	
	
	/**
	 * Gets the TOC XML HREF.
	 * @return The TOC XML HREF.
	 */
	public String getTocHref() {
		return tocHref;
	}
	
	
	/**
	 * Gets the string representation of this entry.
	 * @return The string representation of this entry.
	 */
	@Override
	public String toString() {
		return toString("");
	}
	
	
	/**
	 * Sets the link_to path.
	 * @param linkTo The link_to path of this entry.
	 */
	public void setLinkTo(String linkTo) {
		this.linkTo = linkTo;
	}
	
	
	/**
	 * Gets the link_to path of this entry.
	 * @return The link_to path of this entry.
	 */
	public String getLinkTo() {
		return linkTo;
	}
	
	
	/**
	 * Gets the string representation of this entry.
	 * @param indent The indentation.
	 * @return The string representation of this entry.
	 */
	public String toString(String indent) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(indent);
		buffer.append(getTitle());
		if (getHref() != null) { buffer.append(" ("+getHref()+")"); }
		buffer.append("\n");
		
		List<Entry> kids = getChildren();
		for (int k = 0; k < kids.size(); k++) { buffer.append(kids.get(k).toString(indent+"  ")); }
		
		return buffer.toString();
	}
	
	
	/**
	 * Gets the detailed string representation of this entry.
	 * @param indent The indentation.
	 * @return The detailed string representation of this entry.
	 */
	public String toDetailedString(String indent) {
		StringBuffer buffer = new StringBuffer();
		// The indent's spaces become dashes before the arrow, e.g. an indent of two spaces gives
		// "-->".
		buffer.append(indent.replaceAll(" ", "-")+'>');
		buffer.append(getTitle());
		buffer.append("\n"+indent+"     HREF:     "+getHref());
		buffer.append("\n"+indent+"     Element:  "+getElement());
		if (!getLinkTo().equals("")) { buffer.append("\n"+indent+"     LinkTo:   "+getLinkTo()); }
		if (!metadata.isEmpty()) { buffer.append("\n"+indent+"     Metadata: "+metadata); }
		buffer.append("\n");
		
		List<Entry> kids = getChildren();
		for (int k = 0; k < kids.size(); k++) { buffer.append(kids.get(k).toDetailedString(indent+"  ")); }
		
		return buffer.toString();
	}
	
	
	/**
	 * Gets this entry in XML.
	 * @param baseURL The base URL.
	 * @return This entry in XML.
	 */
	public TagElement toXML(String baseURL) {
		Properties props = new Properties();
		// Properties takes no null, so a missing title or HREF is left out.
		if (getTitle() != null) { props.setProperty("title", getTitle()); }
		if (getHref() != null) { props.setProperty("href", getHref()); }
		
		TagElement info = new TagElement("info", props);
		
		props = new Properties();
		// A missing TOC HREF is written as the text "null".
		props.setProperty("href", getTocHref() == null ? "null" : getTocHref());
		TagElement toc = new TagElement("toc", props);
		info.addChild(toc);

		List<Entry> kids = getChildren();
		for (int k = 0; k < kids.size(); k++) {
			Properties kidProps = new Properties();
			// Child HREFs are appended to baseURL with no separator added, so any slash must come
			// from the HREF itself.
			kidProps.setProperty("href", baseURL+kids.get(k).getHref());
			info.addChild(new TagElement("child", kidProps));
		}		
		
		for (int m = 0; m < metadata.size(); m++) {
			String name = metadata.get(m);
			Properties metaProps = new Properties();
			metaProps.setProperty("name", name);
			String ditamap = metadataDitamaps.getProperty(name);
			if (ditamap != null) {
				// Ditamaps that already start with http are kept. Others go through the ditamap
				// service, e.g. "p/a.ditamap" becomes baseURL +
				// "/com.ibm.ccl.ut.help.info.service.DitamapService/p/a.ditamap".
				ditamap = ditamap.startsWith("http") ? ditamap : 
					baseURL+"/com.ibm.ccl.ut.help.info.service.DitamapService/"+ditamap;
				metaProps.setProperty("ditamap", ditamap);
			}
			info.addChild(new TagElement("metadata", metaProps));
		}
		
		return info;
	}

	
	/**
	 * Gets the list of metadata names applied to this entry.
	 * @return The list of metadata names.
	 */
	public List<String> getMetadata() { return metadata; }
	
	
	/**
	 * Returns true if two UA elements are the same entry.
	 * @param element The UA element.
	 * @return True if two UA elements are the same entry.
	 */
	public boolean equals(IUAElement element) {
		// Matches either the identical element or one with the same HREF and the same label once
		// any metadata suffix is removed. The parameter hides the field, so element here is the
		// argument.
		if (element == getElement()) { return true; }
		
		String href = null; String title  = null;
		if (element instanceof Toc) { href = ((Toc) element).getHref(); title = ((Toc) element).getLabel(); }
		else if (element instanceof Topic) { href = ((Topic) element).getHref(); title = ((Topic) element).getLabel(); }
		// Only the last " [" is cut, e.g. "Setup [x] [linux]" becomes "Setup [x]". Both sides are
		// trimmed the same way, so tagged and untagged labels still match.
		if (title != null && title.contains(" [")) { title = title.substring(0, title.lastIndexOf(" [")); }
		
		if (getHref() == null && href != null) { return false; }
		if (getHref() != null && href == null) { return false; }
		// Reached only with both HREFs null or both non-null; two nulls count as equal.
		if ((href == null && getHref() == null) ? false : !getHref().equals(href)) { return false; }
		
		if (getTitle() == null && title != null) { return false; }
		if (getTitle() != null && title == null) { return false; }
		if (title != null || getTitle() != null) { 
			String myTitle = getTitle();
			if (myTitle.contains(" [")) { myTitle = myTitle.substring(0, myTitle.lastIndexOf(" [")); }
			if (!myTitle.equals(title)) { return false; }
		}
		
		return true;
	}
	
}
