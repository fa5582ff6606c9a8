/*
 * Stand-in for the maker's help library, which can't be had: reflective calls.
 */
package com.ibm.ut.help.common.reflect;

import java.lang.reflect.Method;

public class Reflect {

	/** Calls the static method of that name that takes as many arguments. */
	public static Object staticCall(Class cls, String name, Object[] args) throws Exception {
		for (Method method : cls.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(cls.getName() + "." + name);
	}
}
