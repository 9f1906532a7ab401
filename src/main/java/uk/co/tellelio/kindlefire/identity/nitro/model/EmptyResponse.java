/*
 * Stands as the response type for calls whose body carries nothing the app reads.
 */
package uk.co.tellelio.kindlefire.identity.nitro.model;

public class EmptyResponse {}
