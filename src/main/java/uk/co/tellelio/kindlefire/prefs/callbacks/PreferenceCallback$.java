/*
 * Declares an empty class with no fields or methods.
 */
package uk.co.tellelio.kindlefire.prefs.callbacks;

public class PreferenceCallback$  {
}
