/*
 * Writes an int and three strings into an Android Parcel as fields 1 to 4 of one object, bounded
 * by ParcelWriter.beginObject and finishObject.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import parcel.BaseParcelable;

public final class IntStringsParcel extends BaseParcelable {

    public static final Parcelable.Creator<IntStringsParcel> CREATOR = new ParcelCreator(20);
    public final int number;
    public final String textOne;
    public final String textTwo;
    public final String textThree;

    public IntStringsParcel(int number, String textOne, String textTwo, String textThree) {
        this.number = number;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginObject(dest, ParcelCreator.OBJECT_HEADER);
        // Unlike the strings, the int goes out as a bare header, with field id 1 and width 4 for
        // its four bytes, followed by writeInt.
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(this.number);
        ParcelWriter.writeString(dest, 2, this.textOne);
        ParcelWriter.writeString(dest, 3, this.textTwo);
        ParcelWriter.writeString(dest, 4, this.textThree);
        ParcelWriter.finishObject(dest, start);
    }
}
