package uk.co.tellelio.kindlefire.environment.profiles;

import uk.co.tellelio.kindlefire.environment.Profile;

import unnamed.Dev2ExternalProfile;
import unnamed.Dev2InternalProfile;
import unnamed.Dev3ExternalProfile;
import unnamed.Dev3InternalProfile;
import unnamed.DevExternalProfile;

/**
 * Each constant wraps one Profile created when the enum loads. fromString matches the constant
 * name, so renaming a constant changes which strings it accepts.
 */
public enum ProfileType {
    MOCK(new MockProfile()),
    LIVE_INTERNAL(new LiveInternalProfile()),
    AWS_DEV_INTERNAL(new AwsDevInternalProfile()),
    AWS_DEV_EXTERNAL(new DevExternalProfile()),
    AWS_DEV2_EXTERNAL(new Dev2ExternalProfile()),
    AWS_DEV2_INTERNAL(new Dev2InternalProfile()),
    AWS_DEV3_EXTERNAL(new Dev3ExternalProfile()),
    AWS_DEV3_INTERNAL(new Dev3InternalProfile()),
    AWS_UAT_INTERNAL(new AwsUatInternalProfile()),
    AWS_UAT_EXTERNAL(new AwsUatExternalProfile()),
    LIVE(new LiveProfile());

    private Profile profile;

    ProfileType(Profile profile) {
        this.profile = profile;
    }

    /**
     * Returns a developer profile from a supplied string value. The string should match one of the
     * defined strings returned by the toString() method of this enum. If no match can be found,
     * the default Live profile is returned.
     *
     * @param profile the profile to return
     * @return either the specified profile or the Live profile if no match was found
     */
    public static ProfileType fromString(String profile) {
        for (ProfileType profileType : ProfileType.values()) {
            // A null or unknown string never throws: equals() is just false, so the loop falls
            // through to LIVE.
            if (profileType.toString().equals(profile)) {
                return profileType;
            }
        }
        return LIVE;
    }

    public Profile getProfile() {
        return profile;
    }
}
