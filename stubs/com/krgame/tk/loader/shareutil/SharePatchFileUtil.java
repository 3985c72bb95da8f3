// Stand-in for Tinker's SharePatchFileUtil, relocated as com.krgame.tk. This is a stand-in, not the
// library.
package com.krgame.tk.loader.shareutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** File helpers of the patch layer. */
public final class SharePatchFileUtil {

    private SharePatchFileUtil() {
    }

    /** The file's MD5 as 32 lower-case hex digits, or null when it is missing or unreadable. */
    public static String getMD5(File file) {
        if (file == null || !file.isFile() || !file.canRead()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest.digest()) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
