/*
 * Keeps the single Volley request queue that NitroRequestManager adds to. getRequestQueue returns
 * null until init has run, and each init call replaces the queue with a new one built on
 * NitroHttpStack.
 */
package uk.co.tellelio.kindlefire.identity.nitro.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import unnamed.NitroHttpStack;

public class NitroRequestQueueManager {
  private static RequestQueue requestQueue;

  private NitroRequestQueueManager() {
  }

  public static RequestQueue getRequestQueue() {
    return requestQueue;
  }

  public static void init(Context context) {
    requestQueue = Volley.newRequestQueue(context, "nitro_cache",
        5, 4, new NitroHttpStack());
  }
}
