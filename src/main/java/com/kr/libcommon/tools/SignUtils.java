/*
 * Computes the app's signing fingerprint through PackageManager. It picks the signature API that
 * matches the running Android version, takes the first signer's encoded certificate bytes, hashes
 * them with MD5 and hex-encodes the digest. Any lookup or hashing failure gives an empty string.
 */
package com.kr.libcommon.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

/**
 * The app's signing certificate fingerprint.
 */
public class SignUtils {

    /**
     * Lower-case hex MD5 of the package's (first) signing certificate; "" when there is none.
     */
    public static String getSignMd5Str(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            // GET_SIGNATURES is deprecated from API 28 on, so newer systems read signingInfo.
            // getApkContentsSigners returns the signers of the installed APK contents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            // Only index 0 is hashed, so an APK with several signers yields the first signer's
            // fingerprint.
            if (signatures == null || signatures.length == 0 || signatures[0] == null) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, which prints as
                // "ff". The 16-byte MD5 digest therefore always becomes 32 lowercase characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
