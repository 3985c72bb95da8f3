/*
 * Turns license bytes supplied by the app into license data stored in a MAGTInitCache. Both
 * methods return null when MAGTService.verifyLicense gives 1. They put 20 zero bytes in place of
 * empty input, and otherwise take an MD5 of the KeyDeriver.derive(acsid) key followed by the
 * package name. LoadLicense writes into the shared MAGTInitProvider.initCache and passes the
 * digest to the native library. ObtainValidLicense fills its own cache through LicenseBuilder and
 * returns it only when the LicenseResult is valid.
 */
package com.mediatek.magt;

import androidx.annotation.Keep;

import com.mediatek.magt.impl.NativeLibImpl;

import java.security.MessageDigest;
import java.util.Arrays;

public class MAGTAuth {

    /**
     * graphicsAPIType holds the license content. cache.packageName must already be set by
     * initMAGTData. If it is null, getBytes throws, the exception is printed, and the method
     * returns the plain copy of the input made just before.
     */
    @Keep
    public static byte[] LoadLicense(int acsid, byte[] graphicsAPIType)
    {
        if (MAGTInitProvider.initCache == null)
            MAGTInitProvider.initCache = new MAGTInitCache();

        MAGTInitCache cache = MAGTInitProvider.initCache;

        try
        {

            if (graphicsAPIType == null || graphicsAPIType.length == 0)
            {
                cache.appLicense = new byte[20];
            } else
            {

                int id = MAGTService.verifyLicense(graphicsAPIType);   // 验证上层复写的license合法性

                // 1 marks an invalid license
                if (id == 1)
                    return null;
                cache.appLicense = Arrays.copyOf(graphicsAPIType, graphicsAPIType.length);
                MessageDigest md5 = MessageDigest.getInstance("MD5");

                if (md5 != null)
                {
                    md5.update(KeyDeriver.derive(acsid));
                    md5.update(cache.packageName.getBytes());
                    byte[] digest = md5.digest();

                    NativeLibImpl nativeLib = NativeHolder.nativeLib;
                    cache.appLicense = (nativeLib != null) ? nativeLib.loadMAGTNativeLicData(cache, digest) : digest;

                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return cache != null ? cache.appLicense : null;
    }

    @Keep
    public static byte[] ObtainValidLicense(int acsid, String packageName, byte[] licenceContent)
    {
        if (MAGTInitProvider.initCache == null)
            MAGTInitProvider.initCache = new MAGTInitCache();

        LicenseResult result = new LicenseResult();
        MAGTInitCache cache = new MAGTInitCache();

        try
        {
            // Lowercased before hashing, as initMAGTData does, so "Com.Game" and "com.game" give
            // the same digest.
            cache.packageName = packageName.toLowerCase();

            if (licenceContent == null || licenceContent.length == 0)
            {
                cache.appLicense = new byte[20];
            } else
            {

                int id = MAGTService.verifyLicense(licenceContent);   // 验证上层复写的license合法性

                // 1 marks an invalid license
                if (id == 1)
                    return null;

                cache.appLicense = Arrays.copyOf(licenceContent, licenceContent.length);

                MessageDigest md5 = MessageDigest.getInstance("MD5");

                if (md5 != null)
                {
                    md5.update(KeyDeriver.derive(acsid));
                    md5.update(cache.packageName.getBytes());
                    byte[] appLicense = md5.digest();

                    cache.appLicense = LicenseBuilder.build(cache, appLicense, result);
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return result.valid ? cache.appLicense : null;
    }

    @Keep
    public MAGTAuth()
    {
    }

}
