/*
 * Rebuilds CirclePageIndicatorFace.SavedState objects from a Parcel and allocates typed arrays of
 * them, for the platform to use when restoring view state.
 */
package com.calderio.tax.ctrl;

import android.os.Parcel;
import android.os.Parcelable;

final class CirclePageIndicatorFaceStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new CirclePageIndicatorFace.SavedState(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CirclePageIndicatorFace.SavedState[size];
    }
}
