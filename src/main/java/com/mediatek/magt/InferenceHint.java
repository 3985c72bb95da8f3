/*
 * Carries a pair of ints, pid and pidx, across Binder in a size-prefixed layout. writeToParcel
 * reserves a leading int, writes the fields, then goes back to fill in the byte count.
 * readFromParcel uses that count to stop early on shorter data and to skip any extra trailing
 * data.
 */
package com.mediatek.magt;

public class InferenceHint implements android.os.Parcelable {
    public int pid;
    public int pidx;

    public final void readFromParcel(android.os.Parcel in) {
        int pos = in.dataPosition();
        int size = in.readInt();
        if (size < 0) return;

        try {
            this.pid = in.readInt();
            if ((in.dataPosition() - pos) >= size) return;
            this.pidx = in.readInt();
            if ((in.dataPosition() - pos) >= size) return;
        } finally {
            in.setDataPosition(pos + size);
        }
    }

    @Override
    public final void writeToParcel(android.os.Parcel out, int flags) {
        int old = out.dataPosition();

        out.writeInt(0);

        out.writeInt(this.pid);
        out.writeInt(this.pidx);

        int current = out.dataPosition();
        out.setDataPosition(old);
        // The count includes its own 4-byte header: 4 + 4 + 4 gives 12 here.
        out.writeInt(current-old);
        out.setDataPosition(current);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InferenceHint> CREATOR = new Creator<InferenceHint>() {
        public InferenceHint createFromParcel(android.os.Parcel in) {
            InferenceHint o = new InferenceHint();
            o.readFromParcel(in);
            return o;
        }

        public InferenceHint[] newArray(int size) {
            return new InferenceHint[size];
        }
    };
}
