/*
 * Wraps the render_accelerating system service as one process-wide client that drives FRC,
 * SR/HESR, memc settings and a demo window on the device. getInstance builds the client, registers
 * a state listener and starts an event thread. Service reports and internally raised events pass
 * through forwardIrisEvent into that thread's handler, which consumes some, shows the rest to
 * registered RAListener filters and then hands them to the IrisStateListener and the native
 * eventHandler. JSON configuration from setIrisConfiguration is kept in static fields (SR entries,
 * the memc config, deferred chip commands) that the turn-on paths read later, so configuration
 * should come before turnOnSR or turnOnFrc. The static FRC entry points switch SR off and on again
 * around FRC changes, and reset tears everything down so getInstance can build a new client.
 */
package com.prinovik.iris.mvdlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SharedMemory;
import android.os.SystemClock;
import android.os.renderacc.RenderAcceleratingManager;
import android.os.renderacc.RenderAcceleratingStateListener;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenderAMClient {

    private static final String TAG = "RenderAMClient";

    /**
     * Published by getInstance only after init has run, and cleared by reset; volatile so the
     * unsynchronized null checks in getInstance and in the static entry points see a fully built
     * client.
     */
    public static volatile RenderAMClient instance;
    /**
     * SR entries chosen by setSRData: both are set together or both left null. The SR on/off paths
     * work on copies made through toString, so these keep the parsed values after setSRData's size
     * adjustment.
     */
    private static JSONObject mFrcSrConfig;
    private static JSONObject mPtSrConfig;

    /**
     * Only read in sendSRCommand and never changed in this class, so the setDeviceCommand fallback
     * is used whenever setDeviceBuffer is not known to work.
     */
    private static boolean mIsSupport_setDeviceCommand = true;
    /**
     * Becomes true after the first setDeviceBuffer probe that returns normally; while false,
     * check_setDeviceBuffer probes again on each call and sendSRCommand falls back to
     * setDeviceCommand.
     */
    private static boolean mIsSupport_setDeviceBuffer;

    /**
     * Static state shared by the instance and static methods; created in init, so the static FRC
     * and SR entry points need getInstance to have run first.
     */
    private static FRCState mFRCState;
    private static SRState mSRState;
    /**
     * Mode passed to turnOnFrc when an SR path needs FRC running underneath; turnOnFrc does not
     * record this mode, so mFRCState.mFRCOn keeps reflecting only FRC the caller asked for.
     */
    private final int FRC_MODE_255 = 0xFF;
    private int mUserFrcState; //2:Disable, 3:Enable

    /**
     * Holds the memc config JSON that setEmvConfiguration merges into and sendIrisSetting sends;
     * each of those methods builds the same default when it is still null, so whichever runs first
     * creates it.
     */
    private static EMVSetting mEMVSetting = new EMVSetting();
    /**
     * Created by init and used by setVsyncEvent, which returns false while it is null.
     */
    private static VsyncGenerator mVsyncGenerator = null;

    /**
     * Guards mChipConfigMap, which setOverrideGameMemcCfg fills from the caller's thread and
     * configChips replays at each turnOnFrc.
     */
    private ReentrantLock mLockConfigMap;
    private Map<String, Runnable> mChipConfigMap;

    private RenderAcceleratingManager mRaManager;
    private RaStateListener mListener;
    private String mPackageName;
    /**
     * Single-thread executor on which the service delivers RaStateListener callbacks, so reports
     * are handled one at a time and off the caller's thread.
     */
    private ExecutorService mExecutorService;
    /**
     * Set by IrisEventThread.run once that thread's looper exists; reset quits it to end the
     * thread.
     */
    private Looper mLooper;

    private IrisEventThread eventThread;
    /**
     * Capability bits cached once in init; checkDeviceCapability reads this copy, while
     * queryChipCapability asks the service again each time.
     */
    private static int mChipCapability = 0;

    private static final String RENDER_ACCELERATING_SERVICE = "render_accelerating";
    /**
     * Chip type from getIrisChipFeature, read in init; values above 7 enable model loading and
     * HESR entries in setSRData.
     */
    private static int mChipFeature;

    private static native void initJNILib();

    private static native void uninitJNILib();

    /**
     * Native receiver for every event, called by eventForwarder after the Java listener.
     */
    private static native void eventHandler(int eventId);

    private static native boolean checkProp();

    /**
     * Overwritten by every getInstance call, including calls that return an already built client.
     */
    public static String mUnityPlayerClassName = "com.unity3d.player.UnityPlayer";

    /**
     * Last window requested through setDomeWindow, in the caller's screen coordinates;
     * setDemoWindow copies and rotates it for the current orientation, and removeDomeWindow
     * replaces it with a fresh object.
     */
    public static DemoWindowParams demoWindowParams = new DemoWindowParams();

    @SuppressLint("WrongConstant")
    private void init() {
        Activity currentActivity = getActivity();

        // thread for receiving iris events
        eventThread = new IrisEventThread();
        eventThread.start();

        // getSystemService gives null when the service is absent; the public methods then take
        // their ERROR_NO_INIT branch.
        mRaManager = (RenderAcceleratingManager) currentActivity.getSystemService(RENDER_ACCELERATING_SERVICE);
        mExecutorService = Executors.newSingleThreadExecutor();
        if (mRaManager != null) {
            mListener = new RaStateListener();
            mRaManager.addStateListener(mExecutorService, mListener);

            mChipCapability = mRaManager.getDeviceCapability();
        }
        mPackageName = currentActivity.getPackageName();

        mChipFeature = getIrisChipFeature();

        mSRState = new SRState();

        mFRCState = new FRCState();

        mVsyncGenerator = new VsyncGenerator(currentActivity);
    }

    /**
     * Probes whether the service's setDeviceBuffer exists by sending a real pass-through SR off
     * command with zero sizes and values, owned by this app's package. Once the flag is true the
     * probe is skipped; with no client or no service the current flag is returned unchanged.
     */
    private static boolean check_setDeviceBuffer() {
        if (instance == null || instance.mRaManager == null || mIsSupport_setDeviceBuffer) {
            return mIsSupport_setDeviceBuffer;
        }

        try {
            String config = "{\"sr_config\":[" +
                    "{\"name\":\"pt-sr-off\",\"owner\":\"AppPackageName\",\"cmd\":" + 0xC0 +
                    ",\"type\":0,\"hsize\":0,\"vsize\":0,\"value1\":0,\"value2\":0,\"value3\":0,\"value4\":0}" +
                    "]}";

            if (instance.mPackageName != null) {
                // Without a package name the placeholder owner text stays in the command.
                config = config.replace("AppPackageName", instance.mPackageName);
            }
            instance.mRaManager.setDeviceBuffer(config, null);
            mIsSupport_setDeviceBuffer = true;
        } catch (NoSuchMethodError e) {
            // A missing method marks the buffer path as unsupported; any other exception leaves
            // the flag false, so the next call probes again.
            mIsSupport_setDeviceBuffer = false;
            Log.d(TAG, "setDeviceBuffer error: " + "NoSuchMethodError");
        } catch (Exception e) {
            Log.d(TAG, "setDeviceBuffer Exception: " + e.getMessage());
        }

        return mIsSupport_setDeviceBuffer;
    }

    /**
     * Sends one SR JSON command, preferring setDeviceBuffer, which also carries the model shared
     * memory, and otherwise setDeviceCommand, which gets only the string and drops data. Errors
     * are only logged, so callers cannot tell a failed send.
     */
    public void sendSRCommand(String str, SharedMemory data) {
        try {
            if (mRaManager != null) {
                if (mIsSupport_setDeviceBuffer) {
                    Log.d(TAG, "sendSRCommand(" + str + "," + data + ")");

                    Log.d(TAG, "setDeviceBuffer ->" + mRaManager.setDeviceBuffer(str, data));
                } else if (mIsSupport_setDeviceCommand) {
                    setDeviceCommand(str);
                }
            }
        } catch (NoSuchMethodError e) {
            Log.d(TAG, "sendSRCommand error:" + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "sendSRCommand error:" + e.getMessage());
        }
    }

    /**
     * Runs every deferred chip command stored in mChipConfigMap while holding its lock; the map is
     * a HashMap, so commands run in no fixed order. turnOnFrc calls this first so stored overrides
     * reach the device before FRC starts.
     */
    private void configChips() {
        if (mRaManager == null) {
            return;
        }
        mLockConfigMap.lock();
        for (Map.Entry<String, Runnable> entry : mChipConfigMap.entrySet()) {
            String key = entry.getKey();
            Runnable func = entry.getValue();
            Log.d(TAG, "configChips: " + key);
            func.run();
        }
        mLockConfigMap.unlock();
    }

    /**
     * Receives service state reports on mExecutorService. Ids below 10 collapse to two values: 3
     * stays 3 and every other low id becomes 2, while ids of 10 and above pass unchanged; for
     * example 5 is forwarded as 2 and 1010 as 1010.
     */
    private class RaStateListener implements RenderAcceleratingStateListener {
        @Override
        public void onStateReport(int eventId) {
            Log.d(TAG, "onStateReport:" + eventId);

            if (eventId < 10) {
                if (eventId == 3) {
                    forwardIrisEvent(3);
                } else {
                    forwardIrisEvent(2);
                }
            } else {
                forwardIrisEvent(eventId);
            }
        }
    }

    /**
     * Posts the event to the event thread as a message with what 1 and arg2 2 so its handler can
     * filter it; if the thread exists but has not yet created its handler, the event is dropped.
     * With no event thread at all, the event is delivered synchronously through eventForwarder.
     */
    public void forwardIrisEvent(int eventId) {
        if (eventThread != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = eventId;
            msg.arg2 = 2; // source for iris event

            Handler nativeHandler = eventThread.mIrisEventHandler;
            if (nativeHandler != null) {
                nativeHandler.sendMessage(msg);
            }
        } else {
            eventForwarder(eventId);
        }
    }

    /**
     * A missing or unreadable path makes setSRData log and skip model loading.
     */
    private static boolean isFileReadable(String filename) {
        File f = new File(filename);
        return f.exists() && f.canRead();
    }

    /**
     * Loads an SR model into mSRState.mModelSharedMemory. Input longer than 4096 characters is
     * taken as Base64 model data and anything shorter as a file path, which also names the region;
     * Base64 data gets the name "null". Below API level O_MR1 the bytes are read but nothing is
     * stored. Errors are logged and rethrown to setSRData.
     */
    public static void createSharedMemoryFromFilePath(String str) throws Exception {
        byte[] data = null;
        try {
            String models = "null";
            if (str.length() > 4096) {
                // In Base64 format.
                data = Base64.decode(str, Base64.DEFAULT);
                Log.d(TAG, "fileData length:" + data.length);
            } else {
                // In file path.
                models = str;
                File file = new File(str);
                try (FileInputStream fioStream = new FileInputStream(file)) {
                    // The whole file goes into one array sized from File.length, cast to int.
                    int length = (int) file.length();
                    data = new byte[length];
                    fioStream.read(data);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // Any earlier model region is closed first, so only one region is held at a time.
                if (mSRState.mModelSharedMemory != null) {
                    mSRState.mModelSharedMemory.close();
                    mSRState.mModelSharedMemory = null;
                }
                mSRState.mModelSharedMemory = SharedMemory.create(models, data.length);
                ByteBuffer buffer = mSRState.mModelSharedMemory.mapReadWrite();
                buffer.put(data);
                // flip sets the mapped buffer's limit to the bytes written and its position back
                // to zero.
                buffer.flip();
            }
        } catch (Exception e) {
            Log.e(TAG, "createSharedMemoryFromFilePath error:" + e.getMessage());
            throw e;
        }
    }

    /**
     * Parses {"sr_config":[...]} with an optional model_file or model_data and keeps one
     * pass-through entry and one FRC entry. Returns true only when both were found; otherwise both
     * are cleared, and on any JSON or model error the model region is released too.
     * mSRState.mSRMode and mPackageName stay as set by the last entry processed, even on failure.
     */
    public static boolean setSRData(String srConfig) {
        Log.d(TAG, "setSRData:" + srConfig);
        // Runs the setDeviceBuffer probe first, because HESR entries are accepted only when that
        // path works.
        check_setDeviceBuffer();
        // Old entries are dropped up front so a failed parse never leaves a stale pair behind.
        mPtSrConfig = null;
        mFrcSrConfig = null;
        try {
            JSONObject jsonOjb = new JSONObject(srConfig);
            JSONArray jsonArr = jsonOjb.getJSONArray("sr_config");
            // Models load only for chip types above 7; model_file takes precedence over
            // model_data, and an unreadable file is only logged.
            if (mChipFeature > 7) {
                if (!jsonOjb.isNull("model_file")) {
                    String fileName = jsonOjb.getString("model_file");
                    Log.d(TAG, "setSRData: model_file=" + fileName);
                    if (!isFileReadable(fileName)) {
                        Log.d(TAG, "setSRData error:" + "File not found. " + fileName);
                    } else {
                        createSharedMemoryFromFilePath(fileName);
                    }
                } else if (!jsonOjb.isNull("model_data")) {
                    String modelData = jsonOjb.getString("model_data");
                    createSharedMemoryFromFilePath(modelData);
                }
            }

            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObject = jsonArr.getJSONObject(i);
                String name = jsonObject.getString("name");

                // Entries whose name contains "-off" are skipped; getInt throws for any missing
                // size or value field, which sends the whole call to the catch block.
                if (!name.contains("-off")) {
                    String owner = jsonObject.getString("owner");
                    int hsize = jsonObject.getInt("hsize");
                    int vsize = jsonObject.getInt("vsize");
                    int value1 = jsonObject.getInt("value1");
                    int value2 = jsonObject.getInt("value2");
                    int value3 = jsonObject.getInt("value3");
                    int value4 = jsonObject.getInt("value4");

                    Point rawDisplaySize = PxlwSDKLib.getPhysicalScreenSize(PxlwSDKLib.getActivity());
                    // Only the area is compared, and on a match the longer side loses 4. On a
                    // 1080x2400 screen an entry with hsize 2400 and vsize 1080 matches and is
                    // stored with hsize 2396; the log below still shows the parsed values.
                    if ((rawDisplaySize.x * rawDisplaySize.y) == (hsize * vsize)) {
                        if (hsize >= vsize) {
                            jsonObject.put("hsize", hsize - 4);
                        } else {
                            jsonObject.put("vsize", vsize - 4);
                        }
                    }

                    mSRState.mPackageName = owner;
                    // "hesr" is tested before "sr" because every hesr name also contains sr. HESR
                    // entries are dropped unless setDeviceBuffer works and the chip type is above
                    // 7, though the owner was already stored before the skip.
                    if (name.contains("hesr")) {
                        if (mIsSupport_setDeviceBuffer && mChipFeature > 7) {
                            mSRState.mSRMode = SRState.Mode.HESR;
                        } else {
                            // firmware does not support hesr
                            continue;
                        }
                    } else if (name.contains("sr")) {
                        mSRState.mSRMode = SRState.Mode.LPSR;
                    }
                    Log.d(TAG, "setSRData: mSRMode=" + mSRState.mSRMode);

                    Log.d(TAG, "setSRData: " + "name=" + name + " owner=" + owner
                            + " hsize=" + hsize + " vsize=" + vsize + " value1=" + value1 + " value2=" + value2
                            + " value3=" + value3 + " value4=" + value4);

                    // Names containing "pt" fill the pass-through slot and other names containing
                    // "frc" the FRC slot; a later match overwrites an earlier one until both slots
                    // are full, when the loop stops.
                    if (name.contains("pt")) {
                        mPtSrConfig = jsonObject;
                    } else if (name.contains("frc")) {
                        mFrcSrConfig = jsonObject;
                    }

                    if (mPtSrConfig != null && mFrcSrConfig != null) {
                        break;
                    }
                }
            }
            if (mPtSrConfig != null && mFrcSrConfig != null) {
                return true;
            } else {
                mPtSrConfig = null;
                mFrcSrConfig = null;
            }

        } catch (Exception e) {
            // Releases a model loaded earlier in this call so a failed config does not keep it.
            if (mSRState != null && mSRState.mModelSharedMemory != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    mSRState.mModelSharedMemory.close();
                }
                mSRState.mModelSharedMemory = null;
            }

            Log.e(TAG, "setSRData error:" + e.getMessage());
        }
        return false;
    }

    /**
     * Delivers an event first to the registered IrisStateListener under islLock, swallowing its
     * exceptions, then to native code outside the lock; the native call happens even when no
     * listener is set or the listener throws.
     */
    private static void eventForwarder(int eventId) {
        Log.d(TAG, "eventForwarder:" + eventId);
        islLock.lock();
        try {
            IrisStateListener listener = mClientListener;
            if (listener != null) {
                listener.onStateReport(eventId);
            }
        } catch (Exception e) {
            Log.d(TAG, "eventForwarder error:" + e.getMessage());
        } finally {
            islLock.unlock();
        }

        eventHandler(eventId);
    }

    /**
     * Lazily builds the single client with double-checked locking on the volatile instance. After
     * publishing, it loads the native library and posts event -9999 to the UI thread; failures
     * there are only logged and the client is still returned. Later calls only update
     * mUnityPlayerClassName.
     */
    public static RenderAMClient getInstance(String unityClassName) {
        mUnityPlayerClassName = unityClassName;

        if (instance == null) {
            synchronized (RenderAMClient.class) {
                if (instance == null) {
                    // Published only once init() is done, so other threads never see a half-built
                    // client.
                    RenderAMClient client = new RenderAMClient();
                    client.init();
                    instance = client;

                    try {
                        initJNILib();

                        // The -9999 event goes straight through eventForwarder on the UI thread,
                        // so it reaches the listener and native code without passing the event
                        // thread's filters.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                eventForwarder(-9999);
                            }
                        });
                    } catch (NoSuchMethodError e) {
                        Log.i(TAG, e.getMessage());
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }

        return instance;
    }


    /**
     * Read by eventForwarder and replaced by registerRAMCallback, both under islLock.
     */
    private static IrisStateListener mClientListener = null;
    private static ReentrantLock islLock = new ReentrantLock();

    /**
     * Replaces any earlier listener; null stops Java delivery while native delivery in
     * eventForwarder continues. Taking islLock makes the swap wait for a callback in progress.
     */
    public static void registerRAMCallback(IrisStateListener listener) {
        islLock.lock();
        mClientListener = listener;
        Log.d(TAG, "setIrisStateListener");
        islLock.unlock();
    }

    /**
     * Only sets up the fields init relies on; getInstance always calls init before publishing the
     * object.
     */
    private RenderAMClient() {
        mUserFrcState = 0;
        eventThread = null;

        mChipConfigMap = new HashMap<>();
        mLockConfigMap = new ReentrantLock();
        mLooper = null;
    }

    // dispatches iris events to the registered filters and to native code
    public class IrisEventThread extends Thread {
        public static final String TAG = "RenderAMClient";
        /**
         * Created inside run, so it stays null until the thread has prepared its looper;
         * forwardIrisEvent reads it without locking.
         */
        public Handler mIrisEventHandler = null;
        /**
         * Filters keyed by name, so adding under an existing name replaces the old filter; guarded
         * by mLock because other threads add and remove while the handler iterates.
         */
        private Map<String, RAListener> messageFilters = new HashMap<String, RAListener>();
        private ReentrantLock mLock = new ReentrantLock();
        /**
         * Created at the start of run and used only on this thread by handleSdLayerEvent.
         */
        private EventState eventState = null;

        /**
         * Remembers the last system control event and SD layer event so handleSdLayerEvent can
         * derive IRIS_FRC_EXITED; mutilWindowEvent latches to 1 after that event is sent and
         * returns to 0 on IRIS_SYS_CTRL_ON.
         */
        class EventState {
            // these events are used to generate event 1010 (mutilWindowEvent)
            public int irisCtrlEvent;
            public long irisCtrlTimestamp;
            public int sdLayersEvent;
            public long sdLayersTimestamp;

            public int mutilWindowEvent;

            public EventState() {
                irisCtrlEvent = 0;
                irisCtrlTimestamp = 0;
                sdLayersEvent = 0;
                sdLayersTimestamp = 0;
                mutilWindowEvent = 0;
            }
        }

        /**
         * Runs on the event thread, so listener and native callbacks for queued events happen
         * there.
         */
        private void sendEventToNative(int eventId) {
            Log.d(TAG, "handleMessage send :0x" + Integer.toHexString(eventId) + "(" + eventId + ")");
            eventForwarder(eventId);
        }

        /**
         * Returns true for events it consumes, which then skip the filters and the plain native
         * forward. Only the SD layer and system context ranges are consumed; control on and off
         * events are recorded but still return false.
         */
        private boolean handleSdLayerEvent(Message msg) {
            final int event = msg.arg1;

            // SD layer events are consumed here
            if (event >= EventValue.SD_LAYERS_STATE_START && event <= EventValue.SD_LAYERS_STATE_RESERVED) {
                long timestamp = System.currentTimeMillis();

                // IRIS_FRC_EXITED is sent once per control-off period: only when the last control
                // event was off, all bits of 0x10188 are set in this event, and the latch is
                // clear.
                if (eventState.irisCtrlEvent == EventValue.IRIS_SYS_CTRL_OFF && (event & 0x10188) == 0x10188
                        && eventState.mutilWindowEvent == 0) {
                    sendEventToNative(EventValue.IRIS_FRC_EXITED);
                    eventState.mutilWindowEvent = 1;
                }

                eventState.sdLayersTimestamp = timestamp;
                eventState.sdLayersEvent = event;

                return true;
            } else if (event >= EventValue.SYS_CONTEXT_STATE_START && event <= EventValue.SYS_CONTEXT_STATE_RESERVED) {
                // forward each flagged bit as its own event
                if ((event & 0x20004) == 0x20004) {
                    sendEventToNative(0x20004);
                }

                if ((event & 0x20008) == 0x20008) {
                    sendEventToNative(0x20008);
                }

                if ((event & 0x20001) == 0x20001) {
                    sendEventToNative(0x20001);
                }

                return true;
            } else if (event == EventValue.IRIS_SYS_CTRL_OFF || event == EventValue.IRIS_SYS_CTRL_ON) {
                long timestamp = System.currentTimeMillis();

                eventState.irisCtrlEvent = event;
                eventState.irisCtrlTimestamp = timestamp;
                // Turning control back on clears the latch so the next off period can raise
                // IRIS_FRC_EXITED again.
                if (event == EventValue.IRIS_SYS_CTRL_ON) {
                    eventState.mutilWindowEvent = 0;
                }
            }

            return false;
        }

        /**
         * Returns false only if the map put throws a RuntimeException.
         */
        public boolean addFilter(String name, RAListener listener) {
            mLock.lock();
            try {
                messageFilters.put(name, listener);
            } catch (RuntimeException e) {
                Log.e(TAG, "addFilter: " + e.getMessage());
                return false;
            } finally {
                mLock.unlock();
            }
            return true;
        }

        public void removeFilter(String name) {
            mLock.lock();
            try {
                messageFilters.remove(name);
            } catch (RuntimeException e) {
                Log.e(TAG, "removeFilter: " + e.getMessage());
            } finally {
                mLock.unlock();
            }
        }

        /**
         * Prepares a looper on this thread, publishes it to mLooper for reset, and builds the
         * handler before entering the loop, which ends only when reset quits the looper.
         */
        @Override
        public void run() {
            eventState = new EventState();
            Looper.prepare();
            mLooper = Looper.myLooper();
            mIrisEventHandler = new Handler(mLooper) {
                @Override
                public void handleMessage(Message msg) {
                    Log.d(TAG, "handleMessage receive :0x" + Integer.toHexString(msg.arg1) + "(" + msg.arg1 + ")");

                    // For unconsumed events every filter sees the message and its return value is
                    // ignored; an exception from one filter ends the pass for that message, and
                    // the event still goes to native code afterwards.
                    if (!handleSdLayerEvent(msg)) {
                        mLock.lock();
                        try {
                            for (RAListener listener : messageFilters.values()) {
                                listener.onEvent(msg);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleMessage: " + e.getMessage());
                        } finally {
                            mLock.unlock();
                        }
                        sendEventToNative(msg.arg1);
                    }
                }
            };
            Looper.loop();
        }
    }

    /**
     * True when bit 0x08 or bit 0x20 of the capability cached in init is set; 0x20 is the bit
     * getIrisProperties reports as emv.
     */
    public boolean checkDeviceCapability() {
        return (mChipCapability & 0x28) > 0;
    }

    /**
     * Returns -1 with no service, otherwise the device work mode with every value from 2 through 5
     * reported as 3; for example 4 becomes 3 while 6 is returned unchanged. setDomeWindow compares
     * the result with IRIS_USER_STATE_FRC.
     */
    @SuppressLint("WrongConstant")
    public int getIrisHwSt() {
        int status = -1;

        if (mRaManager == null) {
            Log.i(TAG, "IrisManger service NOT found");
            eventForwarder(EventValue.ERROR_NO_INIT);
        } else {
            status = mRaManager.getDeviceWorkMode();
            Log.d(TAG, "call IrisManger to getDeviceWorkMode returned: " + status);

            if (status >= 2 && status < 6) {
                status = 3;
            }
        }

        return status;
    }

    /**
     * Static form that gives -1 before getInstance or after reset.
     */
    public static int getIrisHwStStatic() {
        return instance != null ? instance.getIrisHwSt() : -1;
    }

    /**
     * Sends a raw command string. An empty string raises ERROR_PARAM, and a missing service or
     * missing method raises ERROR_NO_INIT through eventForwarder; other failures are only logged.
     */
    public void setDeviceCommand(String cmd) {
        if (cmd.length() == 0) {
            eventForwarder(EventValue.ERROR_PARAM);
            return;
        }

        if (mRaManager != null) {
            try {
                mRaManager.setDeviceCommand(cmd);
                Log.d(TAG, "IrisManger call setDeviceCommand(" + cmd + ")");
            } catch (NoSuchMethodError e) {
                Log.i(TAG, "IrisManger::setDeviceCommand NOT found");
                eventForwarder(EventValue.ERROR_NO_INIT);
            } catch (Exception e) {
                Log.e(TAG, "IrisManger::setDeviceCommand error:" + e.getMessage());
            }
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventForwarder(EventValue.ERROR_NO_INIT);
        }
    }

    /**
     * Queries only when bit 24 of isSupportGameFrc is set; for example 0x0128000B shifted right by
     * 24 gives 0x01. Never returns null: an unsupported query or a null reply becomes the empty
     * string, which the support checks in this class treat as not supported.
     */
    public String getDeviceCommand(String cmd) {
        String value = null;

        if (mRaManager != null && (mRaManager.isSupportGameFrc() >> 24 & 0x01) > 0) {
            try {
                value = mRaManager.getDeviceCommand(cmd);
            } catch (NoSuchMethodError e) {
                Log.i(TAG, "IrisManger::getDeviceCommand NOT found");
            }
        }

        if (value == null) {
            value = "";
        }
        Log.d(TAG, "getDeviceCommand(" + cmd + ") -> " + value);
        return value;
    }

    /**
     * True only when the service answers exactly 1.
     */
    public boolean isSupportSuperResolution() {
        Log.d(TAG, "IrisManger isSupportSuperResolution");

        int result = -1;
        if (mRaManager != null) {
            result = mRaManager.isSupportSuperResolution();
            Log.d(TAG, "IrisManger call isSupportSuperResolution -> " + result);
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventForwarder(EventValue.ERROR_NO_INIT);
        }
        return (result == 1);
    }

    /**
     * Compares the low four bits of isSupportGameFrc with 11; for example 0x0128000B masks to 0xB,
     * so FRC counts as supported.
     */
    public boolean isSupportGameFrc() {
        final int SUPPORT_MASK = 0x0F;
        final int FRC_SUPPORT = 11;

        boolean isSupported = false;
        if (mRaManager != null) {
            isSupported = (mRaManager.isSupportGameFrc() & SUPPORT_MASK) == FRC_SUPPORT;
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventForwarder(EventValue.ERROR_NO_INIT);
        }
        return isSupported;
    }

    /**
     * Bits 16 to 23 of isSupportGameFrc hold a code that maps to a mask of allowed modes, and the
     * request passes only when every bit of mode is in that mask. Code 0x29 gives mask 0x07, so
     * mode 0x04 passes and 0x08 fails; unknown codes allow only 0x01, and mode 0 always passes.
     */
    public boolean isSupportGameFrcMode(int mode) {

        boolean isSupported = false;
        if (mRaManager != null) {
            int gameMode = (mRaManager.isSupportGameFrc() >> 16) & 0xFF;
            Log.d(TAG, "IrisManger call isSupportGameFrcMode -> " + gameMode + ", mode:" + mode);

            switch (gameMode) {
                case 0x28:
                    gameMode = 0x05;
                    break;
                case 0x29:
                    gameMode = 0x07;
                    break;
                case 0x2A:
                    gameMode = 0x03;
                    break;
                case 0x2B:
                    gameMode = 0x17;
                    break;
                default:
                    gameMode = 0x01;
                    break;
            }

            isSupported = ((gameMode & mode) == mode);

            Log.d(TAG, "IrisManger call isSupportGameFrcMode, supportFlag: "
                    + gameMode + "& mode:" + mode + " -> " + isSupported);
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventForwarder(EventValue.ERROR_NO_INIT);
        }
        return isSupported;
    }

    /**
     * Parses the tas-api-version reply as an int; because getDeviceCommand returns an empty string
     * when the query is not allowed, parseInt throws and the result stays 0.
     */
    public int getRaApiVersion() {
        int version = 0;

        if (mRaManager != null) {
            try {
                final String cmd = "tas-api-version";
                final String version_str = getDeviceCommand(cmd);
                if (version_str != null) {
                    version = Integer.parseInt(version_str);
                }
            } catch (NumberFormatException e) {
                Log.w(TAG, e.getMessage());
            } catch (NoSuchMethodError e) {
                Log.w(TAG, e.getMessage());
            }
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventForwarder(EventValue.ERROR_NO_INIT);
        }

        return version;
    }

    /**
     * Replays deferred chip commands and sends the memc setting for the mode before enabling FRC,
     * so both reach the device first. Calls with FRC_MODE_255 skip the state update, so FRC
     * started for SR does not look like FRC the caller asked for.
     */
    @SuppressLint("WrongConstant")
    public void turnOnFrc(int mode, int gameFps) {
        Log.d(TAG, "IrisManger turnOnFrc: (" + mode + ", " + gameFps + ")");

        if (mRaManager != null) {
            configChips();

            sendIrisSetting(mode, mEMVSetting);

            int result = mRaManager.turnOnGameFrc(mode, gameFps);
            Log.d(TAG, "IrisManger call turnOnGameFrc -> " + result);
            if (mode != FRC_MODE_255) {
                mUserFrcState = EventValue.IRIS_USER_STATE_FRC_ON;
                mFRCState.mFRCOn = true;
                mFRCState.frcMode = mode;
                mFRCState.gameFps = gameFps;
            }
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventForwarder(EventValue.ERROR_NO_INIT);
        }
    }

    /**
     * When HESR is on it is rebuilt around the change: HESR off, FRC off, then HESR on in its FRC
     * variant before FRC starts. LPSR is sent again after FRC comes up. The 100 ms sleep blocks
     * the calling thread.
     */
    public static void turnOnFrcStatic(int mode, int gameFps) {
        if (instance != null) {
            Log.d(TAG, "mSRState.mSROn=" + mSRState.mSROn);

            if (mSRState.mSROn && mSRState.mSRMode == SRState.Mode.HESR) {
                instance.turnOffHESR(mFRCState.mFRCOn);
                instance.turnOffFrc();
                instance.turnOnHESR(true);
            }

            instance.turnOnFrc(mode, gameFps);

            if (mSRState.mSROn) {
                if (mSRState.mSRMode == SRState.Mode.LPSR) {
                    instance.turnOnLPSR();
                }
            }
            SystemClock.sleep(100);
        }
    }

    /**
     * Sends memc settings for two modes and always returns true. Mode 5 first merges any
     * memc_config found in the debug.pw.iris.memc.config property, then sends the whole config;
     * mode 1 on chip type 8 sends only when fxaa_en is non-zero, forcing sdk_pack_mode to 4 first.
     * Other modes send nothing.
     */
    private boolean sendIrisSetting(int mode, EMVSetting emv) {
        if (mRaManager != null) {
            if (mode == 5) {
                // * If the memc_config exists in the debug.pw.iris.memc.config, override
                //   the environment variable to the value in the debug.pw.iris.memc.config
                //   property
                String properties = PxlwSDKLib.getSystemProperty("debug.pw.iris.memc.config");
                if (properties != null && !properties.isEmpty()) {
                    try {

                        JSONObject memc_config = new JSONObject(properties);
                        // Get first level keys
                        if (memc_config != null && !memc_config.isNull("memc_config")) {
                            String configJson = memc_config.getString("memc_config");
                            setEmvConfiguration(configJson);
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "debug.pw.iris.memc.config: JSONException: " + e.getMessage());
                    }
                }

                try {
                    JSONObject memcRoot = mEMVSetting.mMemcConfig;
                    if (memcRoot == null) {
                        // The default is stored in mEMVSetting, so later merges and sends build on
                        // this same object.
                        memcRoot = mEMVSetting.mMemcConfig = new JSONObject("{\"memc_config\":{\"emv_mode\":"
                                + "0"
                                + ",\"sdk_pack_mode\":4,\"async_mode\":0,\"taa_en\":0,\"fxaa_en\":0,\"taa_level\":0"
                                + ",\"taa_jitter\":0,\"fxaa_level\":0,\"obj_fi_mode\":3,\"sfx_fi_mode\":2,\"osd_fi_mode\":3"
                                + ",\"dui_fi_mode\":1,\"in_out_ratio\": 0,\"bw_layer_shift\": 0}}");
                    }
                    setDeviceCommand(memcRoot.toString());
                } catch (JSONException e) {
                    Log.d(TAG, "iris8MemcJsonString: JSONException: " + e.getMessage());
                }
            } else if (mode == 1) {
                if (mChipFeature == 8) {
                    try {
                        JSONObject memcRoot = mEMVSetting.mMemcConfig;
                        if (memcRoot == null) {
                            memcRoot = mEMVSetting.mMemcConfig = new JSONObject("{\"memc_config\":{\"emv_mode\":"
                                    + "0"
                                    + ",\"sdk_pack_mode\":4,\"async_mode\":0,\"taa_en\":0,\"fxaa_en\":0,\"taa_level\":0"
                                    + ",\"taa_jitter\":0,\"fxaa_level\":0,\"obj_fi_mode\":3,\"sfx_fi_mode\":2,\"osd_fi_mode\":3"
                                    + ",\"dui_fi_mode\":1,\"in_out_ratio\": 0,\"bw_layer_shift\": 0}}");
                        }
                        JSONObject memc_config = memcRoot.getJSONObject("memc_config");
                        int fxaa_en = memc_config.getInt("fxaa_en");

                        if (fxaa_en != 0) {
                            memc_config.put("sdk_pack_mode", 4);
                            setDeviceCommand(memcRoot.toString());
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "iris8MemcJsonString: JSONException: " + e.getMessage());
                    }
                }
            }
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventForwarder(EventValue.ERROR_NO_INIT);
        }

        return true;
    }

    /**
     * Copies mFRCState before turnOffFrc clears it, switches HESR and FRC off, then restores FRC
     * with the saved mode and fps if it had been on. Errors are logged and not returned.
     */
    private void turnOffLPHESR() {
        try {
            FRCState backupFrcState = new FRCState();
            backupFrcState = (FRCState) mFRCState.clone();

            turnOffHESR(backupFrcState.mFRCOn);
            turnOffFrc();

            if (backupFrcState.mFRCOn) {
                turnOnFrc(backupFrcState.frcMode, backupFrcState.gameFps);
            }
        } catch (Exception e) {
            Log.e(TAG, "turnOffLPHESR error:" + e.getMessage());
        }
    }

    /**
     * Brings HESR up in the variant matching the FRC state saved before any change. With FRC on,
     * FRC is stopped, HESR sent in its FRC variant and FRC restored with the saved settings; with
     * FRC off, HESR uses the pass-through variant and FRC then runs in FRC_MODE_255 between 50 ms
     * pauses. Returns the turnOnHESR result, or -1 on error.
     */
    private int turnOnLPHESR() {
        int returnVale = -1;
        try {
            FRCState backupFrcState = new FRCState();
            backupFrcState = (FRCState) mFRCState.clone();
            if (backupFrcState.mFRCOn) {
                turnOffFrc();
            }
            returnVale = turnOnHESR(backupFrcState.mFRCOn);
            if (backupFrcState.mFRCOn) {
                turnOnFrc(backupFrcState.frcMode, backupFrcState.gameFps);
            } else {
                SystemClock.sleep(50);
                turnOnFrc(FRC_MODE_255, 0);
                SystemClock.sleep(50);
            }
        } catch (Exception e) {
            Log.e(TAG, "turnOnLPHESR error:" + e.getMessage());
        }


        return returnVale;
    }

    /**
     * Disables FRC and clears mFRCState and mUserFrcState whatever the service returns; the result
     * is only logged.
     */
    @SuppressLint("WrongConstant")
    public void turnOffFrc() {
        Log.d(TAG, "IrisManger turnOffFrc");

        if (mRaManager != null) {
            int result = mRaManager.turnOffGameFrc();
            Log.d(TAG, "IrisManger call turnOffGameFrc -> " + result);
            // update state
            mUserFrcState = EventValue.IRIS_USER_STATE_FRC_OFF;
            mFRCState.mFRCOn = false;
            mFRCState.gameFps = 0;
            mFRCState.frcMode = 0;
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventForwarder(EventValue.ERROR_NO_INIT);
        }
    }

    /**
     * With HESR on, HESR and FRC are switched off and turnOnLPHESR restarts HESR; since FRC is now
     * off, that takes the pass-through path and runs FRC in FRC_MODE_255. Otherwise only FRC is
     * stopped. Sleeps 100 ms on the calling thread.
     */
    public static void turnOffFrcStatic() {
        if (instance != null) {
            Log.d(TAG, "mSRState.mSROn=" + mSRState.mSROn);

            if (mSRState.mSROn && mSRState.mSRMode == SRState.Mode.HESR) {
                instance.turnOffHESR(mFRCState.mFRCOn);
                instance.turnOffFrc();
                instance.turnOnLPHESR();
            } else {
                instance.turnOffFrc();
            }
            SystemClock.sleep(100);
        }
    }

    /**
     * Sends the FRC SR on command (type 2, cmd 0xC4) and then the pass-through one (type 1, cmd
     * 0xC0), built from copies of the stored entries and each followed by an SR enable; the result
     * is from the second enable. FRC then starts in FRC_MODE_255 if the caller has not turned it
     * on.
     */
    private int turnOnLPSR() {
        int returnVale = -1;
        try {
            JSONObject config = null;

            int mode = mUserFrcState;
            config = new JSONObject(mFrcSrConfig.toString());
            config.put("name", "frc-sr-on");
            config.put("type", 2);
            config.put("cmd", 0xC4);

            JSONObject jsonRootObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(config);
            jsonRootObject.put("sr_config", jsonArray);

            sendSRCommand(jsonRootObject.toString(), null);
            returnVale = turnOnSuperResolution();

            config = new JSONObject(mPtSrConfig.toString());
            config.put("name", "pt-sr-on");
            config.put("type", 1);
            config.put("cmd", 0xC0);

            jsonRootObject = new JSONObject();
            jsonArray = new JSONArray();
            jsonArray.put(config);
            jsonRootObject.put("sr_config", jsonArray);

            sendSRCommand(jsonRootObject.toString(), null);
            returnVale = turnOnSuperResolution();

            mSRState.mSROn = true;

            if (!mFRCState.mFRCOn) {
                turnOnFrc(FRC_MODE_255, 0);
            }
        } catch (JSONException e) {
            Log.e(TAG, "turnOnLPSR error:" + e.getMessage());
        }

        return returnVale;
    }

    /**
     * Builds one on command from the stored FRC entry when FRCOn is true, otherwise from the
     * pass-through entry, and attaches the model memory. A type already in the entry is kept;
     * otherwise it is 18 or 2 for FRC and 17 or 1 for pass-through, the first of each pair for
     * HESR. Returns the SR enable result, or -1 with no service or on error.
     */
    public int turnOnHESR(boolean FRCOn) {
        if (mRaManager != null) {
            try {
                String feature = "";
                if (mSRState.mSRMode == SRState.Mode.HESR) {
                    feature = "hesr";
                } else {
                    feature = "sr";
                }

                JSONObject config = null;
                if (FRCOn) {
                    config = new JSONObject(mFrcSrConfig.toString());
                    config.put("name", "frc-" + feature + "-on");
                    config.put("cmd", 0xC4);
                } else {
                    config = new JSONObject(mPtSrConfig.toString());
                    config.put("name", "pt-" + feature + "-on");
                    config.put("cmd", 0xC0);
                }
                if (config.isNull("type")) {
                    config.put("type", (FRCOn ? mSRState.mSRMode == SRState.Mode.HESR ? 18 : 2 : (mSRState.mSRMode == SRState.Mode.HESR ? 17 : 1)));
                }
                JSONObject jsonRootObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(config);
                jsonRootObject.put("sr_config", jsonArray);
                // mSROn is set before the send, so it reads true even if sending fails.
                mSRState.mSROn = true;

                sendSRCommand(jsonRootObject.toString(), mSRState.mModelSharedMemory);

                return turnOnSuperResolution();
            } catch (NoSuchMethodError e) {
                Log.e(TAG, "turnOnFrcSR error:" + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "turnOnFrcSR error:" + e.getMessage());
            }
        }
        return -1;

    }

    /**
     * Builds the off command from a copy of the FRC entry in both cases, changing only name, type
     * and cmd for the variant and zeroing sizes and values, then disables SR and clears mSROn.
     */
    public void turnOffHESR(boolean FRCOn) {
        if (mRaManager != null) {
            try {

                JSONObject config = new JSONObject(mFrcSrConfig.toString());
                if (FRCOn) {
                    config.put("name", "frc-sr-off");
                    config.put("type", 2);
                    config.put("cmd", 0xC4);
                } else {
                    config.put("name", "pt-sr-off");
                    config.put("type", 0);
                    config.put("cmd", 0xC0);
                }
                config.put("hsize", 0);
                config.put("vsize", 0);
                config.put("value1", 0);
                config.put("value2", 0);
                config.put("value3", 0);
                config.put("value4", 0);
                JSONObject jsonRootObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(config);
                jsonRootObject.put("sr_config", jsonArray);
                mSRState.mSROn = false;

                sendSRCommand(jsonRootObject.toString(), null);
                turnOffSuperResolution();
            } catch (NoSuchMethodError e) {
                Log.e(TAG, "turnOffHESR error:" + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "turnOffHESR error:" + e.getMessage());
            }

        }
    }

    /**
     * Reverses turnOnLPSR: the FRC off command first, then the same object relabelled as the
     * pass-through off command with sizes and values still zero. Returns the second disable
     * result.
     */
    private int turnOffLPSR() {
        int returnVale = -1;
        try {

            JSONObject config = new JSONObject(mFrcSrConfig.toString());
            int mode = mUserFrcState;
            config.put("hsize", 0);
            config.put("vsize", 0);
            config.put("value1", 0);
            config.put("value2", 0);
            config.put("value3", 0);
            config.put("value4", 0);
            config.put("name", "frc-sr-off");
            config.put("type", 2);
            config.put("cmd", 0xC4);

            JSONObject jsonRootObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(config);
            jsonRootObject.put("sr_config", jsonArray);


            sendSRCommand(jsonRootObject.toString(), null);
            returnVale = turnOffSuperResolution();

            config.put("name", "pt-sr-off");
            config.put("type", 0);
            config.put("cmd", 0xC0);

            jsonRootObject = new JSONObject();
            jsonArray = new JSONArray();
            jsonArray.put(config);
            jsonRootObject.put("sr_config", jsonArray);

            sendSRCommand(jsonRootObject.toString(), null);
            returnVale = turnOffSuperResolution();

            config = null;
            mSRState.mSROn = false;
        } catch (JSONException e) {
            Log.e(TAG, "turnOffLPSR error:" + e.getMessage());
        }
        return returnVale;
    }

    /**
     * Enables SR in the mode chosen by setSRData; returns -1 with no client, no SR state or no
     * stored entry, and HESR waits 100 ms after starting.
     */
    public static int turnOnSR() {
        int returnValue = -1;
        if (instance != null && mSRState != null) {
            // setSRData stores both entries or neither, so this passes only after a successful
            // setSRData.
            if (mFrcSrConfig != null || mPtSrConfig != null) {
                Log.d(TAG, "instance.mSRState.mSRMode = " + mSRState.mSRMode);
                if (mSRState.mSRMode == SRState.Mode.HESR) {
                    returnValue = instance.turnOnLPHESR();
                    SystemClock.sleep(100);
                } else if (mSRState.mSRMode == SRState.Mode.LPSR) {
                    returnValue = instance.turnOnLPSR();
                }
            }
        }

        Log.d(TAG, "turnOnSR -> " + returnValue);
        return returnValue;
    }

    /**
     * Disables SR in the stored mode when an entry is stored, waiting 100 ms after HESR; with no
     * client, SR state or entry it returns -1.
     */
    public static int turnOffSR() {
        int returnVale = -1;
        if (instance != null && mSRState != null) {
            if (mFrcSrConfig != null || mPtSrConfig != null) {
                if (mSRState.mSRMode == SRState.Mode.HESR) {
                    instance.turnOffLPHESR();
                    SystemClock.sleep(100);
                } else if (mSRState.mSRMode == SRState.Mode.LPSR) {
                    returnVale = instance.turnOffLPSR();
                }
                returnVale = 0;
            }
        }

        Log.d(TAG, "turnOffSR -> " + returnVale);
        return returnVale;
    }

    public int turnOffSuperResolution() {
        Log.d(TAG, "IrisManger turnOffSuperResolution");

        int result = -1;
        if (mRaManager != null) {
            result = mRaManager.turnOffSuperResolution();
            Log.d(TAG, "IrisManger call turnOffSuperResolution -> " + result);
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventForwarder(EventValue.ERROR_NO_INIT);
        }
        return result;
    }

    public int turnOnSuperResolution() {
        Log.d(TAG, "IrisManger turnOnSuperResolution");

        int result = -1;
        if (mRaManager != null) {
            result = mRaManager.turnOnSuperResolution();
            Log.d(TAG, "IrisManger call turnOnSuperResolution -> " + result);
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventForwarder(EventValue.ERROR_NO_INIT);
        }
        return result;
    }

    /**
     * Asks the service for current capability bits on each call, unlike the copy cached in init; 0
     * with no service.
     */
    public int queryChipCapability() {
        int capability = 0;
        if (mRaManager != null) {
            capability = mRaManager.getDeviceCapability();
            Log.d(TAG, "IrisManger call getDeviceCapability -> " + Integer.toHexString(capability));
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventForwarder(EventValue.ERROR_NO_INIT);
        }
        return capability;
    }

    /**
     * Tears down in order: native library, service listener and its executor, model memory, then
     * the event thread's looper, before clearing instance so getInstance builds a new client.
     * mSRState is static and set to null here, which turnOnSR and turnOffSR check.
     */
    public void reset() {
        uninitJNILib();
        // The listener is removed and the executor shut down only when a listener had been
        // registered.
        if (mRaManager != null && mListener != null) {
            mRaManager.removeStateListener(mListener);
            mListener = null;
            mRaManager = null;
            mExecutorService.shutdown();
            mExecutorService = null;
        }

        if (mSRState != null) {
            if (mSRState.mModelSharedMemory != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    mSRState.mModelSharedMemory.close();
                }
                mSRState.mModelSharedMemory = null;
            }
            mSRState = null;
        }

        mLooper.quit();

        eventThread = null;
        instance = null;
    }

    /**
     * Validates and stores a demo window request and arranges for it to be shown once FRC is on.
     * Width and height are clamped to the physical screen, the window must then fit from x and y,
     * from must be 0 to 4, and the device must report support-mdm as 1. Returns true once the
     * filter is registered, even if the window is not shown yet.
     */
    public static boolean setDomeWindow(int color, int x, int y, int width, int height, int duration, int from) {
        boolean result = false;
        if (null != instance) {

            if (null == demoWindowParams) {
                demoWindowParams = new DemoWindowParams();
            }

            demoWindowParams.gameOrientation = PxlwSDKLib.getScreenOrientation();
            demoWindowParams.x = x;
            demoWindowParams.y = y;
            demoWindowParams.width = width;
            demoWindowParams.height = height;
            demoWindowParams.duration = duration;
            demoWindowParams.from = from;
            // * Bits above the RGB part are reduced to a single flag bit
            if ((color & 0xFF000000) != 0) {
                // For example 0x80FF0000 becomes 0x01FF0000; a colour with no bits above the low
                // 24 is stored unchanged.
                demoWindowParams.color = (color & 0xFFFFFF) | 0x1000000;
            } else {
                demoWindowParams.color = color;
            }

            // * The DemoWindow must not be out of bounds
            final Point size = PxlwSDKLib.getPhysicalScreenSize(PxlwSDKLib.getActivity());
            // On a 1080x2400 screen a width of 2000 is cut to 1080, and then any x above 0 makes
            // the window too wide and the request fails.
            demoWindowParams.width = Math.min(demoWindowParams.width, size.x);
            demoWindowParams.height = Math.min(demoWindowParams.height, size.y);
            if (demoWindowParams.x + demoWindowParams.width <= size.x
                    && demoWindowParams.y + demoWindowParams.height <= size.y) {

                // * The source can only be selected in left, up, right and down
                if (demoWindowParams.from >= 0 && demoWindowParams.from <= 4) {
                    String cap = instance.getDeviceCommand("support-mdm");
                    boolean isSupportMdmCmd = (cap != null && cap.equals("1")) ? true : false;
                    // support-mdm comes from getDeviceCommand, so it reads "1" only when that
                    // method's capability gate allows the query.
                    if (isSupportMdmCmd && width > 0 && height > 0) {
                        // * Enable DemoWindow once FRC is on
                        class DomeWindowEventHandler implements RAListener {
                            /**
                             * Counts showings in the current FRC period: the window is turned on
                             * at the first IRIS_USER_STATE_FRC, and FRC off or control off clears
                             * the count, so each FRC period shows it once.
                             */
                            public int counter;

                            DomeWindowEventHandler() {
                                counter = 0;
                            }

                            /**
                             * synchronized because the event thread and setDomeWindow's direct
                             * call below may both run it.
                             */
                            public synchronized boolean onEvent(Message msg) {
                                if (msg.arg1 == EventValue.IRIS_USER_STATE_FRC) {
                                    Log.d(TAG, "onEvent: IRIS_USER_STATE_FRC");
                                    if (counter == 0) {
                                        instance.setDemoWindow(true);
                                        counter++;
                                    }
                                }

                                if (msg.arg1 == EventValue.IRIS_USER_STATE_FRC_OFF || msg.arg1 == EventValue.IRIS_SYS_CTRL_OFF) {
                                    Log.d(TAG, "onEvent: IRIS_USER_STATE_FRC_OFF");
                                    counter = 0;
                                }
                                return false;
                            }
                        }
                        DomeWindowEventHandler eventHandler = new DomeWindowEventHandler();
                        // Registering under the fixed name replaces a filter left by an earlier
                        // call.
                        instance.eventThread.addFilter("DomeWindow", eventHandler);

                        Message message = new Message();
                        message.arg1 = EventValue.IRIS_USER_STATE_FRC;
                        // When the device is already in the FRC state, the filter runs directly on
                        // this thread so the window shows without waiting for the next event.
                        if (instance.getIrisHwSt() == EventValue.IRIS_USER_STATE_FRC) {
                            eventHandler.onEvent(message);
                        }

                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes the filter first so a later FRC event cannot show the window again, then clears the
     * stored request and sends the disable command.
     */
    public static void removeDomeWindow() {
        if (null != instance) {
            instance.eventThread.removeFilter("DomeWindow");

            demoWindowParams = new DemoWindowParams();

            instance.setDemoWindow(false);
        }
    }

    /**
     * Disabling sends a fixed command covering the full 4096 by 4096 grid; enabling copies the
     * stored request, rotates it into the panel's orientation and scales it to that grid.
     */
    private void setDemoWindow(boolean enabled) {
        int orientation = PxlwSDKLib.getScreenOrientation();
        Point screenSize = PxlwSDKLib.getPhysicalScreenSize(PxlwSDKLib.getActivity());
        Log.d(TAG, "isShow:" + enabled + "; orientation:" + orientation + ", size:" + screenSize);

        if (mRaManager == null) {
            return;
        }

        if (!enabled) {
            String cmd = "memc-demo-mode:46-0-0-0-0x00000000-0-0-4096-4096";
            Log.d(TAG, "IrisManger call setDeviceCommand(" + cmd + ")");

            setDeviceCommand(cmd);
        } else {
            DemoWindowParams params = new DemoWindowParams();
            params.duration = demoWindowParams.duration;

            params.color = demoWindowParams.color;
            params.from = demoWindowParams.from;
            if (orientation == 0) {
                params.width = demoWindowParams.width;
                params.height = demoWindowParams.height;
                params.y = demoWindowParams.y;
                params.x = demoWindowParams.x;
            } else if (orientation == 1) {
                params.width = demoWindowParams.height;
                params.height = demoWindowParams.width;
                params.x = screenSize.y - (demoWindowParams.y + demoWindowParams.height);
                params.y = demoWindowParams.x;

                int tmp = screenSize.x;
                screenSize.x = screenSize.y;
                screenSize.y = tmp;
                params.from = (params.from + 3) % 4;
            } else if (orientation == 2) {
                params.width = demoWindowParams.width;
                params.height = demoWindowParams.height;
                params.y = screenSize.y - (demoWindowParams.y + demoWindowParams.height);
                params.x = screenSize.x - (demoWindowParams.x + demoWindowParams.width);
                params.from = (params.from + 2) % 4;
            } else {
                params.width = demoWindowParams.height;
                params.height = demoWindowParams.width;
                params.x = demoWindowParams.y;
                params.y = screenSize.x - (demoWindowParams.x + params.height);

                int tmp = screenSize.x;
                screenSize.x = screenSize.y;
                screenSize.y = tmp;
                params.from = (params.from + 1) % 4;
            }
            Log.d(TAG, "dpParams:" + params.x + "," + params.y + "," + params.width + "," + params.height);
            Log.d(TAG, "screenSize:" + screenSize.toString());

            // * Convert to a larger coordinate system (4096 x 4096)
            params.x = (int) ((double) 4096 * params.x / screenSize.x);
            params.y = (int) ((double) 4096 * params.y / screenSize.y);
            params.width = (int) ((double) 4096 * params.width / screenSize.x);
            params.height = (int) ((double) 4096 * params.height / screenSize.y);

            // * Range limit
            params.x = Math.min(Math.max(params.x, 0), 4096);
            params.y = Math.min(Math.max(params.y, 0), 4096);
            params.width = Math.min(Math.max(params.width, 0), 4096);
            params.height = Math.min(Math.max(params.height, 0), 4096);

            // Fields follow in the order duration, from, colour as eight hex digits, x, y, width
            // and height.
            String cmd = String.format("memc-demo-mode:46-1-%d-%d-0x%08x-%d-%d-%d-%d",
                    params.duration, params.from, params.color,
                    params.x, params.y, params.width, params.height);
            Log.d(TAG, "IrisManger call setDeviceCommand(" + cmd + ")");
            setDeviceCommand(cmd);
        }
    }

    protected static Activity getActivity() {
        return PxlwSDKLib.getActivity();
    }

    /**
     * Merges each key of config into the stored memc_config, as an array for cust_jitter and as an
     * int otherwise. A value that is not an int throws and ends the merge with false, leaving keys
     * merged before it in place. Returns false with no client even though the stored config is
     * static.
     */
    public static boolean setEmvConfiguration(String config) {
        Log.d(TAG, "setEmvConfiguration: configStr=" + config);
        if (instance == null) {
            return false;
        }

        try {
            JSONObject memcRoot = mEMVSetting.mMemcConfig;
            if (memcRoot == null) {
                memcRoot = mEMVSetting.mMemcConfig = new JSONObject("{\"memc_config\":{\"emv_mode\":"
                        + "0"
                        + ",\"sdk_pack_mode\":4,\"async_mode\":0,\"taa_en\":0,\"fxaa_en\":0,\"taa_level\":0"
                        + ",\"taa_jitter\":0,\"fxaa_level\":0,\"obj_fi_mode\":3,\"sfx_fi_mode\":2,\"osd_fi_mode\":3"
                        + ",\"dui_fi_mode\":1,\"in_out_ratio\": 0,\"bw_layer_shift\": 0}}");
            }
            JSONObject memc_config = memcRoot.getJSONObject("memc_config");
            JSONObject data = new JSONObject(config);

            Iterator<?> keys = data.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();

                if (key.equals("cust_jitter")) {
                    memc_config.put(key, data.getJSONArray(key));
                } else {
                    memc_config.put(key, data.getInt(key));
                }
            }
            return true;
        } catch (JSONException e) {
            Log.d(TAG, "setEmvConfiguration: JSONException: " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "setEmvConfiguration: " + e.getMessage());
        }
        return false;
    }

    /**
     * Dispatches each present section to its setter. The result is that of the last present among
     * sr_config, memc_config, vsync_event and override_game_memc_cfg, so an earlier failure can be
     * hidden; pqmode_config is sent directly and leaves it unchanged. An empty string or invalid
     * JSON gives false.
     */
    public static boolean setIrisConfiguration(String config) {
        Log.d(TAG, "setIrisConfiguration:" + config);
        if (config.isEmpty()) {
            return false;
        }

        boolean status = false;

        try {
            JSONObject iris_config = new JSONObject(config);
            if (iris_config != null) {
                if (!iris_config.isNull("sr_config")) {
                    String SRConfig = iris_config.getString("sr_config");
                    // The section's text is wrapped back into the object form setSRData expects.
                    status = setSRData("{\"sr_config\":" + SRConfig + "}");
                }
                if (!iris_config.isNull("memc_config")) {
                    String emvConfig = iris_config.getString("memc_config");
                    status = setEmvConfiguration(emvConfig);
                }
                if (!iris_config.isNull("vsync_event")) {
                    status = setVsyncEvent(iris_config.getString("vsync_event"));
                }
                if (!iris_config.isNull("pqmode_config")) {
                    String iris8PqmodeConfig = iris_config.getString("pqmode_config");
                    if (instance != null) {
                        instance.setDeviceCommand("{\"pqmode_config\":" + iris8PqmodeConfig + "}");
                    }
                }
                if (!iris_config.isNull("override_game_memc_cfg")) {
                    String overrideGameMemcCfg = iris_config.getString("override_game_memc_cfg");
                    status = setOverrideGameMemcCfg(overrideGameMemcCfg);
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "setIrisConfiguration: JSONException: " + e.getMessage());
        }
        return status;
    }

    /**
     * send_event true opens the vsync generator for this client; a missing or false value, or
     * invalid JSON, closes it. Returns false with no client or no generator.
     */
    public static boolean setVsyncEvent(String vsyncEvent) {
        Log.d(TAG, "setVsyncEvent: vsyncEvent=" + vsyncEvent);
        if (instance == null) {
            return false;
        }

        boolean enable = false;
        try {
            JSONObject vsyncEventObj = new JSONObject(vsyncEvent);
            enable = !vsyncEventObj.isNull("send_event") ? vsyncEventObj.getBoolean("send_event") : false;
        } catch (JSONException e) {
            Log.d(TAG, "setVsyncEvent: JSONException: " + e.getMessage());
        }

        if (enable) {
            if (mVsyncGenerator == null) {
                return false;
            }
            mVsyncGenerator.open(instance);
        } else {
            if (mVsyncGenerator == null) {
                return false;
            }
            mVsyncGenerator.close();
        }
        return true;
    }

    /**
     * debug.pw.iris.type wins when positive; otherwise a positive sys.pxlw.iris.support is used,
     * reported as 8 when sys.pxlw.iris.compat8 is positive. For example type 0, support 9 and
     * compat8 1 give 8; with nothing set the result is 0.
     */
    private static int getIrisChipFeature() {
        int type = 0;
        int sys_type = PxlwSDKLib.getSystemPropertyValue("sys.pxlw.iris.support", type);
        int pw_type = PxlwSDKLib.getSystemPropertyValue("debug.pw.iris.type", type);

        boolean compat8 = PxlwSDKLib.getSystemPropertyValue("sys.pxlw.iris.compat8", type) > 0;
        if (pw_type > 0) {
            type = pw_type;
        } else if (sys_type > 0) {
            if (compat8) {
                type = 8;
            } else {
                type = sys_type;
            }
        }

        return type;
    }

    /**
     * With an owner present, stores the wrapped command as a deferred runnable so configChips
     * sends it at the next turnOnFrc; without one, any stored override is removed. Returns false
     * for invalid JSON or with no client.
     */
    private static boolean setOverrideGameMemcCfg(String config) {
        Log.d(TAG, "setOverrideGameMemcCfg:" + config);
        if (instance == null) {
            return false;
        }

        try {
            JSONObject overrideGameMemcCfg = new JSONObject(config);
            if (!overrideGameMemcCfg.isNull("owner")) /*Valid*/ {
                String jsonStr = "{\"override_game_memc_cfg\":" + config + "}";
                instance.mLockConfigMap.lock();
                instance.mChipConfigMap.put("override_game_memc_cfg", () -> {
                    instance.setDeviceCommand(jsonStr);
                });
                instance.mLockConfigMap.unlock();
            } else {
                instance.mLockConfigMap.lock();
                instance.mChipConfigMap.remove("override_game_memc_cfg");
                instance.mLockConfigMap.unlock();
            }

            return true;
        } catch (JSONException e) {
            Log.d(TAG, "setOverrideGameMemcCfg: JSONException: " + e.getMessage());
        }

        return false;
    }

    /**
     * Answers a {"features":[...]} query with an array of "1" or "0" strings in the same order as
     * the requested names, which are matched case-insensitively. Unknown names give "0", and with
     * no client every entry is "0". An empty request or invalid JSON returns the empty features
     * object.
     */
    public static String getIrisProperties(String reqString) {
        Log.d(TAG, "getIrisProperties: reqString=" + reqString);

        String result = "{\"features\":[]}";
        if (!reqString.isEmpty()) {
            try {
                JSONObject reqJson = new JSONObject(reqString);
                JSONArray features = reqJson.getJSONArray("features");

                JSONArray respFeatures = new JSONArray();
                if (instance != null) {
                    // Capability is queried once and shared by every requested feature.
                    int capability = instance.queryChipCapability();

                    for (int i = 0; i < features.length(); i++) {
                        switch (features.getString(i).toLowerCase()) {
                            case "panelfps-override": {
                                String value = instance.getDeviceCommand("support-panelfps-override");
                                respFeatures.put((value != null && value.equals("1")) ? "1" : "0");
                                break;
                            }
                            case "excludedc-override": {
                                String value = instance.getDeviceCommand("support-excludedc-override");
                                respFeatures.put((value != null && value.equals("1")) ? "1" : "0");
                                break;
                            }
                            case "dc": {
                                String value = instance.getDeviceCommand("support-dc");
                                respFeatures.put((value != null && value.equals("1")) ? "1" : "0");
                                break;
                            }
                            case "iris": {
                                // Reported for chip types 1 and 5 and any type from 7 up.
                                respFeatures.put((mChipFeature >= 7 || mChipFeature == 1 || mChipFeature == 5) ? "1" : "0");
                                break;
                            }
                            case "fxaa": {
                                respFeatures.put(((capability & 0x1000) > 0) ? "1" : "0");
                                break;
                            }
                            case "taa": {
                                respFeatures.put(((capability & 0x800) > 0) ? "1" : "0");
                                break;
                            }
                            case "edca": {
                                String value = instance.getDeviceCommand("support-edca");
                                respFeatures.put((value != null && value.equals("1")) ? "1" : "0");
                                break;
                            }
                            case "hesr": {
                                respFeatures.put(((capability & 0x400) > 0) ? "1" : "0");
                                break;
                            }
                            case "emv": {
                                respFeatures.put(((capability & 0x20) > 0) ? "1" : "0");
                                break;
                            }
                            case "sr": {
                                boolean isSupportSR = instance.isSupportSuperResolution();
                                respFeatures.put(isSupportSR ? "1" : "0");
                                break;
                            }
                            case "frc": {
                                boolean isSupportFrc = instance.isSupportGameFrc();
                                respFeatures.put(isSupportFrc ? "1" : "0");
                                break;
                            }
                            case "mdm":
                            case "demo": {
                                String value = instance.getDeviceCommand("support-mdm");
                                respFeatures.put((value != null && value.equals("1")) ? "1" : "0");
                                break;
                            }
                            case "gamut": {
                                String value = instance.getDeviceCommand("support-gamut");
                                respFeatures.put((value != null && value.equals("1")) ? "1" : "0");
                                break;
                            }
                            case "ffr": {
                                String value = instance.getDeviceCommand("support-ffr");
                                respFeatures.put((value != null && value.equals("1")) ? "1" : "0");
                                break;
                            }
                            case "ramhandler": {
                                respFeatures.put("1");
                                break;
                            }
                            case "game-cfg-override": {
                                String value = instance.getDeviceCommand("support-game-cfg-override");
                                respFeatures.put((value != null && value.equals("1")) ? "1" : "0");
                                break;
                            }
                            default: {
                                respFeatures.put("0");
                                break;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < features.length(); i++) {
                        respFeatures.put("0");
                    }
                }

                JSONObject jsonRootObject = new JSONObject();
                jsonRootObject.put("features", respFeatures);
                result = jsonRootObject.toString();
            } catch (JSONException e) {
                Log.d(TAG, "getIrisProperties: JSONException: " + e.getMessage());
            }
        }
        Log.d(TAG, "getIrisProperties -> " + result);

        return result;
    }

    /**
     * Event filter registered through IrisEventThread.addFilter; the handler ignores the returned
     * value.
     */
    private interface RAListener {
        boolean onEvent(Message event);
    }
}
