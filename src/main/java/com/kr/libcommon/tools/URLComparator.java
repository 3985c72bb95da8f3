package com.kr.libcommon.tools;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells whether two URLs name the same page: scheme and host compare case-insensitively, a
 * default port (80 for http, 443 for https) equals no port, a trailing slash of the path and the
 * fragment are ignored. Path and query compare exactly.
 */
public final class URLComparator {

    private URLComparator() {
    }

    public static boolean areEqual(String url1, String url2) {
        if (url1 == null || url2 == null) {
            return url1 == null && url2 == null;
        }
        return normalize(url1).equals(normalize(url2));
    }

    private static String normalize(String url) {
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if (scheme == null || uri.isOpaque()) {
            // Not hierarchical (e.g. about:blank): only the fragment is dropped.
            int hash = url.indexOf('#');
            return hash < 0 ? url.trim() : url.trim().substring(0, hash);
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        int port = uri.getPort();
        if (("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443)) {
            port = -1;
        }
        String userInfo = uri.getEncodedUserInfo();
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String query = uri.getEncodedQuery();
        StringBuilder sb = new StringBuilder(scheme).append("://");
        if (!TextUtils.isEmpty(userInfo)) {
            sb.append(userInfo).append('@');
        }
        sb.append(host);
        if (port != -1) {
            sb.append(':').append(port);
        }
        sb.append(path);
        if (query != null) {
            sb.append('?').append(query);
        }
        return sb.toString();
    }
}
