/*
 * Exposes edition endpoint settings, the ad unit ID and the selected profile, which setProfile
 * changes by ProfileType.
 */
package uk.co.tellelio.kindlefire.environment;

import uk.co.tellelio.kindlefire.environment.profiles.ProfileType;

public interface Environment {

    public String editionEndpointName();
    public String editionEndpointUrl();

    public String getAdUnitId();

    public Profile getProfile();
    public void setProfile(ProfileType profileType);
}
