/*
 * Fixed profile pairing the display name "AWS UAT External" with a constant edition-list XML URL;
 * ProfileType holds one shared instance.
 */
package uk.co.tellelio.kindlefire.environment.profiles;

import uk.co.tellelio.kindlefire.environment.Profile;

public class AwsUatExternalProfile implements Profile {
    @Override
    public String getProfileName() {
        return "AWS UAT External";
    }

    @Override
    public String getEditionEndpoint() {
        return "http://editions-sit.preprod.example/editions.xml";
    }
}
