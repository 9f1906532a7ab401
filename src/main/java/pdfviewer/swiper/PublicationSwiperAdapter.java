/*
 * Maps each swiper position to a view. The dual or single page contents are picked anew on every
 * call, from the settings and the context, so the item count, view types and ids all follow the
 * mode in force. Page positions get a PdfPageView bound to the position's page slots, and
 * interstitial positions get a FrameLayout into which the provider's view is moved at bind time.
 * updateData and updateSettings swap the inputs and ask the RecyclerView to rebind everything.
 */
package pdfviewer.swiper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import pdfviewer.swiper.content.IllegalSwiperIndexException;
import pdfviewer.swiper.content.PublicationSwiperContents;
import pdfviewer.swiper.content.PublicationSwiperContentsDualPageMode;
import pdfviewer.swiper.content.PublicationSwiperContentsSinglePageMode;
import pdfviewer.swiper.content.SwiperViewType;
import pdfviewer.view.PdfViewerSettings;
import pdfviewer.view.adapter.BasePdfPageView;
import pdfviewer.view.adapter.PdfPageView;

/**
 * Gives the swiper a page view for each position of the current mode's contents, or a frame
 * holding the interstitial view.
 */
public class PublicationSwiperAdapter extends RecyclerView.Adapter<PublicationSwiperAdapter.SwiperViewHolder> {
    static class SwiperViewHolder extends RecyclerView.ViewHolder {
        SwiperViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final BasePdfPageView.PdfPageListener pdfPageListener;
    private final Context context;
    private PublicationSwiperContentsSinglePageMode singlePageContents;
    private PublicationSwiperContentsDualPageMode dualPageContents;
    private PdfViewerSettings settings;

    public PublicationSwiperAdapter(PublicationSwiperContentsSinglePageMode singlePageContents,
                                    PublicationSwiperContentsDualPageMode dualPageContents,
                                    PdfViewerSettings settings,
                                    BasePdfPageView.PdfPageListener pdfPageListener,
                                    Context context) {
        this.singlePageContents = singlePageContents;
        this.dualPageContents = dualPageContents;
        this.settings = settings;
        this.pdfPageListener = pdfPageListener;
        this.context = context;
    }

    public void updateData(PublicationSwiperContentsSinglePageMode singlePageContents,
                           PublicationSwiperContentsDualPageMode dualPageContents) {
        this.singlePageContents = singlePageContents;
        this.dualPageContents = dualPageContents;
        notifyDataSetChanged();
    }

    public void updateSettings(PdfViewerSettings settings) {
        this.settings = settings;
        notifyDataSetChanged();
    }

    /**
     * The mode is evaluated on each call, not stored, so methods called after a mode change
     * already see the other contents.
     */
    private PublicationSwiperContents getContents() {
        return settings.shouldDisplayInDualPageMode(context) ? dualPageContents : singlePageContents;
    }

    @Override
    public int getItemCount() {
        PublicationSwiperContents contents = getContents();
        // Null contents for the current mode give an empty swiper.
        return contents == null ? 0 : contents.getNbOfSwiperElements();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            return getContents().getViewTypeForSwiperPosition(position).ordinal();
        } catch (IllegalSwiperIndexException e) {
            // A position outside the contents falls back to the page view type rather than
            // failing.
            return SwiperViewType.PDF_PAGE.ordinal();
        }
    }

    @Override
    public long getItemId(int position) {
        try {
            // The id is the hash of the element's tag, e.g. "page-4"; positions with equal tags
            // share an id, and a position outside the contents has none.
            return getContents().getViewTagForSwiperPosition(position).hashCode();
        } catch (IllegalSwiperIndexException e) {
            return RecyclerView.NO_ID;
        }
    }

    @NonNull
    @Override
    public SwiperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the SwiperViewType ordinal from getItemViewType, so only interstitial
        // positions get the plain frame.
        View view = viewType == SwiperViewType.INTERSTITIAL.ordinal()
                ? new FrameLayout(context)
                : new PdfPageView(context, pdfPageListener, settings);
        // Each item fills the whole swiper.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new SwiperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SwiperViewHolder holder, int position) {
        PublicationSwiperContents contents = getContents();
        try {
            holder.itemView.setTag(contents.getViewTagForSwiperPosition(position));
            if (holder.itemView instanceof PdfPageView) {
                PdfPageView pageView = (PdfPageView) holder.itemView;
                // Settings are pushed at every bind because a recycled view may have been created
                // under older settings.
                pageView.setSettings(settings);
                pageView.bind(contents.getPageSlotsForSwiperPosition(position));
            } else {
                FrameLayout frame = (FrameLayout) holder.itemView;
                // A recycled frame may still hold the interstitial of the position it showed
                // before.
                frame.removeAllViews();
                View interstitial = contents.getInterstitialViewForSwiperPosition(position);
                if (interstitial != null) {
                    // A view can have only one parent, and addView throws when it already has one,
                    // so the interstitial is first taken out of the group that showed it last.
                    if (interstitial.getParent() instanceof ViewGroup) {
                        ((ViewGroup) interstitial.getParent()).removeView(interstitial);
                    }
                    frame.addView(interstitial, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        } catch (IllegalSwiperIndexException ignored) {
        }
    }
}
