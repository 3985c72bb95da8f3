/*
 * Same id-plus-two-values record as the int version, but with 64-bit values, parceled behind a
 * leading byte count that writeToParcel backfills and readFromParcel uses to bound its reads.
 */
package com.mediatek.magt;

public class SystemIndex64 implements android.os.Parcelable {
    public int indexId;
    public long value0;
    public long value1;

    public final void readFromParcel(android.os.Parcel in) {
        int pos = in.dataPosition();
        int size = in.readInt();
        // A negative size makes the reader return at once, with no field read and the position
        // left just after the header.
        if (size < 0) return;

        try {
            this.indexId = in.readInt();
            if ((in.dataPosition() - pos) >= size) return;
            this.value0 = in.readLong();
            // With a size of 16, indexId and value0 are read (4 + 4 + 8 bytes) and value1 keeps 0.
            if ((in.dataPosition() - pos) >= size) return;
            this.value1 = in.readLong();
            if ((in.dataPosition() - pos) >= size) return;
        } finally {
            in.setDataPosition(pos + size);
        }
    }

    @Override
    public final void writeToParcel(android.os.Parcel out, int flags) {
        int old = out.dataPosition();

        out.writeInt(0);

        out.writeInt(this.indexId);
        out.writeLong(this.value0);
        out.writeLong(this.value1);

        int current = out.dataPosition();
        out.setDataPosition(old);
        // A full write totals 4 + 4 + 8 + 8 = 24 bytes.
        out.writeInt(current-old);
        out.setDataPosition(current);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SystemIndex64> CREATOR = new Creator<SystemIndex64>() {
        public SystemIndex64 createFromParcel(android.os.Parcel in) {
            SystemIndex64 o = new SystemIndex64();
            o.readFromParcel(in);
            return o;
        }

        public SystemIndex64[] newArray(int size) {
            return new SystemIndex64[size];
        }
    };
}
