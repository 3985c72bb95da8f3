/*
 * Runs SDK tasks in their own activity, started from the game activity through jumpSDKActivity;
 * the intent action holds a code that selects the task. onCreate registers the activity with
 * CommonManager, then handleEvens dispatches on that code. For code "20000" the camera permission
 * is checked: without it, a tips dialog appears; with it, the scanner opens, and its result comes
 * back through onActivityResult to handleQRCodeResult. If the user is logged in, the scanned text
 * goes to a QRCodeLogin dialog. showLoading and closeLoading share one lazily created
 * LoadingDialog.
 */
package com.kr.libcommon.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.karics.library.zxing.android.CaptureActivity;
import com.karics.library.zxing.view.QRCodeLogin;
import com.kr.base.BaseActivity;
import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.dialog.CameraPermissionTips;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.permissions.XXPermissions;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.libcommon.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

public class KRCommonActivity extends BaseActivity {

    /**
     * Created on the first scan attempt that lacks camera permission, then reused by later
     * attempts.
     */
    private CameraPermissionTips cameraPermissionTips;
    private LoadingDialog loadingDialog;


    private void initView() {
        // Runs in onCreate before handleEvens, so any task code that asks CommonManager for the
        // SDK activity gets this instance.
        CommonManager.getInstance().setSdkActivity(this);
    }
    /**
     * The intent is built on the application context but started from the game activity held by
     * CommonManager, so that activity must already be set. The flag becomes the intent action that
     * handleEvens switches on, and a null bundle adds no extras.
     */
    public static void jumpSDKActivity(String flag, Bundle bundle) {
        Intent intent = new Intent(AppGlobals.getApplication(), KRCommonActivity.class);
        //标记：SDK 点击过来的跳转
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        intent.setAction(flag);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        //通过游戏Activity跳转，所有的操作在KRCommonActivity里面处理。
        CommonManager.getInstance().getGameActivity().startActivity(intent);
    }


    private void handleEvens() {
        Intent intent = getIntent();
        String flag = intent.getAction();
        // A missing or empty action closes the screen at once; an unknown code falls to default
        // and leaves it open.
        if (TextUtils.isEmpty(flag)) {
            finish();
            return;
        }
        switch (flag) {
            case "20000":
                sdkQrCode();
                break;
            case "20001":
                sdkAnnouncementInit(intent);
                break;
            case "20002":
                sdkAnnouncementOpen(intent);
                break;
            default:
                break;
        }
    }

    private void sdkAnnouncementOpen(Intent intent) {
    }

    private void sdkAnnouncementInit(Intent intent) {
        // Init needs extras: without them the screen closes, and with them it stays open.
        if (intent.getExtras() == null) {
            finish();
        }
    }

    /**
     * 扫码登录
     */
    public void sdkQrCode() {

        // Without camera permission no scanner is launched on this path; only the non-cancelable
        // tips dialog is shown.
        if (!XXPermissions.isHasPermission(this, Manifest.permission.CAMERA)) {
            //需要权限
            if (cameraPermissionTips == null) {
                cameraPermissionTips = new CameraPermissionTips(this);
            }
            cameraPermissionTips.setActivity(this);
            cameraPermissionTips.setCancelable(false);
            cameraPermissionTips.show();
        } else {
            Intent cameraIntent = new Intent(this, CaptureActivity.class);

            cameraIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            // Request code 0 is the value handleQRCodeResult matches on.
            startActivityForResult(cameraIntent, 0);
            //二维码打开
            EventsReportedUtil.getInstance().scanlogin_show();
        }

    }

    //扫码登录结果
    private void handleQRCodeResult(int requestCode, int resultCode, Intent data) {
        // Only request 0 with RESULT_OK and non-null data goes on; a cancelled scan does nothing
        // here and does not finish the activity.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                String scanResult = data.getStringExtra("codedContent"); // 获取扫描结果（不包含图片二维码）
                Bitmap bitmap = data.getParcelableExtra("codedBitmap"); // 获取图片二维码的 Bitmap （不包含文本二维码）

                //判断登录
                boolean logined = KrImp.getInstance().isLogined();
                if (logined) {
                    // The dialog gets this activity and the scanned text as read, which may be
                    // null.
                    QRCodeLogin smCodeLogin = new QRCodeLogin(this);
                    smCodeLogin.setmActivity(this);
                    smCodeLogin.setContent(scanResult);
                    smCodeLogin.show();
                } else {
                    ToastUitl.showShort("Please log in first and then scan the code！！");
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QR result is handled before the superclass sees it.
        handleQRCodeResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 28 and above the screen is locked to sensor landscape; below that, orientation is
        // left unchanged here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//9.0
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        initView();
        handleEvens();
    }


    /**
     * Only one dialog per activity: if it is already showing, it is dismissed and shown again, so
     * repeated calls leave one visible dialog.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);

        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is not showing.
     */
    private void closeLoading() {
        if (loadingDialog == null) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The check keeps unregister from being called for a subscriber that never registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
