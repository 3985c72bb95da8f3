// Stand-in for TikTok's share SDK ShareApi (com.tiktok.open.sdk.share), which is not served here.
// This is a stand-in, not the library: it hands the media to the installed TikTok app with a plain
// ACTION_SEND intent; the extra names are the stand-in's own.
package com.tiktok.open.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** Sends share requests to TikTok and reads its answers. */
public class ShareApi {

    /** The TikTok packages, in the order they are tried. */
    public static final String[] TIKTOK_PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};

    public static final String EXTRA_CLIENT_KEY = "com.tiktok.open.sdk.share.client_key";
    public static final String EXTRA_CALLER_PACKAGE = "com.tiktok.open.sdk.share.caller_package";
    public static final String EXTRA_RESULT_ACTIVITY = "com.tiktok.open.sdk.share.result_activity";
    public static final String EXTRA_FORMAT = "com.tiktok.open.sdk.share.format";

    private final Activity activity;

    public ShareApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the installed TikTok app with the media. Returns false when TikTok is not installed,
     * the request lacks a client key or media, or the app could not be started.
     */
    public boolean share(ShareRequest request) {
        if (activity == null || request == null || TextUtils.isEmpty(request.getClientKey())
                || request.getMediaContent() == null || request.getMediaContent().getMediaPaths().isEmpty()) {
            return false;
        }
        String tiktok = installedTikTok();
        if (tiktok == null) {
            return false;
        }
        List<String> paths = request.getMediaContent().getMediaPaths();
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(Uri.parse(path));
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(request.getMediaContent().getMediaType().getMimeType());
        intent.setPackage(tiktok);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(EXTRA_CLIENT_KEY, request.getClientKey());
        intent.putExtra(EXTRA_CALLER_PACKAGE, request.getPackageName());
        intent.putExtra(EXTRA_RESULT_ACTIVITY, request.getResultActivityFullPath());
        intent.putExtra(EXTRA_FORMAT, String.valueOf(request.getFormat()));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /** The response carried by a result intent, or null when the intent is not one. */
    public ShareResponse getShareResponseFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(ShareResponse.EXTRA_ERROR_CODE)) {
            return null;
        }
        return new ShareResponse(intent.getIntExtra(ShareResponse.EXTRA_ERROR_CODE, 0),
                intent.getStringExtra(ShareResponse.EXTRA_ERROR_MSG));
    }

    private String installedTikTok() {
        PackageManager pm = activity.getPackageManager();
        for (String pkg : TIKTOK_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException ignore) {
                // try the next one
            }
        }
        return null;
    }
}
