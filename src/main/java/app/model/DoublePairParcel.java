/*
 * Writes two doubles into an Android Parcel as fields 1 and 2 of one object, framed by
 * ParcelWriter.beginObject and finishObject.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import parcel.BaseParcelable;

public final class DoublePairParcel extends BaseParcelable {

    public static final Parcelable.Creator<DoublePairParcel> CREATOR = new ParcelCreator(21);
    public final double firstValue;
    public final double secondValue;

    public DoublePairParcel(double firstValue, double secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginObject(dest, ParcelCreator.OBJECT_HEADER);
        // The width argument 8 matches the eight bytes of the double written next, just as
        // IntStringsParcel passes 4 before an int.
        ParcelWriter.writeHeader(dest, 1, 8);
        dest.writeDouble(this.firstValue);
        ParcelWriter.writeHeader(dest, 2, 8);
        dest.writeDouble(this.secondValue);
        ParcelWriter.finishObject(dest, start);
    }
}
