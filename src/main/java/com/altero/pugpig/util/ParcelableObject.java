package com.altero.pugpig.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * An object which can be put into a Parcel. Only a key is written to the Parcel; the object itself is kept
 * in a static hash map, so it can only be read back within the same process.
 * Reading it from the Parcel removes it from the hash map.
 */
public class ParcelableObject implements Parcelable {

    /**
     * The hash map of parcelled objects.
     */
    private final static HashMap<Long, Object> hashMap;

    /**
     * The hash map's key.
     */
    private static long hashKey;

    /**
     * Creates ParcelableObjects from a Parcel.
     */
    public final static Parcelable.Creator<ParcelableObject> CREATOR = new Parcelable.Creator<ParcelableObject>() {

        public ParcelableObject createFromParcel(Parcel parcel) {

            return new ParcelableObject(parcel);
        }

        public ParcelableObject[] newArray(int size) {

            return new ParcelableObject[size];
        }
    };

    private Object object;

    /**
     * Class init.
     */
    static {

        hashMap = new HashMap(3);
        hashKey = 0;
    }

    /**
     * Creates the object from a Parcel.
     *
     * @param parcel A Parcel.
     */
    private ParcelableObject(Parcel parcel) {

        readFromParcel(parcel);
    }

    /**
     * Creates a Parcelable type.
     *
     * @param object The object to be parcelled.
     */
    public ParcelableObject(Object object) {

        this.object = object;
    }

    /**
     * Gets this object's value from the hashMap.
     *
     * @param parcel A Parcel.
     */
    private void get(Parcel parcel) {

        synchronized (hashMap) {
            long key = parcel.readLong();
            // remove means each written key can be read only once. Reading the same parcel again
            // gives a null object.
            object = hashMap.remove(key);
        }
    }

    /**
     * Puts this object's value into the hashMap.
     *
     * @param parcel A Parcel.
     */
    private void put(Parcel parcel) {

        synchronized (hashMap) {

            // Every write takes a new key, so writing the same object twice stores two entries. An
            // entry whose parcel is never read stays in the map.
            parcel.writeLong(hashKey);
            hashMap.put(hashKey, object);
            hashKey++;
        }
    }

    /**
     * Reads this object's value from a Parcel.
     *
     * @param parcel A Parcel.
     */
    private void readFromParcel(Parcel parcel) {

        get(parcel);
    }

    public int describeContents() {

        return 0;
    }

    /**
     * Returns the parcelled object.
     *
     * @return The parcelled object.
     */
    public Object object() {

        return object;
    }

    public void writeToParcel(Parcel parcel, int flags) {

        put(parcel);
    }
}
