/*
 * Parcelable.Creator that rebuilds CirclePageIndicator.SavedState from a Parcel and makes typed
 * arrays of it.
 */
package com.calderio.tax.ctrl;

import android.os.Parcel;
import android.os.Parcelable;

final class CirclePageIndicatorStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        // The extra zero byte selects the two-argument SavedState constructor.
        return new CirclePageIndicator.SavedState(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CirclePageIndicator.SavedState[size];
    }
}
