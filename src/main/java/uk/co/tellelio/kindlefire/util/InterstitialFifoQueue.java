/*
 * Holds a bounded list of loaded interstitial ad views, newest at the head. put adds at the front
 * and drops from the tail once capacity is reached. getAd scans from the tail for the oldest view
 * not attached to a parent. getAll hands over and empties the list, and shouldTryAndFetchNewAds
 * decides from the count of tagged views whether more ads should be loaded.
 */
package uk.co.tellelio.kindlefire.util;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Iterator;
import java.util.LinkedList;

public class InterstitialFifoQueue {

    /**
     * Maximum number of views kept. The no-argument constructor leaves it at 0.
     */
    private int capacity;
    private LinkedList<PublisherAdView> ads = new LinkedList<PublisherAdView>();

    public InterstitialFifoQueue() {
    }

    public InterstitialFifoQueue(int capacity) {
        if (capacity >= 0) {
            this.capacity = capacity;
        } else {
            // A negative capacity throws InstantiationError, which is an Error rather than an
            // exception.
            throw new InstantiationError();
        }
    }

    public void clearList() {
        ads.clear();
    }

    public PublisherAdView getAd() {
        try {
            // from the oldest backwards, return the first ad that has no parent
            for (int i = ads.size() - 1; i >= 0; i--) {
                // A view with a parent is already in a layout, so it is skipped. Any exception
                // during the scan makes the method return null.
                if (ads.get(i).getParent() == null) {
                    return ads.get(i);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public Object[] getAll() {
        // Index 0 is the newest ad, because put adds at the head.
        Object[] adsNewestFirst = new Object[ads.size()];
        for (int i = 0; i < adsNewestFirst.length; i++) {
            adsNewestFirst[i] = ads.get(i);
        }
        ads.clear();
        return adsNewestFirst;
    }

    public boolean isEmpty() {
        return ads.isEmpty();
    }

    public void put(PublisherAdView ad) {
        // Trims to capacity minus one before adding, so the size ends at most at capacity. With
        // capacity 3 and three ads, the oldest is dropped and the new one added, leaving three.
        // With capacity 0, the list is emptied and only the new ad remains.
        while (this.size() > capacity - 1 && !ads.isEmpty()) {
            this.removeLast();
        }
        ads.addFirst(ad);
        String queuedAdIds = "";
        Iterator<PublisherAdView> iterator = ads.iterator();
        while (iterator.hasNext()) {
            // Logs a fixed slice of each view's toString as a short label.
            queuedAdIds += iterator.next().toString().substring(55, 63) + " ";
        }
        TurnerLog.getLogger(InterstitialFifoQueue.class).d("#fifo list is " + queuedAdIds);

    }

    public PublisherAdView removeLast() {
        PublisherAdView ad = null;
        if (!ads.isEmpty()) {
            ad = ads.getLast();
            TurnerLog.getLogger(InterstitialFifoQueue.class).d("#fifo removing " + ad.toString().substring(55, 63));
            return (ads.removeLast());
        } else {
            return (null);
        }
    }

    public boolean shouldTryAndFetchNewAds() {
        // Fewer than three ads always gives true. Otherwise the result is true when tagged views
        // plus one reach capacity. With capacity 3, two of three tagged gives 3 >= 3, true; one
        // tagged gives 2, false.
        if (ads.size() >= 3) {
            int count = 0;
            for (int i = 0; i < ads.size(); i++) {
                if (ads.get(i).getTag() != null) {
                    count++;
                }
            }
            if (count + 1 >= capacity) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int size() {
        return ads.size();
    }

}
