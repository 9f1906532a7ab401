package unnamed;

import uk.co.tellelio.kindlefire.environment.Profile;

/**
 * Display name and feed URL for ProfileType.AWS_DEV2_EXTERNAL; the enum holds the only instance.
 */
public class Dev2ExternalProfile implements Profile {
    @Override
    public String getProfileName() {
        return "AWS Dev2 External";
    }

    @Override
    public String getEditionEndpoint() {
        return "http://editions-dev2.preprod.example/editions.xml";
    }
}
