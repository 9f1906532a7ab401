/*
 * Fixed profile pairing the display name "AWS UAT Internal" with a constant internal edition-list
 * XML URL; ProfileType holds one shared instance.
 */
package uk.co.tellelio.kindlefire.environment.profiles;

import uk.co.tellelio.kindlefire.environment.Profile;

public class AwsUatInternalProfile implements Profile {
    @Override
    public String getProfileName() {
        return "AWS UAT Internal";
    }

    @Override
    public String getEditionEndpoint() {
        return "http://editions-sit.preprod.example/editions-internal.xml";
    }
}
