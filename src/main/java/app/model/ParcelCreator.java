/*
 * Reads one object in ParcelWriter's tagged layout: an object header whose low 16 bits must equal
 * OBJECT_HEADER, then its body length, then field records until that length is used up. Each
 * record's value goes into a slot by field id. The slots are then passed in order to the
 * constructor that [kind] picks, and [newArray] picks the array type the same way.
 */
package app.model;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back what the parcels' writeToParcel wrote, for kinds 19 FourteenStringParcel,
 * 20 IntStringsParcel, 21 DoublePairParcel and 22 SevenStringParcel.
 */
public final class ParcelCreator implements Parcelable.Creator {
    static final int OBJECT_HEADER = 20293;
    private final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    private static int readSize(Parcel parcel, int header) {
        // When the high 16 bits are all ones, the size is in the next int, which is how
        // ParcelWriter.beginObject always writes it. Otherwise, for example, header 0x00080003
        // gives size 8.
        return (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : header >>> 16;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int header = parcel.readInt();
        // The end is counted from just after the size, so it covers only the body's bytes.
        int end = readSize(parcel, header) + parcel.dataPosition();
        if ((header & 0xFFFF) != OBJECT_HEADER || end > parcel.dataSize()) {
            throw new BadParcelableException("Bad object header 0x" + Integer.toHexString(header));
        }
        // Index is the field id; ids this kind does not know are skipped unread.
        Object[] fields = new Object[(this.kind == 19 ? 14 : this.kind == 22 ? 7 : this.kind == 20 ? 4 : 2) + 1];
        while (parcel.dataPosition() < end) {
            header = parcel.readInt();
            int size = readSize(parcel, header);
            int start = parcel.dataPosition();
            int id = header & 0xFFFF;
            if (id >= 1 && id < fields.length) {
                // Kind 21 reads every field as a double, kind 20 reads only its id 1 as an int,
                // and all other fields are read as strings.
                fields[id] = this.kind == 21 ? (Object) parcel.readDouble()
                        : this.kind == 20 && id == 1 ? (Object) parcel.readInt() : parcel.readString();
            }
            // Jumps to the record's declared end whatever the read consumed, so a skipped or
            // longer value cannot shift the next header.
            parcel.setDataPosition(start + size);
        }
        switch (this.kind) {
            case 19:
                return new FourteenStringParcel((String) fields[1], (String) fields[2], (String) fields[3], (String) fields[4],
                        (String) fields[5], (String) fields[6], (String) fields[7], (String) fields[8], (String) fields[9],
                        (String) fields[10], (String) fields[11], (String) fields[12], (String) fields[13], (String) fields[14]);
            case 20:
                return new IntStringsParcel((Integer) fields[1], (String) fields[2], (String) fields[3], (String) fields[4]);
            case 21:
                return new DoublePairParcel((Double) fields[1], (Double) fields[2]);
            default:
                return new SevenStringParcel((String) fields[1], (String) fields[2], (String) fields[3], (String) fields[4],
                        (String) fields[5], (String) fields[6], (String) fields[7]);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 19:
                return new FourteenStringParcel[size];
            case 20:
                return new IntStringsParcel[size];
            case 21:
                return new DoublePairParcel[size];
            default:
                return new SevenStringParcel[size];
        }
    }
}
