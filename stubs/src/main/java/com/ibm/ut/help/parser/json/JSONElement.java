/*
 * Stand-in for the maker's help library, which can't be had: a JSON object, written by Gson.
 */
package com.ibm.ut.help.parser.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class JSONElement {
	private JsonObject object = new JsonObject();

	public void setProperty(String name, String value) {
		object.addProperty(name, value);
	}

	public void put(String name, List<JSONElement> elements) {
		JsonArray array = new JsonArray();
		for (JSONElement element : elements) array.add(element.object);
		object.add(name, array);
	}

	public String toString() {
		return object.toString();
	}
}
