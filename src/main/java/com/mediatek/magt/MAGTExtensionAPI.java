/*
 * Connects the app to a remote extension service and forwards calls to it. InitServiceExtension
 * builds an identity cache from MAGTInitProvider.initCache, prepares the license and opens a
 * session. On success it stores the remote proxy in the static _extension and watches it for
 * death. Later calls go through _extension: while it is null they return -7 or do nothing, and an
 * exception is printed and becomes -6. The optional IConnectionState tracker hears when the
 * connection is made and when Release runs.
 */
package com.mediatek.magt;

import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Keep;

import com.mediatek.magt.impl.NativeLibImpl;

import java.security.MessageDigest;
import java.util.Arrays;

@Keep
public final class MAGTExtensionAPI {

    /**
     * Fixed id passed to KeyDeriver.derive in place of a caller-supplied acsid, so every extension
     * license is hashed with the same key.
     */
    private static final int ExtensionAppId = 10000;

    public static final String TAG = "MAGTExtensionAPI";

    static ExtensionTypes.IExtension _extension = null;

    private static final MAGTService _service = new MAGTService();

    static IConnectionState _stateTracker = null;

    public static IBinder GetEventReceiver(String eventId)
    {
        try
        {
            return (_extension == null) ? null : _extension.getEventReceiver(eventId);

        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as the full form, with no state tracker and 0 for msec.
     */
    public static int InitServiceExtension(String serviceName, String visitKey, byte[] license)
    {
        return InitServiceExtension(serviceName, visitKey, license, null, 0);
    }

    /**
     * Returns 0 on a successful connect, or the session's own code when connect fails. Returns -8
     * when verifyLicense gives 1, and -6 on any exception, including a null
     * MAGTInitProvider.initCache.
     */
    public static int InitServiceExtension(String serviceName, String visitKey, byte[] license, IConnectionState tracker, int msec)
    {
        MAGTSession session = _service.openSession();

        try
        {
            // The tracker is stored before connecting, so it replaces the previous one even when
            // this attempt fails.
            _stateTracker = tracker;
            MAGTInitCache cache = MAGTInitProvider.initCache;

            MAGTInitCache appcache = new MAGTInitCache();

            appcache.packageName = cache.packageName;
            appcache.signature = cache.signature;
            appcache.clientDeathListener = cache.clientDeathListener;

            appcache.clientVersion = MAGTVersion.SDKVersion.ToString();
            appcache.systemVersion = "";
            appcache.tid = MAGTServiceAPI.getThreadId();
            appcache.pid = MAGTServiceAPI.getProcessId();

            // Same license steps as MAGTAuth.LoadLicense: empty input becomes 20 zero bytes. Other
            // input is verified, copied, then replaced by the MD5 of the derived key and package
            // name, passed through the native library when it is loaded.
            if (license == null || license.length == 0)
            {
                appcache.appLicense = new byte[20];
            } else
            {
                int id = MAGTService.verifyLicense(license);      // 验证上层复写的license合法性

                // 1 marks an invalid license
                if (id == 1)
                    return -8;
                appcache.appLicense = Arrays.copyOf(license, license.length);

                MessageDigest md5 = MessageDigest.getInstance("MD5");
                if (md5 != null)
                {
                    md5.update(KeyDeriver.derive(ExtensionAppId));
                    md5.update(appcache.packageName.getBytes());
                    byte[] digest = md5.digest();

                    NativeLibImpl nativeLib = NativeHolder.nativeLib;
                    appcache.appLicense = (nativeLib != null) ? nativeLib.loadMAGTNativeLicData(appcache, digest) : digest;
                }
            }

            // connect receives filler values where the provider supplied no signature or death
            // listener: 20 zero bytes and a new Binder.
            if (appcache.signature == null)
                appcache.signature = new byte[20];
            if (appcache.clientDeathListener == null)
                appcache.clientDeathListener = new Binder();

            int result = session.connect(serviceName, visitKey, appcache);
            if (result == 0)
            {
                // The binder fetched from the session with msec is wrapped as the extension proxy,
                // and ExtensionDeathRecipient is linked to it before the tracker hears
                // OnConnected.
                IBinder binder = session.getBinder(msec);
                _extension = ExtensionTypes.IExtension.Stub.asInterface(binder);

                ExtensionDeathRecipient death = new ExtensionDeathRecipient();
                binder.linkToDeath(death, msec);

                if (_stateTracker != null)
                    _stateTracker.OnConnected();
            }

            return result;

        } catch (Exception e)
        {
            e.printStackTrace();
            return -6;
        }
    }

    public static void SendConfigData(String key, String value)
    {
        try
        {
            if (_extension != null)
                _extension.sendConfig(key, value);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static int RegisterAppEventCallback(ExtensionTypes.AppEventCallback callback)
    {
        try
        {
            return (_extension == null) ? -7 : _extension.registerCallback(callback);
        } catch (Exception e)
        {
            e.printStackTrace();
            return -6;
        }

    }

    public static int UnregisterAppEventCallback(ExtensionTypes.AppEventCallback callback)
    {
        try
        {
            return (_extension == null) ? -7 : _extension.unregisterCallback(callback);
        } catch (Exception e)
        {
            e.printStackTrace();
            return -6;
        }
    }

    public static int RegisterEventService(String serviceId, IBinder binder)
    {
        try
        {
            return (_extension == null) ? -7 : _extension.registerService(serviceId, binder);

        } catch (Exception e)
        {
            e.printStackTrace();
            return -6;
        }
    }

    public static int UnRegisterEventService(String serviceId)
    {
        try
        {
            return (_extension == null) ? -7 : _extension.unregisterService(serviceId);
        } catch (Exception e)
        {
            e.printStackTrace();
            return -6;
        }
    }

    /**
     * When not connected it returns -7 without telling the tracker; otherwise the remote release
     * result is returned after OnDisconnected.
     */
    public static int Release()
    {
        try
        {
            if (_extension == null)
                return -7;

            int ret = _extension.release();
            if (_stateTracker != null)
                _stateTracker.OnDisconnected();
            return ret;
        } catch (Exception e)
        {
            e.printStackTrace();
            return -6;
        }
    }

}
