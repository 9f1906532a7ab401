package uk.co.tellelio.kindlefire.ui.components.toolbars;

import android.content.Context;
import android.support.v7.widget.ShareActionProvider;
import android.view.SubMenu;

/**
 * The reader's share action (menu share_menu): the support library's share provider, which also
 * tells the screen each time the share targets are opened, so that the attempt can be tracked.
 */
public class TurnerShareActionProvider extends ShareActionProvider {
    /** What the screen shares; told of each share attempt. */
    public interface ShareIntentContent {
        void getTriggerContent();
    }

    public ShareIntentContent shareIntentContent;

    public TurnerShareActionProvider(Context context) {
        super(context);
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        if (shareIntentContent != null) {
            shareIntentContent.getTriggerContent();
        }
        super.onPrepareSubMenu(subMenu);
    }
}
