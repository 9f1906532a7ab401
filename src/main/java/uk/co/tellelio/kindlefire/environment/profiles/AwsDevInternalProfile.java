/*
 * Fixed profile pairing the display name "AWS Dev Internal" with a constant internal edition-list
 * XML URL; ProfileType holds one shared instance.
 */
package uk.co.tellelio.kindlefire.environment.profiles;

import uk.co.tellelio.kindlefire.environment.Profile;

public class AwsDevInternalProfile implements Profile {
    @Override
    public String getProfileName() {
        return "AWS Dev Internal";
    }

    @Override
    public String getEditionEndpoint() {
        return "http://editions-dev.preprod.example/editions-internal.xml";
    }
}
