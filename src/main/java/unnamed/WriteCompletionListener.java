/*
 * Adapts a Firebase Realtime Database write callback to a static PuzzleEntryUpload handler,
 * carrying along the RxJava subscriber that waits on that write.
 */
package unnamed;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import rx.Subscriber;

import uk.co.tellelio.kindlefire.services.PuzzleEntryUpload;

/**
 * Completion of a puzzle entry's database write: hands the result to the entry's subscriber.
 */
public final class WriteCompletionListener implements DatabaseReference.CompletionListener {
    /**
     * Stored raw, which drops the factory's Subscriber<? super String> bound.
     */
    private final Subscriber subscriber;

    private WriteCompletionListener(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static DatabaseReference.CompletionListener forSubscriber(Subscriber<? super String> subscriber) {
        return new WriteCompletionListener(subscriber);
    }

    @Override
    public void onComplete(DatabaseError error, DatabaseReference reference) {
        // Firebase gives a null error when the write succeeded; success and failure are both
        // forwarded unchanged, so onWriteComplete decides between them.
        PuzzleEntryUpload.onWriteComplete(subscriber, error, reference);
    }
}
