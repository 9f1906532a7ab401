/*
 * A frame that shows centered loading text until a preloaded ad view is handed to it, then holds
 * that ad at full size. Once it has an ad, it listens for local broadcasts of the
 * interstitial-in-view action. When a broadcast's id extra equals its parent's view id, it records
 * an impression through a debounce timer. The receiver is registered in setAdView and on attach,
 * and unregistered on detach.
 */
package com.zalrovik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReadableMap;
import com.garnotra.GamAdView;
import com.util.DebounceTimer;

public class ZalroVikView extends FrameLayout {

    private GamAdView adView = null;
    private static final String TAG = ZalroVikView.class.getSimpleName();

    private static final String IMPRESSION_INTENT_ID_KEY = "id";
    private static final String IMPRESSION_INTENT_ACTION = "interstitial-in-view";
    private BroadcastReceiver impressionBroadcastReceiver;
    private final DebounceTimer adImpressionDebouncer;

    private String adUnitId;
    private ReadableMap adSize;

    private static final String DEFAULT_LOADING_TEXT = "...";

    private final TextView loadingTextView;

    public ZalroVikView(Context context, String loadingText) {
        super(context);
        this.loadingTextView = new TextView(context);
        this.addLoadingTextView(loadingText);
        adImpressionDebouncer = new DebounceTimer(1);
    }

    public ZalroVikView(Context context) {
        this(context, DEFAULT_LOADING_TEXT);
    }

    public void setAdView(GamAdView ad) {
        // Clears the loading text and any earlier ad before the new one is added.
        removeAllChildrenViews();
        // A view can have only one parent. Detaching the ad first lets it move here from another
        // container, such as an earlier ZalroVikView, without addView throwing.
        removeFromParent(ad);

        this.adView = ad;
        ad.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(ad);

        // Registers again so the receiver uses the current parent id.
        registerImpressionReceiver();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching always drops the receiver, so re-attachment must register it again. It is
        // skipped while no ad is set, since there is nothing to record.
        if (adView != null) {
          registerImpressionReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unregisterImpressionReceiver();
    }

    private void removeAllChildrenViews() {
        if (getChildCount() > 0) {
            this.removeAllViews();
        }
    }

    private void removeFromParent(View view) {
        ViewParent currentParent = view.getParent();

        if (currentParent != null && currentParent instanceof ViewGroup) {
            ((ViewGroup) currentParent).removeView(view);
        }
    }

  /**
   * Returns -1 when the parent is absent or not a View. A broadcast without the id extra also
   * reads as -1, so those two cases compare equal.
   */
  private int getParentViewId() {
    ViewParent parent = getParent();

    if (parent instanceof View) {
      return ((View) parent).getId();
    } else {
      return -1;
    }
  }

    private void registerImpressionReceiver() {
      // Read once here, so a later change of parent takes effect only at the next registration.
      final int parentViewId = getParentViewId();

        // Drops any earlier receiver so this view has at most one registered.
        unregisterImpressionReceiver();

        impressionBroadcastReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            int broadcastedViewId = intent.getIntExtra(IMPRESSION_INTENT_ID_KEY, -1);

            if (broadcastedViewId != parentViewId) {
              Log.d(TAG, "Interstitial identification failed: " + parentViewId + " broadcasted id: " + broadcastedViewId);
              return;
            }

            // Impressions go through adImpressionDebouncer's debounceAction rather than straight
            // to the ad. adView is checked when the action runs, not when the broadcast arrives.
            adImpressionDebouncer.debounceAction(() -> {
              if (adView == null) {
                return;
              }
              adView.registerImpression();
            });
          }
        };

        LocalBroadcastManager.getInstance(getContext())
          .registerReceiver(impressionBroadcastReceiver, new IntentFilter(IMPRESSION_INTENT_ACTION));
    }

    private void unregisterImpressionReceiver() {
        if (impressionBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(impressionBroadcastReceiver);
            // Clearing the field turns a second unregister, such as a detach without a re-attach,
            // into a no-op.
            impressionBroadcastReceiver = null;
        }
    }

    private void addLoadingTextView(String text) {
      FrameLayout.LayoutParams loadingTextViewLayoutParams = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.WRAP_CONTENT,
          FrameLayout.LayoutParams.WRAP_CONTENT
      );

      // Center the loading text view
      loadingTextViewLayoutParams.gravity = Gravity.CENTER;

      // Set the layout parameters
      loadingTextView.setLayoutParams(loadingTextViewLayoutParams);
      loadingTextView.setText(text);
      loadingTextView.setTextColor(Color.BLACK);

      addView(loadingTextView);
    }
}
