package uk.co.tellelio.kindlefire.environment.profiles;

import uk.co.tellelio.kindlefire.environment.Profile;

/**
 * Endpoint is a fixed IP address and port rather than a host name. A run on a development machine
 * points it at a local feed server with the system property "kindlefire.mockServer" (the server's
 * base URL, ending in "/").
 */
public class MockProfile implements Profile {
    public static final String MOCK_SERVER_PROPERTY = "kindlefire.mockServer";

    @Override
    public String getProfileName() {
        return "Mock";
    }

    @Override
    public String getEditionEndpoint() {
        String mockServer = System.getProperty(MOCK_SERVER_PROPERTY);
        if (mockServer != null) {
            return mockServer + "editions.xml";
        }
        return "http://203.0.113.10:8003/editions.xml";
    }
}
