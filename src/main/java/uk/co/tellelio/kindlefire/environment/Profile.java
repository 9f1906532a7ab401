/*
 * Contract for a named profile and the URL of its edition list.
 */
package uk.co.tellelio.kindlefire.environment;

public interface Profile {
    public String getProfileName();
    public String getEditionEndpoint();
}
