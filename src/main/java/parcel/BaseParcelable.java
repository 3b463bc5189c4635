/*
 * describeContents is final and returns 0, so no subclass can report file descriptors.
 */
package parcel;

import android.os.Parcelable;

/**
 * Base of the field-tagged parcelables; none of them holds file descriptors.
 */
public abstract class BaseParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
