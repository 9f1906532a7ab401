/*
 * Carries the lifecycle logic behind StandardViewController, turning Android activity callbacks
 * into view-controller events and app-wide notifications. Static fields keep state across all
 * activities: a started-activity count, the foreground activity, whether the app is active or
 * backgrounded, and whether a presentation is pending. presentViewController packs a
 * ViewLauncher's init method, arguments and runnables into intent extras. onCreate in the new
 * activity unpacks them, calls the init method and the onInit runnable, then sets up the content
 * view. onPreStart fires viewDidLoad, the onLoad runnable and the appear events on the next layout
 * pass.
 */
package com.altero.pugpig.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.altero.pugpig.ui.Size;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.RunnableWith;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ViewControllerHelper {
	/**
	 * Static and set on the first onCreate in the process, so the did-finish-launching
	 * notification and delegate call fire once.
	 */
	private static boolean		finishedLaunching	= false;
	/**
	 * True between the did-become-active and will-resign-active events; it keeps either one from
	 * repeating.
	 */
	private static boolean		isActive			= false;
	/**
	 * Raised after each framework onStart and lowered before each onStop; zero means no
	 * helper-backed activity is started, which drives the background and resign-active events.
	 */
	private static int			activityCount		= 0;
	/**
	 * The resumed activity, cleared in onPause; if it is still null 100 ms after a pause, no other
	 * activity has resumed and the app resigns active.
	 */
	private static Activity		foregroundActivity	= null;
	/**
	 * Set when a controller is presented and cleared on the next first layout of any helper's
	 * view; while it is set, touches are swallowed.
	 */
	private static boolean		isPresenting		= false;
	private static boolean		appDidEnterBackground = false;
	
	private Activity			activity;
	private int					layoutResID;
	/**
	 * True from onCreate until the first layout pass after it, so viewDidLoad and the onLoad
	 * runnable run once per creation and not on every restart.
	 */
	private boolean				wasCreated			= false;
	
	private ViewGroup			view;
	
	/**
	 * The pending SizeChecker for the rotation in progress, kept so a later configuration change
	 * can cancel it.
	 */
	private Runnable						sizeRunnable	= null;
	/**
	 * The orientation before the rotation in progress; it is passed to
	 * didRotateFromInterfaceOrientation and then replaced.
	 */
	private int								currentOrientation;
	/**
	 * Non-null while a launchIntent result is awaited, and blocks further launches.
	 */
	private ViewController.IntentCompletionHandler	intentCompletionHandler	= null;
	/**
	 * Raised before each launch, so the first request code is 9001 and results carrying older
	 * codes are ignored.
	 */
	private int								intentRequestCode	= 9000;
	
	//	Construction
	ViewControllerHelper(Activity owner) {
		super();
		
		activity = owner;
	}
	
	ViewControllerHelper(Activity owner, int resID) {
		super();
		
		activity = owner;
		layoutResID = resID;
	}
	
	/**
	 * Acts only when the app was active and no activity has resumed since; it is called after the
	 * pause delay or when the last started activity stops.
	 */
	private void	checkForegroundActivityState() {
		if (isActive && foregroundActivity == null) {
			NotificationCenter.postNotification(Application.WillResignActiveNotification, null);
			Application.delegate.willResignActive();
			
			isActive = false;
		}
	}
	
	/**
	 * Wraps obj with ParcelableIntentExtra's Object constructor, found by reflection; if any
	 * reflective step fails it returns null, and presentViewController stores that null as the
	 * extra.
	 */
	private Parcelable getParcelable(Object obj) {
		Parcelable parcelable = null;
		
		try {
			Class<?> parcelClass = Class.forName("com.altero.pugpig.app.ParcelableIntentExtra");
			Constructor<?> constructor = parcelClass.getConstructor(Object.class);
			parcelable = (Parcelable) constructor.newInstance(obj);
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (InstantiationException e) {
		}
		
		return parcelable;
	}
	
	void	dismissViewController() {
		activity.finish();
	}
	
	boolean dispatchTouchEvent(MotionEvent ev) {
		return isPresenting;
	}
	
	Context	getContext() {
		return activity;		
	}
	
	/**
	 * Allows one launch at a time and returns false without launching while a handler is pending.
	 * The request code is raised first, for example from 9000 to 9001. If sending throws, the
	 * handler is cleared again, so a failed launch does not block later ones.
	 */
	boolean launchIntent(IntentSender intent, ViewController.IntentCompletionHandler completionHandler) {
		boolean	success = false;
		
		if (intentCompletionHandler == null) {
			intentCompletionHandler = completionHandler;
			intentRequestCode++;
			try {
				activity.startIntentSenderForResult(intent, intentRequestCode, new Intent(), 0, 0, 0);
				success = true;
			} catch (IntentSender.SendIntentException e) {
				intentCompletionHandler = null;
			}
		}
		
		return success;
	}
	
	/**
	 * A result with any other request code, or one that arrives when no handler is pending, is
	 * ignored.
	 */
	void	onActivityResult(int requestCode, int resultCode, Intent data) {
		// The handler is cleared before it runs, so a new launch can start.
		if (intentCompletionHandler != null && requestCode == intentRequestCode) {
			ViewController.IntentCompletionHandler	handler = intentCompletionHandler;
			intentCompletionHandler = null;
			handler.run(resultCode, data);
		}
	}
	
	/**
	 * Cancels polling left from an earlier rotation and tells the controller a rotation is coming.
	 * It then polls the view every 25 ms until its width or height differs from the size recorded
	 * now, and only then reports the rotation.
	 */
	void	onConfigurationChanged(Configuration newConfig) {
		final int	newOrientation = newConfig.orientation;
		
		if (sizeRunnable != null) {
			if (view().getHandler() != null) {
				view().getHandler().removeCallbacks(sizeRunnable);
			}
			sizeRunnable = null;
		}
		((ViewController) activity).willRotateToInterfaceOrientation(newOrientation);

		//	Polls until the view has been resized, then reports the rotation
		class SizeChecker implements Runnable {
			Size	currentSize;
			
			public SizeChecker(Size initialSize) {
				currentSize = initialSize;
			}
			
			@Override
			public void run() {
				Size	newSize = new Size(view.getWidth(), view.getHeight());
				
				// For example, an 800x1280 view that still reads 800x1280 schedules another check;
				// once it reads 1280x800 the rotation is reported.
				if (newSize.equals(currentSize)) {
					// Each retry stores itself in sizeRunnable, so a later configuration change
					// can cancel it.
					sizeRunnable = new SizeChecker(currentSize);
					view().postDelayed(sizeRunnable, 25);
				} else {
					((ViewController) activity).didRotateFromInterfaceOrientation(currentOrientation);
					// Updated only after the report, so didRotate receives the orientation from
					// before the change.
					currentOrientation = newOrientation;
				}
			}
		}
		
		sizeRunnable = new SizeChecker(new Size(view.getWidth(), view.getHeight()));
		
		// The first check is posted rather than run at once, so it happens after the current
		// message finishes.
		view.post(sizeRunnable);
	}
	
	/**
	 * The application is initialised, and this controller becomes top if there is none, before
	 * init runs; the launch notification is posted before the content view is set up.
	 */
	void	onCreate(Bundle savedInstanceState) {
		Application.initialiseFromActivity(activity);
		
		currentOrientation = activity.getResources().getConfiguration().orientation;
		
		if (Application.topViewController == null) {
			Application.topViewController = (ViewController) activity;
		}
		
		Intent	intent = activity.getIntent();

		// Both extras must be present. If the wrapped method is null the activity finishes at
		// once, and an activity started without the extras gets the plain init().
		if (intent.hasExtra("initMethod") && intent.hasExtra("initArguments")) {
			Method	initMethod = (Method) ((ParcelableIntentExtra) intent.getParcelableExtra("initMethod")).object();
			Object[]	args = (Object[]) ((ParcelableIntentExtra) intent.getParcelableExtra("initArguments")).object();
			
			if (initMethod == null) {
				activity.finish();
			} else if (args == null) {
				Dispatch.invokeMethod(initMethod, activity);
			} else {
				Dispatch.invokeMethod(initMethod, activity, args);
			}
		} else {
			((ViewController) activity).init();			
		}
		
		if (intent.hasExtra("onInitRunnable")) {
			RunnableWith			onInitRunnable;

			onInitRunnable = (RunnableWith) ((ParcelableIntentExtra) intent.getParcelableExtra("onInitRunnable")).object();
			if (onInitRunnable != null) {
				onInitRunnable.run(activity);
			}
		}
		if (finishedLaunching == false) {
			finishedLaunching = true;
			
			NotificationCenter.postNotification(Application.DidFinishLaunchingNotification, null);
			Application.delegate.didFinishLaunching();
		}
		
		// With a layout id, the view is the framework content frame holding the inflated layout.
		// Otherwise an existing content frame with children is reused, or a full-size FrameLayout
		// becomes the content view.
		if (layoutResID != 0) {
			activity.setContentView(layoutResID);
			view = (ViewGroup) activity.findViewById(android.R.id.content);
		} else {
			//	Trying to findViewById tells us there is no existing view
			view = (ViewGroup) activity.findViewById(android.R.id.content);
			if (view == null || view.getChildCount() == 0) {
				view = new FrameLayout(getContext());
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				
				activity.setContentView(view);			
			}
		}
		wasCreated = true;
	}
	
	/**
	 * The top controller is cleared only if it is this activity, so a newer top set by another
	 * resume is kept. The class name pushed by presentViewController is popped here.
	 */
	void	onDestroy() {
		((ViewController) activity).viewDidUnload();
		
		if (Application.topViewController == activity) {
			Application.topViewController = null;
		}
		
		if (activityCount == 0) {
			NotificationCenter.postNotification(Application.WillTerminateNotification, null);
		}
		
		ParcelableIntentExtra.popIntent(activity.getClass().getCanonicalName());
	}
	
	void onLowMemory() {
		((ViewController) activity).didReceiveMemoryWarning();
	}
	
	/**
	 * The 100 ms delay lets the next activity resume and claim foregroundActivity, so moving
	 * between two activities does not post resign-active.
	 */
	void	onPause() {
		if (foregroundActivity == activity) {
			foregroundActivity = null;
		}
		
		Dispatch.mainQueue().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkForegroundActivityState();
			}
		}, 100);
		
	}
	
	void	onPostStart() {
		activityCount++;
	}
	
	/**
	 * Runs after the framework stop. At a count of zero the app counts as backgrounded, and the
	 * flag makes the next onPreStart post will-enter-foreground.
	 */
	void	onPostStop() {
		((ViewController) activity).viewDidDisappear();
		
		if (activityCount == 0) {
			appDidEnterBackground = true;
			NotificationCenter.postNotification(Application.DidEnterBackgroundNotification, null);
			Application.delegate.didEnterBackground();
		}
	}
	
	/**
	 * Registers a one-shot global layout listener, so the view events fire only after the view has
	 * been laid out following this start.
	 */
	void	onPreStart() {
		if (appDidEnterBackground) {
			appDidEnterBackground = false;
			NotificationCenter.postNotification(Application.WillEnterForegroundNotification, null);
			Application.delegate.willEnterForeground();
		}

		final Activity	currentActivity = activity;
		
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override public void	onGlobalLayout() {
				// Removed first, so the listener handles a single layout pass even if the
				// callbacks below trigger another.
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				if (wasCreated) {
					((ViewController) activity).viewDidLoad();

					if (view.getChildCount() == 1) {
						view.getChildAt(0).invalidate();
					}
					
					Intent	intent = activity.getIntent();
					
					if (intent.hasExtra("onLoadRunnable")) {
						RunnableWith			onLoadRunnable;
						
						onLoadRunnable = (RunnableWith) ((ParcelableIntentExtra) intent.getParcelableExtra("onLoadRunnable")).object();
						if (onLoadRunnable != null) {
							onLoadRunnable.run(currentActivity);
						}
					}
				}
				((ViewController) activity).viewWillAppear();
				((ViewController) activity).viewDidAppear();

				// Clearing isPresenting ends the touch blocking started in the presenting
				// activity. Clearing wasCreated stops a later restart from repeating viewDidLoad.
				isPresenting = false;
				wasCreated = false;
			}
		});
		
		// Forces a layout pass if none is pending, so the listener is reached even when nothing
		// else changes.
		if (!view.isLayoutRequested()) {
			view.requestLayout();
		}
	}
	
	/**
	 * When this stop leaves no activity started, resign-active is checked at once rather than
	 * after the pause delay.
	 */
	void	onPreStop() {
		activityCount--;
		if (activityCount == 0) {
			checkForegroundActivityState();
		}
		
		((ViewController) activity).viewWillDisappear();
	}
	
	void	onRestart() {
	}
	
	/**
	 * The first activity to resume after foregroundActivity was cleared becomes the top
	 * controller; didBecomeActive fires only on the change from inactive.
	 */
	void	onResume() {
		if (foregroundActivity == null) {
			foregroundActivity = activity;
			
			Application.topViewController =(ViewController) activity; 
		}
		
		if (isActive == false) {
			NotificationCenter.postNotification(Application.DidBecomeActiveNotification, null);
			Application.delegate.didBecomeActive();
			
			isActive = true;
		}
	}
	
	/**
	 * Marks a presentation pending, packs the launcher's method, arguments and runnables as
	 * wrapped extras, and records the target class name before starting the activity; the new
	 * activity's onDestroy pops that name.
	 */
	void	presentViewController(ViewLauncher launcher) {
		isPresenting = true;
		
		Intent	intent = new Intent(activity, launcher.cls);
		
		intent.putExtra("initMethod", getParcelable(launcher.method));
		intent.putExtra("initArguments", getParcelable(launcher.args));
		
		intent.putExtra("onInitRunnable", getParcelable(launcher.onInitRunnable));
		intent.putExtra("onLoadRunnable", getParcelable(launcher.onLoadRunnable));
		
		ParcelableIntentExtra.pushIntent(launcher.cls.getCanonicalName());
		
		activity.startActivity(intent);
	}
	
	ViewGroup view() {
		return view;
	}
}
