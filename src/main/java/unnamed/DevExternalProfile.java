package unnamed;

import uk.co.tellelio.kindlefire.environment.Profile;

/**
 * Display name and feed URL for ProfileType.AWS_DEV_EXTERNAL; the enum holds the only instance.
 */
public class DevExternalProfile implements Profile {
    @Override
    public String getProfileName() {
        return "AWS Dev External";
    }

    @Override
    public String getEditionEndpoint() {
        return "http://editions-dev.preprod.example/editions.xml";
    }
}
