/*
 * Observable source that writes one PuzzleCompetitionEntry to a new child of
 * PuzzleCompetitionEntries in Firebase each time it is subscribed. The write gets a completion
 * listener from WriteCompletionListener, built with the subscriber. onWriteComplete turns a write
 * result into either one JavaScript confirmation string followed by completion, or onError with
 * the database error's exception.
 */
package uk.co.tellelio.kindlefire.services;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import rx.Observable;
import rx.Subscriber;

import unnamed.WriteCompletionListener;

public final class PuzzleEntryUpload implements Observable.OnSubscribe {

    final PuzzleCompetitionEntry entry;

    PuzzleEntryUpload(PuzzleCompetitionEntry aEntry) {
        this.entry = aEntry;
    }

    public static void onWriteComplete(Subscriber subscriber, DatabaseError databaseError, DatabaseReference databaseReference) {
        PuzzleEntryUpload.handleWriteResult(subscriber, databaseError, databaseReference);
    }

    private static void handleWriteResult(Subscriber subscriber, DatabaseError e, DatabaseReference databaseReference) {
        String msg = e == null ? "javascript: pml.confirmSubmit(true);" : null;
        if (e == null) {
            // Success is not emitted once the subscriber has unsubscribed, but an error is passed
            // on either way.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(msg);
                subscriber.onCompleted();
            }
        } else {
            subscriber.onError(e.toException());
        }
    }

    public void writeEntry(Subscriber<? super String> subscriber) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        // push() makes a new uniquely keyed child, so each subscription writes its own record.
        DatabaseReference ref = db.getReference("PuzzleCompetitionEntries").push();
        ref.setValue(entry, WriteCompletionListener.forSubscriber(subscriber));
    }

    @Override
    public void call(Object object) {
        writeEntry((Subscriber) object);
    }
}
