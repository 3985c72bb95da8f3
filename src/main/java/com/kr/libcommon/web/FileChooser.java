package com.kr.libcommon.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.kr.libcommon.tools.CpLogger;

/**
 * Lets a page's file input pick images. It owns the WebView's callback from
 * setUploadMessageAboveL until it answers it exactly once: with the picked images, or with null
 * when the pick is cancelled or cannot start.
 */
public class FileChooser {
    private static final String TAG = "krsdk.FileChooser";
    /**
     * Request code of the picker; onActivityResult ignores results with any other code.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 0x4643;

    private final Activity mActivity;
    private ValueCallback<Uri[]> mUploadMessageAboveL;

    public FileChooser(Activity activity) {
        mActivity = activity;
    }

    /**
     * A callback still waiting from an earlier pick is answered with null first.
     */
    public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL) {
        deliver(null);
        mUploadMessageAboveL = uploadMessageAboveL;
    }

    public void uploadPicture() {
        if (mActivity == null || mActivity.isFinishing()) {
            deliver(null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            mActivity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
        } catch (Throwable throwable) {
            CpLogger.e(TAG, "uploadPicture: " + throwable);
            deliver(null);
        }
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    result[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        deliver(result);
    }

    private void deliver(Uri[] result) {
        ValueCallback<Uri[]> callback = mUploadMessageAboveL;
        mUploadMessageAboveL = null;
        if (callback != null) {
            callback.onReceiveValue(result);
        }
    }
}
