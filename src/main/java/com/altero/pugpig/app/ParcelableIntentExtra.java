package com.altero.pugpig.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

// Primitive types can be passed natively in the intent extra, but more complex reference types
// cannot.
//
// This class provides a mechanism for allowing these complex types to pass through Android's IPC
// mechanisms.
//
// NB. It doesn't serialise the object. It just stores it in a local hash map keyed by intent
// depth, so the objects don't have to be serialisable themselves. Entries belonging to intents
// that have been popped are removed.
public class ParcelableIntentExtra implements Parcelable {
    private ParcelableIntentExtra(Parcel parcel) {
        readFromParcel(parcel);
    }
    public ParcelableIntentExtra(Object object) {
        this.object = object;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }
    public Object object() {
        return object;
    }

    public void writeToParcel(Parcel out, int flags) {
        put(out);
    }

    private static void clearUnusedParcels() {
        // Iterates over a copy of the keys so entries can be removed during the loop.
        for (Object key : hashMap.keySet().toArray(new String[hashMap.size()])) {
            String stringKey = (String)key;
            // Keys look like "depth:seed". For example, "2:17" is removed once the stack shrinks
            // to one entry.
            int keyIntentDepth = Integer.parseInt(stringKey.substring(0, stringKey.indexOf(':')));
            if (keyIntentDepth > intentStack.size()) {
                hashMap.remove(key);
            }
        }
    }

    private void get(Parcel in) {
        synchronized (hashMap) {
            String key = in.readString();
            // Works only within the same process. Yields null if the entry was already cleared.
            object = hashMap.get(key);
        }
    }
    static void popIntent(String intent) {
        // Pops only when the given intent is on top of the stack; otherwise nothing changes.
        if (intentStack.size() > 0 && intentStack.get(intentStack.size() - 1).equals(intent)) {
            intentStack.remove(intentStack.size() - 1);
            clearUnusedParcels();
        }
    }
    static void pushIntent(String intent) {
        intentStack.add(intent);
    }
    private void put(Parcel out) {
        synchronized (hashMap) {
            // The ever-increasing seed gives each write a distinct key, so writing the same
            // instance twice stores two entries.
            String key = Long.toString(intentStack.size()) + ":" + Long.toString(ParcelableIntentExtra.hashSeed);
            out.writeString(key);
            hashMap.put(key, object);
            ParcelableIntentExtra.hashSeed++;
        }
    }

    private void readFromParcel(Parcel in) {
        get(in);
    }

    public static final Parcelable.Creator<ParcelableIntentExtra> CREATOR = new Parcelable.Creator<ParcelableIntentExtra>() {
        public ParcelableIntentExtra createFromParcel(Parcel in) { return new ParcelableIntentExtra(in); }
        public ParcelableIntentExtra[] newArray(int size) { return new ParcelableIntentExtra[size]; }
    };

    private static long hashSeed = 0;

    private static final ArrayList<String> intentStack = new ArrayList<String>(8);
    private static final HashMap<String, Object> hashMap = new HashMap<String, Object>(8);

    private Object object;
}
