// Stand-in for the consent SDK's DefaultDialogFactory (net.norrorel.cm_sdk_android_v3): a translucent dialog with no title.
package net.norrorel.cm_sdk_android_v3;

import android.app.Activity;
import android.app.Dialog;

public class DefaultDialogFactory implements DialogFactory {
    @Override
    public Dialog createDialog(Activity activity) {
        return new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
    }
}
