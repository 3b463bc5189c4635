/*
 * Holds fourteen strings and writes them into an Android Parcel as one object whose field ids run
 * 1 to 14, in the same order as the constructor parameters. beginObject returns a start position,
 * and finishObject needs that position to close the object after the last field.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import parcel.BaseParcelable;

public final class FourteenStringParcel extends BaseParcelable {

    /**
     * ParcelCreator is built with 19 here; the sibling parcel classes pass 20, 21 and 22, so each
     * class has its own number.
     */
    public static final Parcelable.Creator<FourteenStringParcel> CREATOR = new ParcelCreator(19);
    public final String textOne;
    public final String textTwo;
    public final String textThree;
    public final String textFour;
    public final String textFive;
    public final String textSix;
    public final String textSeven;
    public final String textEight;
    public final String textNine;
    public final String textTen;
    public final String textEleven;
    public final String textTwelve;
    public final String textThirteen;
    public final String textFourteen;

    /**
     * Each argument is stored by reference with no checks, so a null string reaches writeToParcel
     * unchanged and is handed to ParcelWriter.writeString as it is.
     */
    public FourteenStringParcel(
            String textOne,
            String textTwo,
            String textThree,
            String textFour,
            String textFive,
            String textSix,
            String textSeven,
            String textEight,
            String textNine,
            String textTen,
            String textEleven,
            String textTwelve,
            String textThirteen,
            String textFourteen) {
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
        this.textFive = textFive;
        this.textSix = textSix;
        this.textSeven = textSeven;
        this.textEight = textEight;
        this.textNine = textNine;
        this.textTen = textTen;
        this.textEleven = textEleven;
        this.textTwelve = textTwelve;
        this.textThirteen = textThirteen;
        this.textFourteen = textFourteen;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Every field write must sit between this call and finishObject, with start passed back
        // unchanged. The ids map one to one onto the text fields and run 1 to 14 without gaps or
        // repeats.
        int start = ParcelWriter.beginObject(dest, ParcelCreator.OBJECT_HEADER);
        ParcelWriter.writeString(dest, 1, this.textOne);
        ParcelWriter.writeString(dest, 2, this.textTwo);
        ParcelWriter.writeString(dest, 3, this.textThree);
        ParcelWriter.writeString(dest, 4, this.textFour);
        ParcelWriter.writeString(dest, 5, this.textFive);
        ParcelWriter.writeString(dest, 6, this.textSix);
        ParcelWriter.writeString(dest, 7, this.textSeven);
        ParcelWriter.writeString(dest, 8, this.textEight);
        ParcelWriter.writeString(dest, 9, this.textNine);
        ParcelWriter.writeString(dest, 10, this.textTen);
        ParcelWriter.writeString(dest, 11, this.textEleven);
        ParcelWriter.writeString(dest, 12, this.textTwelve);
        ParcelWriter.writeString(dest, 13, this.textThirteen);
        ParcelWriter.writeString(dest, 14, this.textFourteen);
        ParcelWriter.finishObject(dest, start);
    }
}
