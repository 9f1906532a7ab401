/*
 * Keeps the newsstand bucket id in a SecurePreferences store named "cloud_services", and can purge
 * a separate "parse_data" store.
 */
package uk.co.tellelio.kindlefire.services;

import android.content.Context;

import uk.co.tellelio.kindlefire.util.SecurePreferences;

public final class CloudServicePrefs {

    private final SecurePreferences prefs;

    public CloudServicePrefs(Context aContext) {
        prefs = new SecurePreferences(aContext, "cloud_services", true);
    }

    @Deprecated
    public static void purgeParseConfig() {
        SecurePreferences.purgePrefStore("parse_data");
    }

    public int getNewsstandBucketId() {
        // -1 means no bucket is stored yet, and CloudServices takes it as the cue to pick one.
        return prefs.getInt("newsstand_bucket_id", -1);
    }

    public void setNewsstandBucketId(int aBucketId) {
        prefs.put("newsstand_bucket_id", aBucketId);
    }
}
