package unnamed;

import uk.co.tellelio.kindlefire.environment.Profile;

/**
 * Display name and feed URL for ProfileType.AWS_DEV3_INTERNAL; the enum holds the only instance.
 */
public class Dev3InternalProfile implements Profile {
    @Override
    public String getProfileName() {
        return "AWS Dev3 Internal";
    }

    @Override
    public String getEditionEndpoint() {
        return "http://editions-dev3.preprod.example/editions-internal.xml";
    }
}
