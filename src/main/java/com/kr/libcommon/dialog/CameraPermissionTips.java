/*
 * Shows a tips dialog whose OK button closes it and then asks for the camera permission for the
 * activity given through setActivity. On a grant, the activity's QR scan entry is called again,
 * and the activity must be a KRCommonActivity for that cast to succeed. Any denial, permanent or
 * not, logs a message and closes the SDK activity. If no activity was set, tapping OK only closes
 * the dialog.
 */
package com.kr.libcommon.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kr.base.dialog.KrLifeDialog;
import com.kr.libcommon.activity.KRCommonActivity;
import com.kr.libcommon.permissions.OnPermission;
import com.kr.libcommon.permissions.XXPermissions;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ResourcesUtil;

import java.util.List;

/**
 * 权限提示
 */
public class CameraPermissionTips extends KrLifeDialog {
    /**
     * Must be set before OK is tapped. On a grant it is cast to KRCommonActivity, so any other
     * Activity type throws ClassCastException.
     */
    public Activity activity;

    public CameraPermissionTips(Context context) {
        // The style, layout and view ids are looked up by resource name at runtime, not through R
        // constants.
        super(context, ResourcesUtil.getStyleId(context,"kr_DialogTheme"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(getContext(),"kr_layout_camera_permission_tips"));
        TextView mTvOk = findViewById(ResourcesUtil.getIdId(getContext(),"tv_ok"));

        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, so it is gone before the
                // system permission prompt appears.
                dismiss();
                getCameraPermission();
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void getCameraPermission() {
        // With no activity set, no request is made and no callback ever fires.
        if (activity != null) {
            XXPermissions.with(activity)
                    .permission(Manifest.permission.CAMERA)
                    .request(new OnPermission() {

                        // Scanning starts on any grant callback without checking isAll; only
                        // CAMERA is requested here. The activity's own scan path runs again, now
                        // with the permission held, so it opens the scanner.
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            //调起扫码
                            ((KRCommonActivity) activity).sdkQrCode();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // Both branches close the SDK activity; they differ only in the log
                            // text, and the permanent case also logs the denied list.
                            if (quick) {
                                LogUtil.openLog("被永久拒绝授权，请手动授予权限" + denied.toString());
                                CommonManager.getInstance().finishSDKActivity();
                            } else {
                                LogUtil.openLog("获取权限失败");
                                CommonManager.getInstance().finishSDKActivity();
                            }
                        }
                    });
        }
    }
}
