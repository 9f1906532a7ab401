/*
 * Has no fields, so its type alone is the signal to a receiver.
 */
package uk.co.tellelio.kindlefire.rxbus;

public class NotEnoughStorageEvent {
}
