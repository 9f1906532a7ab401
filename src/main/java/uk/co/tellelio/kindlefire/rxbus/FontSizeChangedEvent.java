package uk.co.tellelio.kindlefire.rxbus;

/**
 * Used to send messages notifying subscribers of changes to user font size settings.
 */
public class FontSizeChangedEvent {
}
