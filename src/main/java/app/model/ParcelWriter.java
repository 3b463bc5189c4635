/*
 * Writers for the layout that ParcelCreator reads. beginObject and finishObject bracket a body
 * whose length is filled in afterwards, and writeString wraps one string that way.
 */
package app.model;

import android.os.Parcel;

/**
 * Writes tagged fields: each starts with an int whose low 16 bits are the field id and high 16 bits
 * the size in bytes; 0xFFFF as the size means an int with the real size follows.
 */
public abstract class ParcelWriter {
    // Writes the object header with a length to fill in; returns where the body starts
    public static int beginObject(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        // A size of 0xFFFF or more would not fit beside the marker, so, for example, 70000 takes
        // the long form.
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
            return;
        }
        // Example: id 3 with size 8 gives 0x00080003.
        parcel.writeInt(size << 16 | id);
    }

    // Writes nothing for null, so the reader leaves that field null
    public static void writeString(Parcel parcel, int id, String value) {
        if (value == null) {
            return;
        }
        int start = beginObject(parcel, id);
        parcel.writeString(value);
        finishObject(parcel, start);
    }

    // Fills in the length left open before start
    public static void finishObject(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is the zero placeholder that beginObject wrote, so the length counts only the
        // body.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
