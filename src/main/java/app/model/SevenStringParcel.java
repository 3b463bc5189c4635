/*
 * Holds seven strings and writes them into an Android Parcel as one object, with field ids 1 to 7
 * following the constructor's parameter order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import parcel.BaseParcelable;

public final class SevenStringParcel extends BaseParcelable {

    /**
     * ParcelCreator receives 22 here, a number that no other parcel class in this package passes.
     */
    public static final Parcelable.Creator<SevenStringParcel> CREATOR = new ParcelCreator(22);
    public final String textOne;
    public final String textTwo;
    public final String textThree;
    public final String textFour;
    public final String textFive;
    public final String textSix;
    public final String textSeven;

    public SevenStringParcel(
            String textOne,
            String textTwo,
            String textThree,
            String textFour,
            String textFive,
            String textSix,
            String textSeven) {
        // Arguments are stored as given, including null, and are written later exactly as held.
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
        this.textFive = textFive;
        this.textSix = textSix;
        this.textSeven = textSeven;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // start marks where the object began; finishObject must receive it after the seventh field
        // so that the object is closed around all seven writes.
        int start = ParcelWriter.beginObject(dest, ParcelCreator.OBJECT_HEADER);
        ParcelWriter.writeString(dest, 1, this.textOne);
        ParcelWriter.writeString(dest, 2, this.textTwo);
        ParcelWriter.writeString(dest, 3, this.textThree);
        ParcelWriter.writeString(dest, 4, this.textFour);
        ParcelWriter.writeString(dest, 5, this.textFive);
        ParcelWriter.writeString(dest, 6, this.textSix);
        ParcelWriter.writeString(dest, 7, this.textSeven);
        ParcelWriter.finishObject(dest, start);
    }
}
