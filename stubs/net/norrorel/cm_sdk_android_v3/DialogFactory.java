// Stand-in for the consent SDK's DialogFactory (net.norrorel.cm_sdk_android_v3): makes the dialog the consent layer shows in.
package net.norrorel.cm_sdk_android_v3;

import android.app.Activity;
import android.app.Dialog;

public interface DialogFactory {
    Dialog createDialog(Activity activity);
}
