package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadalor.BandManager.impl.GBDevice;

/**
 * One Parcelable.Creator for several parcelable types; mode picks the type built.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int mode;

    public ParcelCreator(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        // Every mode builds a GBDevice from the parcel.
        switch (mode) {
            case 6:
            default:
                return new GBDevice(in);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // Every mode likewise gives a GBDevice array of the given size.
        switch (mode) {
            case 6:
            default:
                return new GBDevice[size];
        }
    }
}
