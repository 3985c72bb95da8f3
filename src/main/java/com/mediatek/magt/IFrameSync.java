/*
 * Declares four one-way calls and the binder plumbing that carries them between processes. A
 * caller obtains an IFrameSync through Stub.asInterface. Proxy writes the interface token and the
 * arguments into a Parcel and sends them with FLAG_ONEWAY, so nothing is returned and the caller
 * doesn't wait. Stub.onTransact checks the token, reads the arguments back in the same order and
 * calls the concrete subclass. Proxy's write order, onTransact's read order and the TRANSACTION_
 * codes must stay in step, and a registered default implementation stands in when transact reports
 * false.
 */
package com.mediatek.magt;

public interface IFrameSync extends android.os.IInterface
{
  /** Default implementation for IFrameSync. */
  public static class Default implements IFrameSync
  {
    /**
     * Every Default method does nothing, so it can serve as a silent fallback or as a base that
     * overrides only some calls.
     */
    @Override public void initMagtSync(int timeout, android.os.ParcelFileDescriptor signal_fd, int policy) throws android.os.RemoteException
    {
    }
    @Override public void frameSync(int do_frame_queued_time, int do_frame_start_time, int do_frame_end_time, int action, long difference, long deadline) throws android.os.RemoteException
    {
    }
    @Override public void frameTimeSync(int do_frame_queued_time, int do_frame_start_time, int do_frame_end_time, int action, long difference, long deadline, int next_vsync_count, long next_vsync_time) throws android.os.RemoteException
    {
    }
    @Override public void perframeSync(int next_vsync_count, int time_left, int ret_value) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // Returns null because Default isn't backed by a binder object.
      return null;
    }
  }
  public void initMagtSync(int timeout, android.os.ParcelFileDescriptor signal_fd, int policy) throws android.os.RemoteException;
  public void frameSync(int do_frame_queued_time, int do_frame_start_time, int do_frame_end_time, int action, long difference, long deadline) throws android.os.RemoteException;
  public void frameTimeSync(int do_frame_queued_time, int do_frame_start_time, int do_frame_end_time, int action, long difference, long deadline, int next_vsync_count, long next_vsync_time) throws android.os.RemoteException;
  public void perframeSync(int next_vsync_count, int time_left, int ret_value) throws android.os.RemoteException;
  /**
   * Receiving side: a concrete service subclasses Stub and implements the four calls.
   */
  public static abstract class Stub extends android.os.Binder implements IFrameSync
  {
    /**
     * Proxy sends this as the interface token and onTransact checks it, so both sides must use the
     * same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.mediatek.magt.IFrameSync";
    public Stub()
    {
      // Registers this object under DESCRIPTOR so that queryLocalInterface can hand it back
      // directly within the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    public static IFrameSync asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null interface rather than a Proxy.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // If the binder lives in this process it is returned as it is, so calls skip parceling;
      // otherwise it is wrapped in a Proxy.
      if (iin!=null && iin instanceof IFrameSync) {
        return (IFrameSync)iin;
      }
      return new Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_frameSync:
        {
          // Rejects the call when the token that Proxy wrote doesn't match DESCRIPTOR.
          data.enforceInterface(descriptor);
          int _arg0;
          // Reads four ints then two longs, mirroring the write order in Proxy.frameSync; any
          // mismatch would shift every later value.
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          long _arg4;
          _arg4 = data.readLong();
          long _arg5;
          _arg5 = data.readLong();
          // No reply is written, because every proxy call is one-way with a null reply Parcel.
          this.frameSync(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
          return true;
        }
        case TRANSACTION_initMagtSync:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          android.os.ParcelFileDescriptor _arg1;
          // The int flag tells whether a descriptor follows: 0 means null, and any other value
          // means a ParcelFileDescriptor was written.
          if ((0!=data.readInt())) {
            _arg1 = android.os.ParcelFileDescriptor.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          int _arg2;
          _arg2 = data.readInt();
          this.initMagtSync(_arg0, _arg1, _arg2);
          return true;
        }
        case TRANSACTION_frameTimeSync:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          long _arg4;
          _arg4 = data.readLong();
          long _arg5;
          _arg5 = data.readLong();
          int _arg6;
          // The two extra values come after the shared six, an int and then a long.
          _arg6 = data.readInt();
          long _arg7;
          _arg7 = data.readLong();
          this.frameTimeSync(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
          return true;
        }
        case TRANSACTION_perframeSync:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          this.perframeSync(_arg0, _arg1, _arg2);
          return true;
        }
        default:
        {
          // Unknown codes go to Binder.onTransact, which handles the framework's own codes and
          // otherwise returns false.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client side: each call obtains a Parcel, writes DESCRIPTOR and the arguments, transacts
     * one-way, and recycles the Parcel in finally even if transact throws.
     */
    private static class Proxy implements IFrameSync
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void initMagtSync(int timeout, android.os.ParcelFileDescriptor signal_fd, int policy) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(timeout);
          // Writes 1 and then the descriptor, or 0 alone for null, matching the flag that Stub
          // reads.
          if ((signal_fd!=null)) {
            _data.writeInt(1);
            signal_fd.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(policy);
          // Because the reply Parcel is null and the flag is FLAG_ONEWAY, transact returns without
          // waiting for the remote method to run.
          boolean _status = mRemote.transact(Stub.TRANSACTION_initMagtSync, _data, null, android.os.IBinder.FLAG_ONEWAY);
          // When transact reports false and a default implementation is registered, the same
          // arguments are passed to it locally instead.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().initMagtSync(timeout, signal_fd, policy);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void frameSync(int do_frame_queued_time, int do_frame_start_time, int do_frame_end_time, int action, long difference, long deadline) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(do_frame_queued_time);
          _data.writeInt(do_frame_start_time);
          _data.writeInt(do_frame_end_time);
          _data.writeInt(action);
          _data.writeLong(difference);
          _data.writeLong(deadline);
          boolean _status = mRemote.transact(Stub.TRANSACTION_frameSync, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().frameSync(do_frame_queued_time, do_frame_start_time, do_frame_end_time, action, difference, deadline);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void frameTimeSync(int do_frame_queued_time, int do_frame_start_time, int do_frame_end_time, int action, long difference, long deadline, int next_vsync_count, long next_vsync_time) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(do_frame_queued_time);
          _data.writeInt(do_frame_start_time);
          _data.writeInt(do_frame_end_time);
          _data.writeInt(action);
          _data.writeLong(difference);
          _data.writeLong(deadline);
          // These are appended after the six frameSync values, in the order that frameTimeSync's
          // Stub case reads them.
          _data.writeInt(next_vsync_count);
          _data.writeLong(next_vsync_time);
          boolean _status = mRemote.transact(Stub.TRANSACTION_frameTimeSync, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().frameTimeSync(do_frame_queued_time, do_frame_start_time, do_frame_end_time, action, difference, deadline, next_vsync_count, next_vsync_time);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void perframeSync(int next_vsync_count, int time_left, int ret_value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(next_vsync_count);
          _data.writeInt(time_left);
          _data.writeInt(ret_value);
          boolean _status = mRemote.transact(Stub.TRANSACTION_perframeSync, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().perframeSync(next_vsync_count, time_left, ret_value);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Shared by all Proxy instances and set through Stub.setDefaultImpl.
       */
      public static IFrameSync sDefaultImpl;
    }
    /**
     * Codes are fixed offsets from FIRST_CALL_TRANSACTION and don't follow declaration order:
     * frameSync is +0 and initMagtSync is +1. Both sides must use the same numbering.
     */
    static final int TRANSACTION_frameSync = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_initMagtSync = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_frameTimeSync = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_perframeSync = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    public static boolean setDefaultImpl(IFrameSync impl) {
      // Once an implementation is set, any further call throws, even with null or the same object.
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      // A null argument leaves the fallback unset and returns false, so a later call can still
      // register one.
      return false;
    }
    /**
     * Returns null until setDefaultImpl succeeds; Proxy checks it before falling back.
     */
    public static IFrameSync getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
}
