/*
 * Holds an id and two int values for Binder transport, using a size-prefixed layout where the
 * writer backfills the total byte count and the reader bounds its reads by it.
 */
package com.mediatek.magt;

public class SystemIndex implements android.os.Parcelable {
    public int indexId;
    public int value0;
    public int value1;

    public final void readFromParcel(android.os.Parcel in) {
        int pos = in.dataPosition();
        int size = in.readInt();
        if (size < 0) return;

        try {
            this.indexId = in.readInt();
            // Each check compares the bytes consumed since the header with the recorded size; with
            // a size of 8, only indexId is read and value0 and value1 keep 0.
            if ((in.dataPosition() - pos) >= size) return;
            this.value0 = in.readInt();
            if ((in.dataPosition() - pos) >= size) return;
            this.value1 = in.readInt();
            if ((in.dataPosition() - pos) >= size) return;
        } finally {
            // Jumping to pos + size leaves the parcel just past this object, even when the writer
            // appended fields that this reader does not know.
            in.setDataPosition(pos + size);
        }
    }

    @Override
    public final void writeToParcel(android.os.Parcel out, int flags) {
        int old = out.dataPosition();

        out.writeInt(0);

        out.writeInt(this.indexId);
        out.writeInt(this.value0);
        out.writeInt(this.value1);

        int current = out.dataPosition();
        out.setDataPosition(old);
        // A full write gives 4 + 3 * 4 = 16.
        out.writeInt(current-old);
        out.setDataPosition(current);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SystemIndex> CREATOR = new Creator<SystemIndex>() {
        public SystemIndex createFromParcel(android.os.Parcel in) {
            SystemIndex o = new SystemIndex();
            o.readFromParcel(in);
            return o;
        }

        public SystemIndex[] newArray(int size) {
            return new SystemIndex[size];
        }
    };
}
