/*
 * Reports whether the device has an active network and of which kind, and calls registered
 * observers back whenever Android broadcasts a connectivity change. Each observer is stored as a
 * target plus a method found by name through Dispatch, in one static list shared by all callers.
 * The first addObserver registers a single broadcast receiver with the application context, and
 * removing the last observer unregisters it. On each broadcast every observer's method is invoked
 * on its target, so observers query isNetworkReachable or networkReachabilityState themselves to
 * learn the new state.
 */
package com.altero.pugpig.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.Dispatch;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class NetworkReachability {
	public enum State {
		Unknown,
		Unreachable,
		Wifi,
		Mobile;
	}
	
	/**
	 * Resolves the method from its selector once, at registration, so broadcasts need no further
	 * lookup.
	 */
	static class Target {
		Method method;
		Object target;
		
		private Target(Object target, String selector) {
			this.target = target;
			method = Dispatch.method(target.getClass(),selector,null,false);
		}
	}
	
	private static BroadcastReceiver networkStateReceiver;
	private static ArrayList<Target> targets = new ArrayList<Target>();
	
	public static void addObserver(Object target,String selector) {
		targets.add(new Target(target,selector));
		
		// Only the first observer registers the receiver; later observers share it.
		if (targets.size() == 1)
			startWatchingReachability();
	}
	
	public static boolean isNetworkReachable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network must be both available and connected to count; no active network gives false.
        return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
    }
	
	public static State networkReachabilityState() {
		ConnectivityManager connectivityManager = (ConnectivityManager) Application.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        
        // Unlike isNetworkReachable, an active network that is not connected still reports Wifi or
        // Mobile; any other network type maps to Unknown.
        if (activeNetwork == null)
        	return State.Unreachable;
        else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) 
            return State.Wifi;
        else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
            return State.Mobile;
        else
        	return State.Unknown;
	}
	
	public static void removeObserver(Object target) {
		// Scans from the end and removes only the first match by identity, the most recent entry,
		// so a target added twice must be removed twice.
		for (int ix=targets.size()-1; ix>=0; ix--) {
			if (targets.get(ix).target == target) {
				targets.remove(ix);
				break;
			}
		}
		
		if (targets.size() == 0)
			stopWatchingReachability();
	}
	
	private static void startWatchingReachability() {
		networkStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Iterates over a copy, so an observer that adds or removes observers from its
				// callback does not disturb this loop.
				@SuppressWarnings("unchecked")
				ArrayList<Target> allTargets = (ArrayList<Target>)targets.clone();
				
				for (Target target : allTargets) {
					Dispatch.invokeMethod(target.method,target.target);
				}
			}
		};
		
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		Application.context().registerReceiver(networkStateReceiver, filter);
	}
	
	private static void stopWatchingReachability() {
		Application.context().unregisterReceiver(networkStateReceiver);
		networkStateReceiver = null;
	}
}
