/*
 * Initializes the SDK as the app starts. Android creates this ContentProvider before
 * Application.onCreate, and onCreate runs initMAGTData, which fills the shared static initCache
 * read by MAGTAuth and MAGTExtensionAPI. Loading the class loads the native library and reports
 * the SDK version. shutdown closes the stored session and the license-service binding. The
 * provider's data methods do nothing and exist only to satisfy the ContentProvider contract.
 */
package com.mediatek.magt;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

import androidx.annotation.Keep;

import com.mediatek.magt.impl.NativeLibImpl;
import com.mediatek.magtlicense.MAGTAppLicense;

public final class MAGTInitProvider extends ContentProvider {

    /**
     * Set to true in the static block, so the null-context check in initMAGTData never throws
     * AssertionError.
     */
    private static final boolean assertionsOff;

    public static MAGTInitCache initCache = new MAGTInitCache();

    public static MAGTService service = null;
    public static int serviceId = 0;

    public static PackageManager packageManager;

    public MAGTInitProvider() {

    }

    /**
     * Returns true only when NativeHolder.register accepts the cache with 0. A null context fails
     * at getApplicationContext, and this and any later exception is printed and gives false. Steps
     * run in order, so a failure part way leaves initCache partly filled.
     */
    @Keep
    public static boolean initMAGTData(Context context)
    {

        try
        {
            if (!assertionsOff && context == null)
                throw new AssertionError();

            Context realContext = context.getApplicationContext();
            final Application app = (Application) realContext;

            if (app != null)
            {
                Log.d("MAGTInitProvider", String.format("Register Lifecycle Observer on %s", app.getPackageName()));
                app.registerActivityLifecycleCallbacks(new ActivityLifecycleObserver());
            }

            packageManager = context.getPackageManager();

            String packageName = context.getPackageName();

            initCache.packageName = packageName.toLowerCase();
            initCache.clientDeathListener = new Binder();
            initCache.featureReq = 268435455;

            Intent intentService = new Intent();
            intentService.setPackage("com.mediatek.magtdevtoolkit");
            intentService.setClassName("com.mediatek.magtdevtoolkit", "com.mediatek.magtext.AppLicenseHubService");
            intentService.setAction("LicenseReader");

            // The license hub is a separate package. bindService returns false when that service
            // cannot be found, and initialization carries on without it.
            if (context.bindService(intentService, MAGTAppLicense.connection, Context.BIND_AUTO_CREATE))
                Log.d("MAGTInitProvider", String.format("[%s] License service is found and in connection...", packageName));

            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signing certificate is kept. With none, signature stays unset, and
            // MAGTExtensionAPI later puts 20 zero bytes in its place.
            if (signatures != null && signatures.length > 0)
                initCache.signature = signatures[0].toByteArray();

            LicenseInitializer initializer = new LicenseInitializer();
            initializer.start(context);

            return NativeHolder.register(initCache) == 0;

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * An authority equal to the bare class name means the manifest placeholder was never replaced
     * by the applicationId, so startup stops with IllegalStateException. A null info throws
     * NullPointerException.
     */
    @Override public final void attachInfo(Context context, ProviderInfo info)
    {
        if (info == null)
        {
            throw new NullPointerException("MAGTInitProvider ProviderInfo cannot be null.");
        } else if ("com.mediatek.magt.MAGTInitProvider".equals(info.authority))
        {
            throw new IllegalStateException("Incorrect provider authority in manifest. Most likely due to a "
                    + "missing applicationId variable in application's build.gradle.");
        }
        super.attachInfo(context, info);
    }

    @Override public final int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override public final String getType(Uri uri)
    {
        return null;
    }

    @Override public final Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override public final boolean onCreate()
    {
        Context context = getContext();
        return initMAGTData(context);
    }

    @Override public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    /**
     * The session is closed only when service is set, and both fields are then reset. The license
     * connection is unbound only while it holds a service, since unbinding a connection that is
     * not bound throws IllegalArgumentException.
     */
    @Override public final void shutdown()
    {
        try
        {
            if (service != null)
            {
                service.closeSession(serviceId);
                service = null;
                serviceId = 0;
            }

            LicenseUtils.LicenseServiceConnection serviceConnection = MAGTAppLicense.connection;
            if (serviceConnection.service != null)
                getContext().unbindService(serviceConnection);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    static {

        assertionsOff = true;

        // Same once-only native load under NativeHolder.lock as in MAGTDataExchange; the SDK
        // version code is then passed to the native side when the library object exists.
        synchronized (NativeHolder.lock)
        {
            if (NativeHolder.nativeLib == null)
            {
                System.loadLibrary("magtsdk");
                NativeHolder.nativeLib = new NativeLibImpl();
            }
        }

        int currentVer = MAGTVersion.SDKVersion.ToCode();
        if (NativeHolder.nativeLib != null)
            NativeHolder.nativeLib.initSDKVersion(currentVer);
    }
}
