/*
 * Fixed profile pairing the display name "Live Internal" with a constant internal edition-list XML
 * URL; ProfileType holds one shared instance.
 */
package uk.co.tellelio.kindlefire.environment.profiles;

import uk.co.tellelio.kindlefire.environment.Profile;

public class LiveInternalProfile implements Profile {
    @Override
    public String getProfileName() {
        return "Live Internal";
    }

    @Override
    public String getEditionEndpoint() {
        return "http://editions.live.example/editions-internal.xml";
    }
}
