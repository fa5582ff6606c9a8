package com.ibm.ccl.ut.help.info.nav;

/**
 * A mostly empty NavElem
 * 
 * @see com.ibm.ccl.ut.help.info.nav.NavElem
 */
public class PlaceHolder extends NavElem {

	/**
	 * The anchor to map to
	 */
	private String anchor;

	/**
	 * Constructor for struct
	 * 
	 * @param anchor
	 *            The anchor to map to
	 */
	public PlaceHolder(String anchor) {
		// Holds only the anchor; index() swaps it for the element that declares that anchor.
		super(null, null, null);
		this.anchor = anchor;
	}

	/**
	 * @return anchor
	 */
	public String getAnchor() {
		return anchor;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "PlaceHolder: " + anchor;
	}

}
