package com.ibm.ccl.ut.help.info;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs a method of a target, static or not, by name on its own thread. getThread keeps one thread
 * per target and method name, so that work such as NavInfoManager.index runs once and every caller
 * can hold until it is done.
 */
public class IndexThread extends Thread {
	private static Hashtable<List, IndexThread> threads = new Hashtable<List, IndexThread>();

	private Object target;
	private String method;
	private Object[] args;

	public IndexThread(Object target, String method, Object[] args) {
		super(target.getClass().getSimpleName() + "." + method);
		this.target = target;
		this.method = method;
		this.args = args;
	}

	public void run() {
		try {
			for (Method m : target.getClass().getMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.invoke(target, args);
					return;
				}
			}
			throw new NoSuchMethodException(target.getClass().getName() + "." + method);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The kept thread for the target and method, created and started with no arguments when there
	 * is none.
	 */
	public static synchronized IndexThread getThread(Object target, String method) {
		List key = Arrays.asList(target, method);
		IndexThread thread = threads.get(key);
		if (thread == null) {
			thread = new IndexThread(target, method, new Object[0]);
			threads.put(key, thread);
			thread.start();
		}
		return thread;
	}

	/**
	 * Forgets the kept thread, so the next getThread starts a new one.
	 */
	public static synchronized void removeThread(Object target, String method) {
		threads.remove(Arrays.asList(target, method));
	}

	/**
	 * Waits until the thread has finished.
	 */
	public void hold() {
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
