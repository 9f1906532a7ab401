/*
 * Holds the one NitroRequestManager and, in init, creates both this holder and the shared Volley
 * queue. init must run exactly once before getRequestManager; a second call throws, and an earlier
 * call to getRequestManager throws NullPointerException.
 */
package uk.co.tellelio.kindlefire.identity.nitro;

import android.content.Context;

import uk.co.tellelio.kindlefire.identity.nitro.request.NitroRequestManager;
import uk.co.tellelio.kindlefire.identity.nitro.request.NitroRequestQueueManager;

public class NitroManager {
  private static NitroManager instance;

  private NitroRequestManager requestManager = new NitroRequestManager();

  private NitroManager() { }

  public static NitroRequestManager getRequestManager() {
    return instance.requestManager;
  }

  public static void init(Context context) {
    if (instance != null) {
      throw new RuntimeException("NitroApplication already initialized");
    }

    instance = new NitroManager();
    NitroRequestQueueManager.init(context);
  }
}
