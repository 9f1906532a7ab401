/*
 * Implements Environment on top of an Android Context: the ad unit ID comes from a string
 * resource, and profile reads and writes go to a ProfileStore created from that same Context.
 */
package uk.co.tellelio.kindlefire.environment;

import android.content.Context;

import javax.inject.Inject;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.environment.profiles.ProfileType;

import unnamed.ProfileStore;

public class EnvironmentImpl implements Environment {

    private final Context context;
    private final ProfileStore profileStore;

    @Inject
    public EnvironmentImpl(Context context) {
        this.context = context;
        // Each instance builds its own ProfileStore, so separate EnvironmentImpl objects never
        // share one.
        this.profileStore = new ProfileStore(context);
    }

    @Override
    public String editionEndpointName() {
        return null;
    }

    @Override
    public String editionEndpointUrl() {
        return null;
    }

    @Override
    public String getAdUnitId() {
        return context.getString(R.string.default_ad_unit_id);
    }

    @Override
    public Profile getProfile() {
        return profileStore.loadProfile();
    }

    @Override
    public void setProfile(ProfileType profile) {
        profileStore.saveProfile(context, profile);
    }
}
