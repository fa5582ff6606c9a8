package com.ibm.ccl.ut.help.info;

import java.util.Hashtable;
import java.util.List;

/**
 * Adds one kind of information to help elements. ElementInfoServlet loads managers by class name.
 */
public interface IElementInfoManager {

	/**
	 * Adds this manager's properties to the element info and returns it.
	 */
	public ElementInfo transform(ElementInfo info);

	/**
	 * The names of the typed properties this manager sets, each mapped to its value's class.
	 */
	public Hashtable getPropertyTypes();

	/**
	 * The element infos that this manager has information for.
	 */
	public List getAffectedElements();
}
