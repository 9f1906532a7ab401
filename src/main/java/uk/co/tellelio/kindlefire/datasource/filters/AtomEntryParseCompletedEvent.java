package uk.co.tellelio.kindlefire.datasource.filters;

/**
 * Simple RxJava event which tells the application
 * that the AtomEntry models have been mapped to
 * their respective cached and transient models.
 */
public class AtomEntryParseCompletedEvent {

}
