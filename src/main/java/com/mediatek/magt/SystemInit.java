/*
 * Bundles what a client sends at setup (ids, package name, version strings, render thread id,
 * signature and license bytes, a binder and two feature ints) into one size-prefixed Parcel
 * record. writeToParcel writes the fields in a fixed order after a placeholder int and then
 * backfills the total byte count. readFromParcel reads them back in the same order, stops once the
 * count is used up, then seeks to the record's end. The field order is the wire format, so a field
 * added anywhere but the end shifts every later read.
 */
package com.mediatek.magt;

public class SystemInit implements android.os.Parcelable {
    public int pid;
    public int tid;
    public String packageName;
    public String clientVersion;
    public String systemVersion;
    public int render_tid;
    public byte[] signature;
    public byte[] appLicense;
    /**
     * Written with writeStrongBinder, so it travels as a binder object rather than as plain data.
     */
    public android.os.IBinder clientDeathListener;
    public int featureReq;
    public int featureInst;

    public final void readFromParcel(android.os.Parcel in) {
        int pos = in.dataPosition();
        int size = in.readInt();
        if (size < 0) return;

        try {
            this.pid = in.readInt();
            if ((in.dataPosition() - pos) >= size) return;
            this.tid = in.readInt();
            if ((in.dataPosition() - pos) >= size) return;
            // Strings and byte arrays have variable length, so where the record ends is known only
            // from the running position; the size check after each of them works the same way as
            // after an int.
            this.packageName = in.readString();
            if ((in.dataPosition() - pos) >= size) return;
            this.clientVersion = in.readString();
            if ((in.dataPosition() - pos) >= size) return;
            this.systemVersion = in.readString();
            if ((in.dataPosition() - pos) >= size) return;
            this.render_tid = in.readInt();
            if ((in.dataPosition() - pos) >= size) return;
            // createByteArray reads the length the writer stored; a null array is written as
            // length -1 and comes back as null.
            this.signature = in.createByteArray();
            if ((in.dataPosition() - pos) >= size) return;
            this.appLicense = in.createByteArray();
            if ((in.dataPosition() - pos) >= size) return;
            this.clientDeathListener = in.readStrongBinder();
            if ((in.dataPosition() - pos) >= size) return;
            this.featureReq = in.readInt();
            if ((in.dataPosition() - pos) >= size) return;
            this.featureInst = in.readInt();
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
        out.writeInt(this.tid);
        out.writeString(this.packageName);
        out.writeString(this.clientVersion);
        out.writeString(this.systemVersion);
        out.writeInt(this.render_tid);
        out.writeByteArray(this.signature);
        out.writeByteArray(this.appLicense);
        out.writeStrongBinder(this.clientDeathListener);
        out.writeInt(this.featureReq);
        out.writeInt(this.featureInst);

        int current = out.dataPosition();
        out.setDataPosition(old);
        // The count covers everything from the header through featureInst, so it varies with the
        // string and array lengths.
        out.writeInt(current-old);
        out.setDataPosition(current);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SystemInit> CREATOR = new Creator<SystemInit>() {
        public SystemInit createFromParcel(android.os.Parcel in) {
            SystemInit o = new SystemInit();
            o.readFromParcel(in);
            return o;
        }

        public SystemInit[] newArray(int size) {
            return new SystemInit[size];
        }
    };
}
