// Stand-in for Firebase Realtime Database: a path in the in-memory database; a write completes at once.
package com.google.firebase.database;

import java.util.concurrent.atomic.AtomicLong;

public class DatabaseReference {

    public interface CompletionListener {
        /** @param error null when the write succeeded */
        void onComplete(DatabaseError error, DatabaseReference reference);
    }

    private static final AtomicLong pushCount = new AtomicLong();
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** A new child with a unique key that sorts by creation. */
    public DatabaseReference push() {
        String key = String.format("%013d-%06d", System.currentTimeMillis(), pushCount.incrementAndGet());
        return new DatabaseReference(database, path + "/" + key);
    }

    public void setValue(Object value, CompletionListener listener) {
        if (value == null) {
            database.values.remove(path);
        } else {
            database.values.put(path, value);
        }
        if (listener != null) {
            listener.onComplete(null, this);
        }
    }
}
