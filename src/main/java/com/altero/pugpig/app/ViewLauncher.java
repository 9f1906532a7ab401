/*
 * Finds, when it is built, the init method a presented controller will run, and keeps it with the
 * arguments and optional runnables that presentViewController sends to the new activity.
 */
package com.altero.pugpig.app;

import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.RunnableWith;

import java.lang.reflect.Method;

//
//	Utility code
//		Used by ViewController presentation mechanism to allow creation and initialisation of
//		an appropriate ViewController concrete subclass.
//
public class ViewLauncher {
	Class<? extends ViewController> cls;
	Method							method;
	Object[]						args;
	RunnableWith<? extends ViewController>			onInitRunnable;
	RunnableWith<? extends ViewController>			onLoadRunnable;
	
	private ViewLauncher(Class<? extends ViewController> clas, Object[] arguments) {
		super();
		
		cls = clas;
		args = arguments;
		
		onInitRunnable = null;
		onLoadRunnable = null;
		
		method = null;
		
		// Takes the first declared method whose name starts with init, whose parameter count
		// equals the argument count, and whose parameters accept each non-null argument's class; a
		// null argument matches any parameter. For example, ("a", null) matches init(String,
		// Integer) but not init(Integer, String).
		for (Method probe : cls.getDeclaredMethods()) {
			if (probe.getName().startsWith("init")) {
				Class<?>[]	params = probe.getParameterTypes();
				
				if (params.length == arguments.length) {
					boolean		match = true;
					
					for (int i = 0; match && i < arguments.length; i++) {
						if (arguments[i] != null && params[i].isAssignableFrom(arguments[i].getClass()) == false) {
							match = false;
						}
					}
					if (match) {
						method = probe;
						// Made accessible so a private init method can still be invoked when the
						// new activity is created.
						method.setAccessible(true);
						break;
					}
				}
			}
		}
		
		// With no match, creating the launcher fails at once, before any activity starts.
		if (method == null) {
			throw new NoSuchMethodError(Dispatch.describeMethod(cls, "init"));
		}
	}
	
	public static ViewLauncher	launcherForClass(Class<? extends ViewController> clas, Object... arguments) {
		return new ViewLauncher(clas, arguments);
	}
	
	/**
	 * Returns this for chaining; the runnable runs on the new controller after its init method.
	 */
	public ViewLauncher	onInit(RunnableWith<? extends ViewController> runnable) {
		onInitRunnable = runnable;
		return this;
	}
	
	/**
	 * Runs on the new controller right after viewDidLoad, on its first layout pass.
	 */
	public ViewLauncher	onLoad(RunnableWith<? extends ViewController> runnable) {
		onLoadRunnable = runnable;
		return this;
	}
}
