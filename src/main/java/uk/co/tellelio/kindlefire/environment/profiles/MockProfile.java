package uk.co.tellelio.kindlefire.environment.profiles;

import uk.co.tellelio.kindlefire.environment.Profile;

/**
 * Endpoint is a fixed IP address and port rather than a host name.
 */
public class MockProfile implements Profile {
    @Override
    public String getProfileName() {
        return "Mock";
    }

    @Override
    public String getEditionEndpoint() {
        return "http://203.0.113.10:8003/editions.xml";
    }
}
