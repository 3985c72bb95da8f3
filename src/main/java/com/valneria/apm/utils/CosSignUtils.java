/*
 * Supplies the encoding and hashing helpers behind COS request signing and upload file names:
 * UTF-8 conversion, MD5 and SHA-1 digests, HMAC-SHA1, lower- and upper-case hex, Base64 without
 * line breaks, and list joining. buildSignature composes them into the q-sign authorization
 * string. It derives a signing key from the secret key and the time window, canonicalises the
 * parameters, hashes the canonical request with SHA-1, and signs that hash with the derived key.
 * Most failing helpers log and return null; sha1Hex instead rethrows as IllegalArgumentException.
 */
package com.valneria.apm.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class CosSignUtils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    private static final char[] HEX_DIGITS_LOWER = { '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    private static final char[] HEX_DIGITS_UPPER = { '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * An MD5 digest is 16 bytes, so a successful result is 24 Base64 characters ending in ==.
     */
    public static String md5Base64(byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] result = md.digest(input);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Throwable t) {
            TApmLogger.logInfo(t.getMessage());
            return null;
        }
    }

    public static byte[] toUtf8Bytes(String originalText) {
        try {
            return originalText.getBytes("utf-8");
        } catch (Throwable t) {
            TApmLogger.logInfo(t.getMessage());
            return null;
        }
    }

    public static String bytesToLowerHex(byte[] bytes) {
        char[] c = new char[bytes.length * 2];
        int b;
        for (int i = 0; i < bytes.length; i++) {
            // >>> binds tighter than &, so the shift happens first. The mask then drops the sign
            // bits a negative byte gains when widened, e.g. 0xAB yields a, then b.
            b = bytes[i] >>> 4 & 0x0f;
            c[i * 2] = HEX_DIGITS[b];
            b = bytes[i] & 0x0f;
            c[i * 2 + 1] = HEX_DIGITS[b];
        }
        return new String(c);
    }

    public static char[] encodeHex(byte[] data, char[] toDigits) {
        int l = data.length;
        char[] out = new char[l << 1];
        int i = 0;
        for (int j = 0; i < l; ++i) {
            // Masking with 0xF0 before shifting also discards sign extension. Each byte becomes
            // two characters, so out is twice the input length.
            out[(j++)] = toDigits[((0xF0 & data[i]) >>> 4)];
            out[(j++)] = toDigits[(0xF & data[i])];
        }
        return out;
    }

    public static char[] bytesToHex(byte[] bytes, boolean lowerCase) {
        return encodeHex(bytes, lowerCase ? HEX_DIGITS_LOWER : HEX_DIGITS_UPPER);
    }

    public static char[] bytesToHexChars(byte[] bytes) {
        return bytesToHex(bytes, true);
    }

    public static String sha1Hex(String input) {

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] result = digest.digest(toUtf8Bytes(input));
            return bytesToLowerHex(result);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] hmacSha1(String plainText, String key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] data = toUtf8Bytes(key);
        SecretKeySpec signingKey = new SecretKeySpec(data,
                "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        return mac.doFinal(toUtf8Bytes(plainText));
    }

    /**
     * Returns the key as lower-case hex text; buildSignature passes this hex string, not the raw
     * bytes, as the key of the second HMAC.
     */
    private static String hmacSha1Hex(String plainText, String key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] hmac = hmacSha1(plainText, key);
        if (hmac != null) {
            return new String(bytesToHexChars(hmac));
        } else {
            return "";
        }
    }

    public static String base64EncodeUtf8(String input) {
        if (input == null)
            return null;

        try {
            byte[] data = input.getBytes("utf-8");
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Throwable t) {
            TApmLogger.logInfo(t.getMessage());
            return null;
        }
    }

    /**
     * Elements are cast to String, so a non-String element throws ClassCastException. A
     * single-element list is returned without any separator.
     */
    public static String joinList(List list, String ch) {
        if (list == null || list.isEmpty())
            return "";

        StringBuilder sb = new StringBuilder();
        sb.append((String) list.get(0));
        for (int i = 1; i < list.size(); ++i) {
            sb.append(ch);
            sb.append((String) list.get(i));
        }

        return sb.toString();
    }

    public static String md5Base64Utf8(String input) {
        if (input == null)
            return null;

        try {
            byte[] data = input.getBytes("utf-8");
            return md5Base64(data);
        } catch (Throwable t) {
            TApmLogger.logInfo(t.getMessage());
            return null;
        }
    }

    // builds the COS "q-sign-algorithm=sha1" authorization string
    public static String buildSignature(String secretKey, String secretId, Map<String, String> params,
                                        String httpMethod, long signStartTime, long signEndTime, String uriPath) {
        try {
            // The same start;end pair serves as both q-sign-time and q-key-time, e.g. 1000 and
            // 1600 give 1000;1600.
            String signTime = signStartTime + ";" + signEndTime;

            String keyTime = signTime;
            String signKey = hmacSha1Hex(keyTime, secretKey);

            List<String> headerKeys = new ArrayList<String>();
            List<String> headerValues = new ArrayList<String>();

            TreeMap<String, String> treeHeaders = new TreeMap<String, String>();
            for (String key : params.keySet()) {
                String value = params.get(key);
                // URLEncoder writes a space as +, which is rewritten to %20, so a value a b
                // becomes a%20b. Keys are lower-cased after encoding, so keys differing only in
                // case collapse and the last one iterated wins.
                key = URLEncoder.encode(key, "utf-8").replaceAll("\\+",
                        "%20");
                value = URLEncoder.encode(value, "utf-8").replaceAll("\\+",
                        "%20");
                treeHeaders.put(key.toLowerCase(Locale.ROOT), value);
            }
            // TreeMap yields keys in sorted order, so the header list and header string share one
            // canonical order whatever order params has.
            for (Map.Entry<String, String> entry : treeHeaders.entrySet()) {
                headerKeys.add(entry.getKey());
                headerValues.add(entry.getKey() + "="
                        + entry.getValue());
            }

            String headerList = joinList(headerKeys, ";");
            String headerString = joinList(headerValues, "&");
            // The canonical request is the method, the path, an empty URL-parameter line and the
            // header string, each followed by a newline. The empty line matches the empty
            // q-url-param-list below.
            String plainText = httpMethod.toLowerCase(Locale.ROOT) + "\n"
                    + uriPath + "\n" + "" + "\n" + headerString + "\n";

            plainText = "sha1" + "\n" + signTime + "\n"
                    + sha1Hex(plainText) + "\n";

            String signature = hmacSha1Hex(plainText, signKey);

            return "q-sign-algorithm=" + "sha1" + "&"
                    + "q-ak=" + secretId + "&" + "q-sign-time=" + signTime
                    + "&" + "q-key-time=" + signTime + "&"
                    + "q-header-list=" + headerList + "&"
                    + "q-url-param-list=" + "" + "&" + "q-signature="
                    + signature;
        } catch (Exception e) {
            // Encoding or crypto failures, and a null params, httpMethod or parameter value, end
            // here and produce null instead of a header.
            return null;
        }
    }

}
