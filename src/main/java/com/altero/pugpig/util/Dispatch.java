package com.altero.pugpig.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.HashMap;

public class Dispatch {
	
	/**
	 * Each posted invocation stays here until its runnable finishes or it is cancelled. The cancel
	 * methods search this list.
	 */
	private static final ArrayList<Invocation> invocations = new ArrayList<Invocation>();
	
	/**
	 * Cancel a previous perform request
	 * 
	 * @param obj
	 */
	public static void cancelPreviousPerformRequest(Object obj) {
		
		Handler queue = Dispatch.currentQueue();
		// The loop walks a copy, so removing from the shared list does not disturb the iteration.
		ArrayList<Invocation> invocations;
		synchronized (Dispatch.invocations) {
			invocations = (ArrayList<Invocation>) Dispatch.invocations.clone();
		}
		
		for (int i  = 0; i < invocations.size(); i++) {
			Invocation invocation = invocations.get(i);
			
			// The target is matched by identity, not equals.
			if (invocation.target == obj) {
				synchronized (Dispatch.invocations) {
					queue.removeCallbacks(invocation.runnable);
					Dispatch.invocations.remove(invocation);
				}
			}
		}
	}
	
	
	/**
	 * Cancel a previous perform request using a specific selector
	 * 
	 * @param obj
	 * @param selector
	 * @param object
	 */
	public static void cancelPreviousPerformRequestsWithSelector(Object obj, String selector, Object object) {
		
		Handler queue = Dispatch.currentQueue();
		ArrayList<Invocation> invocations;
		synchronized (Dispatch.invocations) {
			invocations = (ArrayList<Invocation>) Dispatch.invocations.clone();
		}
		
		for (int i  = 0; i < invocations.size(); i++) {
			Invocation invocation = invocations.get(i);
			
			// Target and argument are compared by identity. The selector is compared by method
			// name only.
			if (invocation.target == obj && invocation.selector.getName().equals(selector) && invocation.object == object) {
				synchronized (Dispatch.invocations) {
					queue.removeCallbacks(invocation.runnable);
					Dispatch.invocations.remove(invocation);
				}
			}
		}
	}
	
	
	/**
	 * Get the currently active queue
	 * 
	 * @return
	 */
	public static Handler currentQueue() {
		Looper looper = Looper.myLooper();
		// Main-thread callers share the cached main handler. Other threads get a Handler on their
		// own looper, kept per thread so later calls reuse it.
		if (looper == Looper.getMainLooper()) {
			return Dispatch.mainQueue();
		}
		Handler queue = threadQueues.get();
		if (queue == null || queue.getLooper() != looper) {
			queue = new Handler(looper);
			threadQueues.set(queue);
		}
		return queue;
	}
	private static final ThreadLocal<Handler> threadQueues = new ThreadLocal<Handler>();

	
	/**
	 * Get a method description
	 * 
	 * @param className
	 * @param selector
	 * @param parameters
	 * 
	 * @return
	 */
	public static String describeMethod(Class className, String selector, Class ... parameters) {

		StringBuilder builder = new StringBuilder();
		
		// Null or empty parameters give "()". Example: a class com.a.B, "run" and String.class
		// gives "com.a.B.run(java.lang.String)".
		if (parameters != null) {
			for (int i=0; i<parameters.length; i++) {
				if (i != 0) { builder.append(", "); }
				builder.append(parameters[i] == null ? "null" : parameters[i].getName());
			}
		}
		
		return String.format("%s.%s(%s)", className.getName(), selector, builder);
	}
	
	
	/**
	 * Returns the global background queue, run on a single handler thread (the priority is ignored)
	 * 
	 * @return
	 */
	private static Handler globalQueue = null;
	private static final Object globalQueueLock = new Object();
	/**
	 * The priority is ignored. One HandlerThread is created lazily and shared by all callers.
	 */
	public static Handler globalQueue(int priority) {
		synchronized(globalQueueLock) {
			if (globalQueue == null) {
				HandlerThread thread = new HandlerThread("GlobalConcurrentThread");
				thread.start();
				globalQueue = new Handler(thread.getLooper());
			}
			return globalQueue;
		}
	}
	
	
	/**
	 * Invoke a method
	 * 
	 * @param method
	 * @param target
	 * @param parameters
	 * 
	 * @return
	 */
	public static Object invokeMethod(Method method, Object target, Object ... parameters) {
		try {
			return method.invoke(target, parameters);
		}
		catch (IllegalAccessException e) {
			throw new Error(e);
		}
		catch (InvocationTargetException e) {
			// Runtime exceptions thrown by the method surface unwrapped. Checked ones are wrapped.
			Throwable t = e.getTargetException();
			if (t instanceof RuntimeException) {
				throw (RuntimeException)t;
			} else {
				throw new UndeclaredThrowableException(t);
			}
		}
	}
	
	
	/**
	 * Get the main queue
	 * 
	 * @return
	 */
	private static Handler mainQueue = null;
	private static final Object mainQueueLock = new Object();
	public static Handler mainQueue() {
		synchronized(mainQueueLock) {
			if (mainQueue == null) {
				mainQueue = new Handler(Looper.getMainLooper());
			}
			return mainQueue;
		}
	}
	
	
	/**
	 * Get a cached or new method based on its signature
	 * 
	 * @param className
	 * @param selector
	 * @param parameterType: null for not arguments, or a single argument type
	 * @param partialMatch: parameterType reverts to NULL if not found
	 * 
	 * @return
	 */
	private static HashMap<String, Method> cachedMethods = new HashMap<String, Method>();
	public static synchronized Method method(Class className, String selector, Class parameterType, boolean partialMatch) {
		Method found = null;
		
		// "#" marks a call with no parameter type, so a no-argument lookup and a typed lookup get
		// different keys.
		String key = className.getName() + selector + (parameterType == null ? "#" : parameterType.getName()) + partialMatch;
		if ((found = cachedMethods.get(key)) == null) {
			Method partial = null;
			// Set once a one-parameter method has been taken as a partial match
			boolean singleParameterPartial = false;
			
			Class cls = className;
			// An exact match wins immediately. A one-parameter method that accepts a supertype of
			// parameterType, or any type when parameterType is null, is a partial match whatever
			// partialMatch is. A second such method throws NoSuchMethodError. A zero-parameter
			// method is used only with partialMatch and only if no one-parameter partial was seen.
			while (found == null && cls != null) {
				for (Method method : cls.getDeclaredMethods()) {
					if (method.getName().equals(selector)) {

						Class[] params = method.getParameterTypes();
						int length = params.length;
						
						if (length == 0) {  // No parameters in the method
							if (parameterType == null) { found = method; break; } else if (partialMatch && !singleParameterPartial) { partial = method; }
						}
						
						if (length == 1) {  // One parameter in the method
							if (params[0] == parameterType) { found = method; break; } else if (parameterType == null || params[0].isAssignableFrom(parameterType)) {
								if (!singleParameterPartial) { singleParameterPartial = true; partial = method; } else { throw new NoSuchMethodError(describeMethod(className, selector, parameterType)); }
							}
						}
					}
				}
				
				// If not found, check then parent
				if (found == null) {
					// A partial match in a subclass stops the climb, so superclasses are never
					// checked for an exact match.
					if (partial != null) {
						found = partial;
					}
					else {
						cls = cls.getSuperclass();
					}
				}
			}
			
			if (found == null) {
				throw new NoSuchMethodError(describeMethod(className, selector, parameterType));
			}
			
			// Makes non-public methods callable.
			found.setAccessible(true);
			
			// Don't grow the cache to the moon...
			if (cachedMethods.size() > 256) {
				Helper.Log("Dispatch cache size exceeded");
				cachedMethods.clear();
			}
			
			cachedMethods.put(key, found);
		}
		
		return found;
	}
	
	/**
	 * Get a method based on its signature
	 * 
	 * @param className
	 * @param selector
	 * @param parameters
	 * 
	 * @return
	 */
	public static Method method(Class className, String selector, Class ... parameters) {
		
		Method found = null;
		
		// Null parameters are treated as zero arguments.
		int length = (parameters == null ? 0 : parameters.length);
		
		Class cls = className;
		while (found == null && cls != null) {
			for (Method method : cls.getDeclaredMethods()) {
				
				if (method.getName().equals(selector)) {
					Class[] params = method.getParameterTypes();
					
					if (params.length == length) {
						boolean match = true;
						
						for (int i=0; i<length; i++) {
							// Each declared type must equal or be a supertype of the given type.
							// Primitives do not match their wrappers, so int.class rejects
							// Integer.class.
							if (params[i] != parameters[i] && !params[i].isAssignableFrom(parameters[i])) { match = false; break; }
						}
						
						if (match) {
							found = method; break;
						}
					}
				}
			}
			
			// If not found, check then parent
			if (found == null) {
				cls = cls.getSuperclass();
			}
		}
		
		if (found == null) {
			throw new NoSuchMethodError(describeMethod(className, selector, parameters));
		}
		
		found.setAccessible(true);
		return found;
	}
	
	
	/**
	 * Call a selector after a delay
	 * @param obj
	 * @param selector
	 * @param object
	 * @param delay
	 */
	public static void performSelectorAfterDelay(Object obj, String selector, Object object, double delay) {
		
		// The method is resolved from the argument's runtime class. A null argument accepts a
		// zero-parameter method or any one-parameter method.
		Class cls = object == null ? null : object.getClass();
		Method m = method(obj.getClass(), selector, cls, false);
		
		Invocation invocation = new Invocation(obj, m, object);
		Handler queue = Dispatch.currentQueue();
		
		synchronized (invocations) {
			invocations.add(invocation);
			// The delay is in seconds and is truncated to milliseconds: 0.25 gives 250, and 0.0005
			// gives 0. The invocation is added before posting so the runnable's own removal finds
			// it.
			queue.postDelayed(invocation.runnable, (int)(1000 * delay));
		}
	}
	
	
	/**
	 * Call a selector on the main thread
	 * @param obj
	 * @param selector
	 * @param object
	 */
	public static void performSelectorOnMainThread(Object obj, String selector, Object object) {
		
		Class cls = object == null ? null : object.getClass();
		Method m = method(obj.getClass(), selector, cls, false);
		
		Invocation invocation = new Invocation(obj, m, object);
		Handler queue = Dispatch.mainQueue();
		
		synchronized (invocations) {
			invocations.add(invocation);
			queue.post(invocation.runnable);
		}
	}
	

	
	/**
	 * Support classes
	 */
	
	static class Invocation {
		public final Object target;
		public final Method selector;
		public final Object object;
		public final Runnable runnable;
		
		Invocation(Object target, Method selector, Object object) {
			
			this.target = target;
			this.selector = selector;
			this.object = object;
			
			this.runnable = new Runnable() {
				public void run() {
					try {
						// Resolution through method(..., boolean) yields only zero- or
						// one-parameter methods. Any others would run nothing.
						int length = selector.getParameterTypes().length;
						
						if (length == 0) {
							Dispatch.invokeMethod(selector, target);
						} else if (length == 1) {
							Dispatch.invokeMethod(selector, target, object);
						}
					}
					finally {
						// Removal happens in finally, so a method that throws still leaves the
						// pending list.
						synchronized (invocations) {
							Dispatch.invocations.remove(Invocation.this);
						}
					}
				}
			};
		}
	};
}
