/*
 * Carries the calls of a remote service interface between processes over binder. Stub.asInterface
 * gives a caller one of two objects: the local Stub subclass when the service runs in the same
 * process, or a Proxy. The Proxy writes the interface token and the arguments into a Parcel, sends
 * it under a numeric TRANSACTION_ code and unpacks the reply. On the serving side, Stub.onTransact
 * switches on that code, checks the token, reads the arguments in the same order, calls the
 * subclass's method and writes the results back. Most void methods go one-way with no reply, and a
 * code the remote side leaves unhandled falls back to one registered default implementation.
 */
package com.mediatek.magt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * The contract a caller uses whether the service lives in its own process or in another one. Each
 * method declares RemoteException because a Proxy call can fail in the binder transport. Arguments
 * travel by position, so the wire layout follows the declaration order even where an
 * implementation below renames a parameter: the second argument of BoostCPUThreads is pid here and
 * size in Proxy and Default.
 */
public interface IMagtService extends IInterface {
    /**
     * Fields of an interface are implicitly public static final, and these are set from constant
     * expressions, so they are compile-time constants inlined into any code that reads them; such
     * code sees a changed value only after it is rebuilt.
     */
    static int PROTOCOL_VERSION = 5;
    static int FEATURE_VERSION = 0;

    int BoostCPUThreads(int[] tids, int pid, int cmd, int arg1, int arg2, int arg3)
            throws RemoteException;

    int DebugScene(int arg0, int arg1) throws RemoteException;

    int GaiHintCPU(int cmd, int param, int tgid, int priority, int duration)
            throws RemoteException;

    int GetOption(int op) throws RemoteException;

    /**
     * Proxy sends none of these arguments to the service. After the call it overwrites all six
     * objects in place from the reply, so the caller must pass non-null, allocated instances, and
     * whatever they held before the call never reaches the service.
     */
    int GetPerfReport(PerfReport perfReport, SystemIndex cpu, SystemIndex throttle,
                      SystemIndex priority, SystemIndex gpu, SystemIndex hotplug)
            throws RemoteException;

    /**
     * ui is the one argument that travels both ways. Proxy sends it, or a null marker, and when
     * the reply carries it back Proxy refreshes the caller's object in place, so changes the
     * service makes to it are visible after the call returns.
     */
    int Init(int pid, int tid, int sessionType, SystemInit ui) throws RemoteException;

    int InitGameConfig(GameConfig[] info, int size) throws RemoteException;

    void NotifyAppState(String packageName, String className, int thread, int state,
                        int mode) throws RemoteException;

    void NotifyFramePhase(int session, int phase, int frameId, int mode) throws RemoteException;

    void NotifyThreadStatus(int session, int tid, int workload, int type, int mode, long frameId)
            throws RemoteException;

    int PerfHintWebkit(String[] info, int pid, int tid, int type, int mode, int ts)
            throws RemoteException;

    int PredictThreadWorkload(int tid, int workload, int loading, int scope) throws RemoteException;

    int PredictWorkload(int session, int workload, int scope) throws RemoteException;

    /**
     * request is output only: Proxy does not send it and fills the caller's object from the reply,
     * so pass a non-null instance.
     */
    int QueryBoostHint(int pid, int tid, BoostRequest request) throws RemoteException;

    int QueryServiceVersion(int type) throws RemoteException;

    /**
     * ui is output only, handled like request in QueryBoostHint: the service fills a fresh
     * SystemIndex and Proxy copies it into the caller's object.
     */
    int QuerySystemIndex(int index, int param, SystemIndex ui) throws RemoteException;

    /**
     * Only ui's length reaches the service, with -1 standing for a null array. Proxy then replaces
     * ui's elements with those the service sends back, so the caller's array size fixes how many
     * results can return.
     */
    int QuerySystemIndices(int para, int inCnt, SystemIndex[] ui, int outCnt)
            throws RemoteException;

    /**
     * Uses the same length-only, fill-on-return scheme as QuerySystemIndices, with SystemIndex64
     * elements and its own transaction code.
     */
    int QuerySystemIndices64(int para, int inCnt, SystemIndex64[] ui, int outCnt)
            throws RemoteException;

    int RegisterCriticalThreads(ThreadLoad[] threads, int size) throws RemoteException;

    /**
     * Although void, Release and SetForeground are sent as blocking calls that wait for a reply,
     * so an exception the service records is rethrown to the caller. Every other void method in
     * this interface is one-way.
     */
    void Release(int pid, int tid) throws RemoteException;

    int SendConfigData(int index, String data) throws RemoteException;

    int SetBoostHint(int pid, int tid, int priority, int share, int level) throws RemoteException;

    void SetForeground(int pid, int tid) throws RemoteException;

    /**
     * One-way: Proxy returns without waiting for the service, so the caller gets no result and no
     * exception from the service's side.
     */
    void SetOption(int op, int value) throws RemoteException;

    void SetOptionV2(int op, int value, int mode) throws RemoteException;

    void SetSceneHint(String scene, int arg1, int arg2) throws RemoteException;

    int SetTargetFPS(int port, int fps) throws RemoteException;

    void SettingUpdate(int pid, int tid, int mode) throws RemoteException;

    int StartService(int pid) throws RemoteException;

    int StopService(int pid) throws RemoteException;

    void SyncRenderingFrameId(int pid, int tid, int fpsLevel) throws RemoteException;

    void SyncRenderingTimedFrameId(int pid, int tid, int fpsLevel, int mode, long frameId)
            throws RemoteException;

    int UnregisterCriticalThreads(int[] tids, int size) throws RemoteException;

    int UpdateGameConfig(GameConfig[] info, int size) throws RemoteException;

    /**
     * Returns a file descriptor, or null when the service sends none. A descriptor received over
     * binder is this process's own, so the caller is responsible for closing it.
     */
    ParcelFileDescriptor getSharedMemFd() throws RemoteException;

    /**
     * Base class for the serving side. A subclass implements the interface methods, and Binder
     * delivers incoming calls to onTransact, which decodes and dispatches them. Its static helpers
     * also let a client turn any IBinder into an IMagtService.
     */
    abstract class Stub extends Binder implements com.mediatek.magt.IMagtService {
        /**
         * Names this interface on the wire. Proxy writes it as the token of every request,
         * onTransact checks it, and the constructor registers it for same-process lookup, so the
         * three uses must agree. Changing the string breaks calls between code built with
         * different values.
         */
        private static final String DESCRIPTOR = "com.mediatek.magt.IMagtService";
        /**
         * Each transaction code is an offset from FIRST_CALL_TRANSACTION, which is 1, so Init is
         * code 1 and Release is code 2. Proxy and onTransact both use these constants, and the
         * remote side matches on the number alone. Altering any value sends calls to a different
         * method, or to none.
         */
        static final int TRANSACTION_Init = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_Release = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_InitGameConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_UpdateGameConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_RegisterCriticalThreads = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_UnregisterCriticalThreads = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_QuerySystemIndex = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_QuerySystemIndices = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_SetForeground = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_GetPerfReport = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_PredictWorkload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_StartService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_StopService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_SyncRenderingFrameId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_SetOption = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_GetOption = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_SettingUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_SyncRenderingTimedFrameId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        /**
         * The numbering skips from +17 to +21, and later from +31 to +40 and from +42 to +102.
         * Codes in the gaps have no case in onTransact and fall through to Binder's default
         * handling.
         */
        static final int TRANSACTION_SetBoostHint = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_QueryBoostHint = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_SetTargetFPS = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_QuerySystemIndices64 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_SendConfigData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_NotifyThreadStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_SetOptionV2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_PredictThreadWorkload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_BoostCPUThreads = (android.os.IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_GaiHintCPU = (android.os.IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_PerfHintWebkit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_NotifyFramePhase = (android.os.IBinder.FIRST_CALL_TRANSACTION + 40);
        static final int TRANSACTION_SetSceneHint = (android.os.IBinder.FIRST_CALL_TRANSACTION + 41);
        static final int TRANSACTION_getSharedMemFd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 42);
        static final int TRANSACTION_NotifyAppState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 102);
        /**
         * Traced: 1 + 9999 gives 10000 for QueryServiceVersion, and 1 + 9998 gives 9999 for
         * DebugScene. Both are far below LAST_CALL_TRANSACTION, so they are ordinary user codes
         * despite the large offsets, and their declaration order has no effect.
         */
        static final int TRANSACTION_QueryServiceVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9999);
        static final int TRANSACTION_DebugScene = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9998);

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * find it, so a caller in the same process gets this object rather than a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Converts a binder handle into the interface. A null handle yields null. A handle owned
         * by a Stub in this process returns that Stub itself, so calls run directly without
         * parceling. Any other handle is wrapped in a new Proxy on every call, and whether the
         * remote object really serves this interface is only checked by the token test of the
         * first transaction.
         */
        public static com.mediatek.magt.IMagtService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test covers a local object registered under the same descriptor
            // string that implements some other interface; such an object falls through to the
            // Proxy branch.
            if (((iin != null) && (iin instanceof com.mediatek.magt.IMagtService))) {
                return ((com.mediatek.magt.IMagtService) iin);
            }
            return new com.mediatek.magt.IMagtService.Stub.Proxy(obj);
        }

        /**
         * Returns the process-wide fallback that each Proxy consults when the remote side does not
         * handle a transaction code. It is null until setDefaultImpl succeeds.
         */
        public static com.mediatek.magt.IMagtService getDefaultImpl() {
            return com.mediatek.magt.IMagtService.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Sets the fallback at most once. A call after a successful one throws
         * IllegalStateException. Passing null returns false and leaves the slot empty, so a null
         * can be passed any number of times before a real implementation is set.
         */
        public static boolean setDefaultImpl(com.mediatek.magt.IMagtService impl) {
            if ((com.mediatek.magt.IMagtService.Stub.Proxy.sDefaultImpl != null)) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if ((impl != null)) {
                com.mediatek.magt.IMagtService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns this because the Stub is itself the Binder object handed to clients.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Decodes one incoming call. Each case checks the interface token and reads the arguments
         * in exactly the order the matching Proxy method wrote them, then calls the subclass's
         * method. For two-way calls it writes the no-exception header, the result and any
         * out-parameters in the order Proxy reads them. Returning true tells Binder the code was
         * handled. A read or write out of order in any case would misalign every later value in
         * that parcel.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            boolean result;
            switch (code) {
                // Answers IBinder.getInterfaceDescriptor() from remote callers. No token check is
                // made, because the request carries no token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    result = true;
                    break;
                }
                case TRANSACTION_Init: {
                    // enforceInterface consumes the token Proxy wrote first and throws
                    // SecurityException when it does not match DESCRIPTOR, so a request meant for
                    // another interface is rejected before any argument is read.
                    data.enforceInterface(descriptor);
                    int pid = data.readInt();
                    int tid = data.readInt();
                    int sessionType = data.readInt();
                    SystemInit ui;
                    // A leading int flags whether a SystemInit follows. A 0 means the caller
                    // passed null, and then null reaches Init rather than an empty object.
                    if ((0 != data.readInt())) {
                        ui = SystemInit.CREATOR.createFromParcel(data);
                    } else {
                        ui = null;
                    }
                    int return_data = Init(pid, tid, sessionType, ui);
                    // The reply layout is the no-exception header, the int result, then a presence
                    // flag and the possibly modified ui; Proxy.Init reads them back in that order.
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    if ((ui != null)) {
                        reply.writeInt(1);
                        ui.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    result = true;
                    break;
                }
                case TRANSACTION_Release: {
                    data.enforceInterface(descriptor);
                    int pid = data.readInt();
                    int tid = data.readInt();
                    Release(pid, tid);
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case TRANSACTION_InitGameConfig: {
                    data.enforceInterface(descriptor);
                    // createTypedArray returns null if Proxy wrote -1 for a null array. size
                    // travels as a separate int and is not compared with the array length here, so
                    // both values reach InitGameConfig exactly as sent.
                    GameConfig[] info = data.createTypedArray(GameConfig.CREATOR);
                    int size = data.readInt();
                    int return_data = InitGameConfig(info, size);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                case TRANSACTION_UpdateGameConfig: {
                    data.enforceInterface(descriptor);
                    GameConfig[] info = data.createTypedArray(GameConfig.CREATOR);
                    int size = data.readInt();
                    int return_data = UpdateGameConfig(info, size);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                case TRANSACTION_RegisterCriticalThreads: {
                    data.enforceInterface(descriptor);
                    ThreadLoad[] threads = data.createTypedArray(ThreadLoad.CREATOR);
                    int size = data.readInt();
                    int return_data = RegisterCriticalThreads(threads, size);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                case TRANSACTION_UnregisterCriticalThreads: {
                    data.enforceInterface(descriptor);
                    // createIntArray likewise yields null when the caller passed a null array.
                    int[] tids = data.createIntArray();
                    int size = data.readInt();
                    int return_data = UnregisterCriticalThreads(tids, size);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                case TRANSACTION_QuerySystemIndex: {
                    data.enforceInterface(descriptor);
                    int index = data.readInt();
                    int param = data.readInt();
                    // The SystemIndex is created here rather than read from the request, because
                    // Proxy sends only index and param. The implementation fills it, and the reply
                    // carries it back behind a presence flag of 1 in every case.
                    SystemIndex ui = new SystemIndex();
                    int return_data = QuerySystemIndex(index, param, ui);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    reply.writeInt(1);
                    ui.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    result = true;
                    break;
                }
                case TRANSACTION_QuerySystemIndices: {
                    data.enforceInterface(descriptor);
                    int para = data.readInt();
                    int inCnt = data.readInt();
                    SystemIndex[] ui;
                    // the caller sends only the array length; the array is filled here and sent back
                    int length = data.readInt();
                    // A length of -1 marks a null array. Traced: the caller passes null, Proxy
                    // writes -1, this branch hands null to the implementation, and writeTypedArray
                    // writes -1 back. For a length of 3, the implementation instead receives an
                    // array of three null slots to populate.
                    if ((length >= 0)) {
                        ui = new SystemIndex[length];
                    } else {
                        ui = null;
                    }
                    int outCnt = data.readInt();
                    int return_data = QuerySystemIndices(para, inCnt, ui, outCnt);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    // writeTypedArray puts a presence flag before each element, so slots the
                    // implementation leaves null come back to the caller as null.
                    reply.writeTypedArray(ui, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    result = true;
                    break;
                }
                case TRANSACTION_SetForeground: {
                    data.enforceInterface(descriptor);
                    int pid = data.readInt();
                    int tid = data.readInt();
                    SetForeground(pid, tid);
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case TRANSACTION_GetPerfReport: {
                    data.enforceInterface(descriptor);
                    // All six out-parameters are fresh objects because Proxy sends no arguments
                    // for this call. The reply writes them in declaration order, each behind a
                    // presence flag of 1, matching the six reads in Proxy.GetPerfReport.
                    PerfReport perfReport = new PerfReport();
                    SystemIndex cpu = new SystemIndex();
                    SystemIndex throttle = new SystemIndex();
                    SystemIndex priority = new SystemIndex();
                    SystemIndex gpu = new SystemIndex();
                    SystemIndex hotplug = new SystemIndex();
                    int return_data = GetPerfReport(perfReport, cpu, throttle, priority, gpu, hotplug);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    reply.writeInt(1);
                    perfReport.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    reply.writeInt(1);
                    cpu.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    reply.writeInt(1);
                    throttle.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    reply.writeInt(1);
                    priority.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    reply.writeInt(1);
                    gpu.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    reply.writeInt(1);
                    hotplug.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    result = true;
                    break;
                }
                case TRANSACTION_PredictWorkload: {
                    data.enforceInterface(descriptor);
                    int session = data.readInt();
                    int predicted = data.readInt();
                    int scope = data.readInt();
                    int return_data = PredictWorkload(session, predicted, scope);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                case TRANSACTION_StartService: {
                    data.enforceInterface(descriptor);
                    int pid = data.readInt();
                    int return_data = StartService(pid);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                case TRANSACTION_StopService: {
                    data.enforceInterface(descriptor);
                    int pid = data.readInt();
                    int return_data = StopService(pid);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                // One-way case: Proxy sent it with FLAG_ONEWAY and no reply parcel, so nothing is
                // written back, not even the exception header. The same holds for every void case
                // except Release and SetForeground.
                case TRANSACTION_SyncRenderingFrameId: {
                    data.enforceInterface(descriptor);
                    int pid = data.readInt();
                    int tid = data.readInt();
                    int fpsLevel = data.readInt();
                    SyncRenderingFrameId(pid, tid, fpsLevel);
                    result = true;
                    break;
                }
                case TRANSACTION_SetOption: {
                    data.enforceInterface(descriptor);
                    int op = data.readInt();
                    int value = data.readInt();
                    SetOption(op, value);
                    result = true;
                    break;
                }
                // Unlike SetOption, this case is two-way: the reply carries the header and then
                // the int the implementation returns.
                case TRANSACTION_GetOption: {
                    data.enforceInterface(descriptor);
                    int op = data.readInt();
                    int return_data = GetOption(op);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                case TRANSACTION_SettingUpdate: {
                    data.enforceInterface(descriptor);
                    int pid = data.readInt();
                    int tid = data.readInt();
                    int mode = data.readInt();
                    SettingUpdate(pid, tid, mode);
                    result = true;
                    break;
                }
                // frameId is read as an eight-byte long, while pid, tid, fpsLevel and mode are
                // ints, matching the writeLong in Proxy. Reading it as an int would leave four
                // bytes unread and shift any later read.
                case TRANSACTION_SyncRenderingTimedFrameId: {
                    data.enforceInterface(descriptor);
                    int pid = data.readInt();
                    int tid = data.readInt();
                    int fpsLevel = data.readInt();
                    int mode = data.readInt();
                    long frameId = data.readLong();
                    SyncRenderingTimedFrameId(pid, tid, fpsLevel, mode, frameId);
                    result = true;
                    break;
                }
                // The local names resource, val and opt differ from the interface's priority,
                // share and level, but only position matters: the third, fourth and fifth ints go
                // to the third, fourth and fifth parameters.
                case TRANSACTION_SetBoostHint: {
                    data.enforceInterface(descriptor);
                    int pid = data.readInt();
                    int tid = data.readInt();
                    int resource = data.readInt();
                    int val = data.readInt();
                    int opt = data.readInt();
                    int return_data = SetBoostHint(pid, tid, resource, val, opt);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                // As with QuerySystemIndex, the BoostRequest is built here and only returned; it
                // is never read from the request.
                case TRANSACTION_QueryBoostHint: {
                    data.enforceInterface(descriptor);
                    int pid = data.readInt();
                    int tid = data.readInt();
                    BoostRequest request = new BoostRequest();
                    int return_data = QueryBoostHint(pid, tid, request);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    reply.writeInt(1);
                    request.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    result = true;
                    break;
                }
                case TRANSACTION_SetTargetFPS: {
                    data.enforceInterface(descriptor);
                    int port = data.readInt();
                    int fps = data.readInt();
                    int return_data = SetTargetFPS(port, fps);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                // Same length-only scheme as the QuerySystemIndices case, with SystemIndex64
                // elements; a -1 length again passes null through to the implementation and back.
                case TRANSACTION_QuerySystemIndices64: {
                    data.enforceInterface(descriptor);
                    int para = data.readInt();
                    int inCnt = data.readInt();
                    SystemIndex64[] ui;
                    int length = data.readInt();
                    if ((length >= 0)) {
                        ui = new SystemIndex64[length];
                    } else {
                        ui = null;
                    }
                    int outCnt = data.readInt();
                    int return_data = QuerySystemIndices64(para, inCnt, ui, outCnt);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    reply.writeTypedArray(ui, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    result = true;
                    break;
                }
                // readString returns null when the caller wrote a null string, so SendConfigData
                // may receive null.
                case TRANSACTION_SendConfigData: {
                    data.enforceInterface(descriptor);
                    int cmd = data.readInt();
                    String info = data.readString();
                    int return_data = SendConfigData(cmd, info);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                // The fifth int is named isBegin here and mode in the interface. It and the
                // trailing long frameId are passed through by position, and as a one-way call
                // nothing is written back.
                case TRANSACTION_NotifyThreadStatus: {
                    data.enforceInterface(descriptor);
                    int session = data.readInt();
                    int tid = data.readInt();
                    int workload = data.readInt();
                    int command = data.readInt();
                    int isBegin = data.readInt();
                    long frameId = data.readLong();
                    NotifyThreadStatus(session, tid, workload, command, isBegin, frameId);
                    result = true;
                    break;
                }
                // The third int is called op2 here and mode in the interface. The call is one-way,
                // so nothing is written back.
                case TRANSACTION_SetOptionV2: {
                    data.enforceInterface(descriptor);
                    int op = data.readInt();
                    int value = data.readInt();
                    int op2 = data.readInt();
                    SetOptionV2(op, value, op2);
                    result = true;
                    break;
                }
                // The four ints arrive under names that differ from the interface (rawWorkload,
                // predicted, br and scope here; tid, workload, loading and scope there) and are
                // passed on in order.
                case TRANSACTION_PredictThreadWorkload: {
                    data.enforceInterface(descriptor);
                    int rawWorkload = data.readInt();
                    int predicted = data.readInt();
                    int br = data.readInt();
                    int scope = data.readInt();
                    int return_data = PredictThreadWorkload(rawWorkload, predicted, br, scope);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                // createIntArray restores the thread-id array, or null if the caller passed null,
                // and five ints follow. The int after the array is passed on as sent, with no link
                // to the array's real length.
                case TRANSACTION_BoostCPUThreads: {
                    data.enforceInterface(descriptor);
                    int[] threads = data.createIntArray();
                    int size = data.readInt();
                    int op = data.readInt();
                    int priority = data.readInt();
                    int duration = data.readInt();
                    int tag = data.readInt();
                    int return_data = BoostCPUThreads(threads, size, op, priority, duration, tag);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                // Five ints are read and forwarded in order; the call is two-way, so the result
                // follows the no-exception header.
                case TRANSACTION_GaiHintCPU: {
                    data.enforceInterface(descriptor);
                    int cmd = data.readInt();
                    int param = data.readInt();
                    int tgid = data.readInt();
                    int priority = data.readInt();
                    int duration = data.readInt();
                    int return_data = GaiHintCPU(cmd, param, tgid, priority, duration);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                // createStringArray returns null for a null array and keeps null elements; the
                // five ints follow in the order Proxy.PerfHintWebkit wrote them.
                case TRANSACTION_PerfHintWebkit: {
                    data.enforceInterface(descriptor);
                    String[] info = data.createStringArray();
                    int port = data.readInt();
                    int mgmt = data.readInt();
                    int tid = data.readInt();
                    int mode = data.readInt();
                    int ts = data.readInt();
                    int return_data = PerfHintWebkit(info, port, mgmt, tid, mode, ts);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                // frameId is an int on this path, unlike the long used by NotifyThreadStatus and
                // SyncRenderingTimedFrameId, so it cannot carry values above Integer.MAX_VALUE.
                case TRANSACTION_NotifyFramePhase: {
                    data.enforceInterface(descriptor);
                    int session = data.readInt();
                    int phase = data.readInt();
                    int frameId = data.readInt();
                    int mode = data.readInt();
                    NotifyFramePhase(session, phase, frameId, mode);
                    result = true;
                    break;
                }
                // scene may arrive as null. The call is one-way, so nothing is written back.
                case TRANSACTION_SetSceneHint: {
                    data.enforceInterface(descriptor);
                    String scene = data.readString();
                    int cmd = data.readInt();
                    int param = data.readInt();
                    SetSceneHint(scene, cmd, param);
                    result = true;
                    break;
                }
                // A presence flag of 0 lets a null descriptor reach the caller as null. Writing
                // with PARCELABLE_WRITE_RETURN_VALUE makes ParcelFileDescriptor close this side's
                // descriptor once it is written, so the implementation hands the returned
                // descriptor over to this call and must not use it afterwards.
                case TRANSACTION_getSharedMemFd: {
                    data.enforceInterface(descriptor);
                    ParcelFileDescriptor return_data = getSharedMemFd();
                    reply.writeNoException();
                    if ((return_data != null)) {
                        reply.writeInt(1);
                        return_data.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    result = true;
                    break;
                }
                // Reads two strings, either of which may be null, then three ints; the call is
                // one-way.
                case TRANSACTION_NotifyAppState: {
                    data.enforceInterface(descriptor);
                    String packageName = data.readString();
                    String className = data.readString();
                    int thread = data.readInt();
                    int state = data.readInt();
                    int mode = data.readInt();
                    NotifyAppState(packageName, className, thread, state, mode);
                    result = true;
                    break;
                }
                // Two-way: the implementation's answer goes back as a single int after the header.
                case TRANSACTION_QueryServiceVersion: {
                    data.enforceInterface(descriptor);
                    int type = data.readInt();
                    int return_data = QueryServiceVersion(type);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                // Two ints in and one int out, the same layout as QueryServiceVersion under its
                // own code.
                case TRANSACTION_DebugScene: {
                    data.enforceInterface(descriptor);
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    int return_data = DebugScene(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(return_data);
                    result = true;
                    break;
                }
                // Unknown codes go to Binder.onTransact, which handles framework codes such as
                // dump requests and returns false for the rest. That false is what lets Proxy fall
                // back to the default implementation.
                default: {
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            // This value is what the remote transact reports; it is true for every case listed
            // above.
            return result;
        }

        /**
         * Client-side implementation that holds a remote binder. Each method obtains request and
         * reply parcels, writes the token and arguments, and calls transact. It then either
         * unpacks the reply or, if the remote side left the code unhandled and a default
         * implementation is registered, returns that implementation's answer instead.
         */
        private static class Proxy implements com.mediatek.magt.IMagtService {
            /**
             * Process-wide fallback shared by all Proxy instances. It is set through
             * Stub.setDefaultImpl and stays null unless that call succeeds.
             */
            public static com.mediatek.magt.IMagtService sDefaultImpl;
            /**
             * The remote handle passed to the constructor. Every call goes through it, and
             * asBinder returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the constant without contacting the remote side, so it reports what this
             * proxy expects rather than what the remote object actually serves.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Request layout: token, pid, tid and sessionType, then a presence flag and ui when ui
             * is non-null. After the blocking call it reads the result and, if the service
             * returned ui, refreshes the caller's object from it.
             */
            @Override
            public int Init(int pid, int tid, int sessionType, SystemInit ui)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(tid);
                    _data.writeInt(sessionType);
                    if ((ui != null)) {
                        _data.writeInt(1);
                        ui.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking two-way call: the thread waits until the
                    // service has run Init and filled _reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_Init, _data, _reply, 0);
                    // A false status means the remote side did not handle this code. If a default
                    // implementation is registered, it answers with the original arguments and the
                    // reply is ignored. The finally block still recycles both parcels on this
                    // early return.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().Init(pid, tid, sessionType, ui);
                    }
                    // readException rethrows any exception the service recorded in the reply
                    // header. It must come before the result is read, because the header comes
                    // first in the reply.
                    _reply.readException();
                    return_data = _reply.readInt();
                    // The flag is 1 only when the service still had a non-null ui. The caller's
                    // object is then overwritten in place rather than replaced by a new one.
                    if ((0 != _reply.readInt())) {
                        ui.readFromParcel(_reply);
                    }
                } finally {
                    // Recycling in finally returns both parcels to the pool on every exit,
                    // including the fallback return and any exception, so every value needed
                    // afterwards is copied out of _reply before this point.
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * Void but blocking: it waits for the service and rethrows any exception the service
             * reported, unlike the one-way void methods.
             */
            @Override
            public void Release(int pid, int tid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(tid);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_Release, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().Release(pid, tid);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int InitGameConfig(GameConfig[] info, int size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedArray writes -1 for a null array; otherwise it writes the length
                    // and then each element behind a presence flag. size is sent as its own int
                    // and is not derived from info.
                    _data.writeTypedArray(info, 0);
                    _data.writeInt(size);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_InitGameConfig, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().InitGameConfig(info, size);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * Uses the same request layout and reply as InitGameConfig and differs only in the
             * transaction code, so the service tells the two calls apart by that code alone.
             */
            @Override
            public int UpdateGameConfig(GameConfig[] info, int size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(info, 0);
                    _data.writeInt(size);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_UpdateGameConfig, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().UpdateGameConfig(info, size);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * Sends the ThreadLoad array and size exactly as the GameConfig calls do, and reads
             * back one int.
             */
            @Override
            public int RegisterCriticalThreads(ThreadLoad[] threads, int size)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(threads, 0);
                    _data.writeInt(size);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_RegisterCriticalThreads, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().RegisterCriticalThreads(threads, size);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * writeIntArray sends the length, or -1 for null, and then the values. For tids {101,
             * 102}, the parcel carries 2, 101, 102, followed by size.
             */
            @Override
            public int UnregisterCriticalThreads(int[] tids, int size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeIntArray(tids);
                    _data.writeInt(size);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_UnregisterCriticalThreads, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().UnregisterCriticalThreads(tids, size);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * ui is not written to the request: only index and param go out, and ui is filled from
             * the reply. On the fallback path, the default implementation receives the caller's ui
             * directly.
             */
            @Override
            public int QuerySystemIndex(int index, int param, SystemIndex ui)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    _data.writeInt(param);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_QuerySystemIndex, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().QuerySystemIndex(index, param, ui);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                    if ((0 != _reply.readInt())) {
                        ui.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * Sends only ui's length so the service can size its own array; after the call,
             * readTypedArray overwrites ui's elements with the returned ones.
             * Parcel.readTypedArray throws when the returned length differs from ui.length, so for
             * a four-element ui the service must send back exactly four entries.
             */
            @Override
            public int QuerySystemIndices(int para, int inCnt, SystemIndex[] ui, int outCnt)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(para);
                    _data.writeInt(inCnt);
                    if ((ui == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(ui.length);
                    }
                    _data.writeInt(outCnt);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_QuerySystemIndices, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().QuerySystemIndices(para, inCnt, ui, outCnt);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                    _reply.readTypedArray(ui, SystemIndex.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * Another blocking void call; it returns only after the service has handled the
             * request or reported an exception.
             */
            @Override
            public void SetForeground(int pid, int tid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(tid);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_SetForeground, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().SetForeground(pid, tid);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends nothing but the token. The reply holds the int result, then six flagged
             * objects in declaration order, each read into the caller's instance, so none of the
             * six may be null when its flag is 1.
             */
            @Override
            public int GetPerfReport(PerfReport perfReport, SystemIndex cpu, SystemIndex throttle,
                                     SystemIndex priority, SystemIndex gpu, SystemIndex hotplug)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_GetPerfReport, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().GetPerfReport(perfReport, cpu, throttle, priority, gpu, hotplug);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                    if ((0 != _reply.readInt())) {
                        perfReport.readFromParcel(_reply);
                    }
                    if ((0 != _reply.readInt())) {
                        cpu.readFromParcel(_reply);
                    }
                    if ((0 != _reply.readInt())) {
                        throttle.readFromParcel(_reply);
                    }
                    if ((0 != _reply.readInt())) {
                        priority.readFromParcel(_reply);
                    }
                    if ((0 != _reply.readInt())) {
                        gpu.readFromParcel(_reply);
                    }
                    if ((0 != _reply.readInt())) {
                        hotplug.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * Sends three ints and reads one back. The stub case calls the second argument
             * predicted, while the interface calls it workload; the encoding is the same either
             * way.
             */
            @Override
            public int PredictWorkload(int session, int workload, int scope)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(session);
                    _data.writeInt(workload);
                    _data.writeInt(scope);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_PredictWorkload, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().PredictWorkload(session, workload, scope);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * StartService and StopService share one layout: the token plus pid go out, and one
             * int comes back.
             */
            @Override
            public int StartService(int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_StartService, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().StartService(pid);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            @Override
            public int StopService(int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_StopService, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().StopService(pid);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * One-way: no reply parcel is obtained, transact gets null and FLAG_ONEWAY, and the
             * method returns once the request is handed to the binder driver. No result or
             * service-side exception comes back, and only _data needs recycling.
             */
            @Override
            public void SyncRenderingFrameId(int pid, int tid, int fpsLevel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(tid);
                    _data.writeInt(fpsLevel);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_SyncRenderingFrameId, _data, null, Binder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().SyncRenderingFrameId(pid, tid, fpsLevel);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way, like SyncRenderingFrameId, so the caller cannot confirm from this call that
             * the option was applied.
             */
            @Override
            public void SetOption(int op, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(op);
                    _data.writeInt(value);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_SetOption, _data, null, Binder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().SetOption(op, value);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Blocking: it returns whatever int the service wrote after the header.
             */
            @Override
            public int GetOption(int op) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(op);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_GetOption, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().GetOption(op);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * One-way with three ints and no reply.
             */
            @Override
            public void SettingUpdate(int pid, int tid, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(tid);
                    _data.writeInt(mode);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_SettingUpdate, _data, null, Binder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().SettingUpdate(pid, tid, mode);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * frameId is sent as a long after four ints. onTransact reads it with readLong, so
             * both sides must keep it 64-bit.
             */
            @Override
            public void SyncRenderingTimedFrameId(int pid, int tid, int fpsLevel, int mode,
                                                  long frameId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(tid);
                    _data.writeInt(fpsLevel);
                    _data.writeInt(mode);
                    _data.writeLong(frameId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_SyncRenderingTimedFrameId, _data, null, Binder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().SyncRenderingTimedFrameId(pid, tid, fpsLevel, mode,
                                frameId);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends five ints and reads one back. The service-side case reads them as resource,
             * val and opt, while the interface says priority, share and level; order alone binds
             * them.
             */
            @Override
            public int SetBoostHint(int pid, int tid, int resource, int val, int opt)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(tid);
                    _data.writeInt(resource);
                    _data.writeInt(val);
                    _data.writeInt(opt);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_SetBoostHint, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().SetBoostHint(pid, tid, resource, val, opt);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * request is never written into the call. It receives the service's BoostRequest from
             * the reply, which onTransact includes every time, so a non-null instance is required.
             */
            @Override
            public int QueryBoostHint(int pid, int tid, BoostRequest request)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(tid);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_QueryBoostHint, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().QueryBoostHint(pid, tid, request);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                    if ((0 != _reply.readInt())) {
                        request.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * Sends two ints and reads one back.
             */
            @Override
            public int SetTargetFPS(int port, int fps) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(port);
                    _data.writeInt(fps);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_SetTargetFPS, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().SetTargetFPS(port, fps);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * Uses the same length-only request and readTypedArray refill as QuerySystemIndices,
             * with SystemIndex64 elements; the returned array length must again equal ui.length.
             */
            @Override
            public int QuerySystemIndices64(int para, int inCnt, SystemIndex64[] ui, int outCnt)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(para);
                    _data.writeInt(inCnt);
                    if ((ui == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(ui.length);
                    }
                    _data.writeInt(outCnt);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_QuerySystemIndices64, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().QuerySystemIndices64(para, inCnt, ui, outCnt);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                    _reply.readTypedArray(ui, SystemIndex64.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * The string may be null. writeString records that, so the service's readString sees
             * null too.
             */
            @Override
            public int SendConfigData(int index, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    _data.writeString(data);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_SendConfigData, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().SendConfigData(index, data);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * One-way, with five ints and a trailing long; the parameter named isBegin here is
             * called mode in the interface.
             */
            @Override
            public void NotifyThreadStatus(int session, int tid, int workload, int command,
                                           int isBegin, long frameId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(session);
                    _data.writeInt(tid);
                    _data.writeInt(workload);
                    _data.writeInt(command);
                    _data.writeInt(isBegin);
                    _data.writeLong(frameId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_NotifyThreadStatus, _data, null, Binder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().NotifyThreadStatus(session, tid, workload, command,
                                isBegin, frameId);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way; the third int is named op2 here and mode in the interface.
             */
            @Override
            public void SetOptionV2(int op, int value, int op2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(op);
                    _data.writeInt(value);
                    _data.writeInt(op2);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_SetOptionV2, _data, null, Binder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().SetOptionV2(op, value, op2);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends four ints and reads one back; the ints are forwarded in declared order.
             */
            @Override
            public int PredictThreadWorkload(int rawWorkload, int predicted, int br, int scope)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(rawWorkload);
                    _data.writeInt(predicted);
                    _data.writeInt(br);
                    _data.writeInt(scope);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_PredictThreadWorkload, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().PredictThreadWorkload(rawWorkload, predicted, br
                                , scope);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * writeIntArray puts the array length, or -1, before the values, and the five ints
             * follow. The size argument is sent on its own and is not taken from tids.
             */
            @Override
            public int BoostCPUThreads(int[] tids, int size, int op, int priority, int duration,
                                       int tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeIntArray(tids);
                    _data.writeInt(size);
                    _data.writeInt(op);
                    _data.writeInt(priority);
                    _data.writeInt(duration);
                    _data.writeInt(tag);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_BoostCPUThreads, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().BoostCPUThreads(tids, size, op, priority, duration
                                , tag);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * Sends five ints and reads one back, under the GaiHintCPU code.
             */
            @Override
            public int GaiHintCPU(int cmd, int param, int tgid, int priority, int duration)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cmd);
                    _data.writeInt(param);
                    _data.writeInt(tgid);
                    _data.writeInt(priority);
                    _data.writeInt(duration);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_GaiHintCPU, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().GaiHintCPU(cmd, param, tgid, priority, duration);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * writeStringArray sends the length, or -1 for null, and then each string; null
             * elements survive the trip.
             */
            @Override
            public int PerfHintWebkit(String[] info, int port, int mgmt, int tid, int mode, int ts)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(info);
                    _data.writeInt(port);
                    _data.writeInt(mgmt);
                    _data.writeInt(tid);
                    _data.writeInt(mode);
                    _data.writeInt(ts);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_PerfHintWebkit, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().PerfHintWebkit(info, port, mgmt, tid, mode, ts);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * One-way; frameId is an int here, unlike the long frame ids that NotifyThreadStatus
             * uses.
             */
            @Override
            public void NotifyFramePhase(int session, int phase, int frameId, int mode)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(session);
                    _data.writeInt(phase);
                    _data.writeInt(frameId);
                    _data.writeInt(mode);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_NotifyFramePhase, _data, null, Binder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().NotifyFramePhase(session, phase, frameId, mode);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way; scene may be null.
             */
            @Override
            public void SetSceneHint(String scene, int cmd, int param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(scene);
                    _data.writeInt(cmd);
                    _data.writeInt(param);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_SetSceneHint, _data, null, Binder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().SetSceneHint(scene, cmd, param);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Blocking call with no arguments. The reply's presence flag decides between a new
             * ParcelFileDescriptor and null. The descriptor is this process's own copy and stays
             * open until the caller closes it.
             */
            @Override
            public ParcelFileDescriptor getSharedMemFd() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelFileDescriptor return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSharedMemFd, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getSharedMemFd();
                    }
                    _reply.readException();
                    // createFromParcel runs before _reply is recycled in finally, because the
                    // descriptor has to be taken out of the parcel while the parcel is still
                    // valid.
                    if ((0 != _reply.readInt())) {
                        return_data = ParcelFileDescriptor.CREATOR.createFromParcel(_reply);
                    } else {
                        return_data = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * One-way; it sends two strings, then three ints.
             */
            @Override
            public void NotifyAppState(String packageName, String className, int thread, int state,
                                       int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(className);
                    _data.writeInt(thread);
                    _data.writeInt(state);
                    _data.writeInt(mode);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_NotifyAppState, _data, null, Binder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().NotifyAppState(packageName, className, thread, state,
                                mode);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Blocking; one int goes in and one int comes out.
             */
            @Override
            public int QueryServiceVersion(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_QueryServiceVersion, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().QueryServiceVersion(type);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }

            /**
             * Blocking, with the same shape as QueryServiceVersion under a separate code.
             */
            @Override
            public int DebugScene(int arg0, int arg1) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int return_data;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(arg0);
                    _data.writeInt(arg1);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_DebugScene, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().DebugScene(arg0, arg1);
                    }
                    _reply.readException();
                    return_data = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_data;
            }
        }
    }

    /**
     * A do-nothing implementation: every int method returns 0, every void method returns
     * immediately, and asBinder and getSharedMemFd return null. None of its methods throws,
     * despite declaring RemoteException.
     */
    class Default implements com.mediatek.magt.IMagtService {
        @Override
        public int BoostCPUThreads(int[] tids, int size, int op, int priority, int duration,
                                   int tag) throws RemoteException {
            return 0;
        }

        @Override
        public int DebugScene(int arg0, int arg1) throws RemoteException {
            return 0;
        }

        @Override
        public int GaiHintCPU(int cmd, int param, int tgid, int priority, int duration)
                throws RemoteException {
            return 0;
        }

        @Override
        public int GetOption(int op) throws RemoteException {
            return 0;
        }

        /**
         * Leaves all six out-parameters exactly as the caller passed them and returns 0.
         */
        @Override
        public int GetPerfReport(PerfReport perfReport, SystemIndex cpu, SystemIndex throttle,
                                 SystemIndex priority, SystemIndex gpu, SystemIndex hotplug)
                throws RemoteException {
            return 0;
        }

        @Override
        public int Init(int pid, int tid, int sessionType, SystemInit ui) throws RemoteException {
            return 0;
        }

        @Override
        public int InitGameConfig(GameConfig[] info, int size) throws RemoteException {
            return 0;
        }

        @Override
        public void NotifyAppState(String packageName, String className, int thread, int state,
                                   int mode) throws RemoteException {
        }

        @Override
        public void NotifyFramePhase(int session, int phase, int frameId, int mode)
                throws RemoteException {
        }

        @Override
        public void NotifyThreadStatus(int session, int tid, int workload, int command,
                                       int isBegin, long frameId) throws RemoteException {
        }

        @Override
        public int PerfHintWebkit(String[] info, int port, int mgmt, int tid, int mode, int ts)
                throws RemoteException {
            return 0;
        }

        @Override
        public int PredictThreadWorkload(int rawWorkload, int predicted, int br, int scope)
                throws RemoteException {
            return 0;
        }

        @Override
        public int PredictWorkload(int session, int workload, int scope) throws RemoteException {
            return 0;
        }

        @Override
        public int QueryBoostHint(int pid, int tid, BoostRequest request) throws RemoteException {
            return 0;
        }

        @Override
        public int QueryServiceVersion(int type) throws RemoteException {
            return 0;
        }

        /**
         * ui is left unchanged, so the caller sees whatever the object held before the call.
         */
        @Override
        public int QuerySystemIndex(int index, int param, SystemIndex ui) throws RemoteException {
            return 0;
        }

        /**
         * The array's slots are left as they were, and 0 is returned.
         */
        @Override
        public int QuerySystemIndices(int para, int inCnt, SystemIndex[] ui, int outCnt)
                throws RemoteException {
            return 0;
        }

        @Override
        public int QuerySystemIndices64(int para, int inCnt, SystemIndex64[] ui, int outCnt)
                throws RemoteException {
            return 0;
        }

        @Override
        public int RegisterCriticalThreads(ThreadLoad[] threads, int size) throws RemoteException {
            return 0;
        }

        @Override
        public void Release(int pid, int tid) throws RemoteException {
        }

        @Override
        public int SendConfigData(int index, String data) throws RemoteException {
            return 0;
        }

        @Override
        public int SetBoostHint(int pid, int tid, int resource, int val, int opt)
                throws RemoteException {
            return 0;
        }

        @Override
        public void SetForeground(int pid, int tid) throws RemoteException {
        }

        @Override
        public void SetOption(int op, int value) throws RemoteException {
        }

        @Override
        public void SetOptionV2(int op, int value, int op2) throws RemoteException {
        }

        @Override
        public void SetSceneHint(String scene, int cmd, int param) throws RemoteException {
        }

        @Override
        public int SetTargetFPS(int port, int fps) throws RemoteException {
            return 0;
        }

        @Override
        public void SettingUpdate(int pid, int tid, int mode) throws RemoteException {
        }

        @Override
        public int StartService(int pid) throws RemoteException {
            return 0;
        }

        @Override
        public int StopService(int pid) throws RemoteException {
            return 0;
        }

        @Override
        public void SyncRenderingFrameId(int pid, int tid, int fpsLevel) throws RemoteException {
        }

        @Override
        public void SyncRenderingTimedFrameId(int pid, int tid, int fpsLevel, int mode,
                                              long frameId) throws RemoteException {
        }

        @Override
        public int UnregisterCriticalThreads(int[] tids, int size) throws RemoteException {
            return 0;
        }

        @Override
        public int UpdateGameConfig(GameConfig[] info, int size) throws RemoteException {
            return 0;
        }

        /**
         * Returns null because no binder backs this object.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        /**
         * This null matches what Proxy.getSharedMemFd returns when the reply's presence flag is 0.
         */
        @Override
        public ParcelFileDescriptor getSharedMemFd() throws RemoteException {
            return null;
        }
    }
}
