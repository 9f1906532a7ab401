/*
 * Fixed profile named "Live External" with a constant edition-list URL; ProfileType.fromString
 * falls back to its LIVE entry when nothing matches.
 */
package uk.co.tellelio.kindlefire.environment.profiles;

import uk.co.tellelio.kindlefire.environment.Profile;

public class LiveProfile implements Profile {
    @Override
    public String getProfileName() {
        return "Live External";
    }

    @Override
    public String getEditionEndpoint() {
        return "http://editions.live.example/editions.xml";
    }
}
