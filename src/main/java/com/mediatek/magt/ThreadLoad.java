/*
 * Describes one thread's load (its id, group, priority and preempt time) as four ints sent over
 * Binder. The record's first int is its byte length, written last by seeking back, and the reader
 * uses it to bound its reads and skip the rest.
 */
package com.mediatek.magt;

public class ThreadLoad implements android.os.Parcelable {
    public int tid;
    public int tidGroup;
    public int priority;
    public int preemptTime;

    public final void readFromParcel(android.os.Parcel in) {
        int pos = in.dataPosition();
        int size = in.readInt();
        // Any size of at least 4 is accepted; a size of 12 reads tid and tidGroup and leaves
        // priority and preemptTime at 0.
        if (size < 0) return;

        try {
            this.tid = in.readInt();
            if ((in.dataPosition() - pos) >= size) return;
            this.tidGroup = in.readInt();
            if ((in.dataPosition() - pos) >= size) return;
            this.priority = in.readInt();
            if ((in.dataPosition() - pos) >= size) return;
            this.preemptTime = in.readInt();
            if ((in.dataPosition() - pos) >= size) return;
        } finally {
            // Runs after an early return, a full read or an exception, so the caller's next read
            // starts right after this record.
            in.setDataPosition(pos + size);
        }
    }

    @Override
    public final void writeToParcel(android.os.Parcel out, int flags) {
        int old = out.dataPosition();

        // Placeholder for the length, overwritten once the fields are written.
        out.writeInt(0);

        out.writeInt(this.tid);
        out.writeInt(this.tidGroup);
        out.writeInt(this.priority);
        out.writeInt(this.preemptTime);

        int current = out.dataPosition();
        out.setDataPosition(old);
        // A full write gives 4 + 4 * 4 = 20 bytes.
        out.writeInt(current-old);
        out.setDataPosition(current);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThreadLoad> CREATOR = new Creator<ThreadLoad>() {
        public ThreadLoad createFromParcel(android.os.Parcel in) {
            ThreadLoad o = new ThreadLoad();
            o.readFromParcel(in);
            return o;
        }

        public ThreadLoad[] newArray(int size) {
            return new ThreadLoad[size];
        }
    };
}
