/*
 * Preset warning dialogs built from the library WarningDialog, one static method per situation:
 * agreement rejection, protocol/age rejection, failed account binding, init failure and age
 * restriction. Each builds its dialog inside a Runnable handed to showSafe, which skips it when
 * ContextUtil reports the activity dead and otherwise runs it on the UI thread. Several buttons
 * share one exit sequence: clear the ViewStack, then let the host handle the exit through the
 * global SDK callback if one is registered, or else end the process with System.exit(0).
 */
package com.kr.sdk.overseaslibrary.dialog.warning;

import android.content.Context;

import androidx.core.util.Consumer;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.dialog.ViewStack;
import com.kr.libcommon.manager.GameFocusManagerV2;
import com.kr.libcommon.tools.ContextUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libnetwork.ApiService;
import com.kr.sdk.internal.SdkGlobalCallbackHelper;
import com.kr.sdk.overseaslibrary.SDKInit;
import com.kr.sdk.tools.KuroLoginManger;

public class WarningDialogCreator {

    private WarningDialogCreator() {

    }

    /**
     * Negative button exits (see the exit sequence); positive button only dismisses and returns to
     * the agreement.
     */
    public static void showAgreementRejectTipsDialog(Context context, String content) {
        showSafe(context, () -> new com.kr.libcommon.dialog.warning.WarningDialog(context)
                .setTitleResId("kr_agreement_reject_dialog_title")
                .setMessageText(content)
                .setNegativeBtnResId("kr_agreement_reject_dialog_negative_btn")
                .setPositiveBtnResId("kr_agreement_reject_dialog_positive_btn")
                .setOnBtnClickListener(new com.kr.libcommon.dialog.warning.WarningDialog.OnBtnClickListener() {

                    @Override
                    public void onNegativeBtnClick(KuroBaseDialog dialog) {
                        // The view stack is cleared first, so no SDK dialogs remain whichever exit
                        // branch runs.
                        ViewStack.removeAll();
                        if (SdkGlobalCallbackHelper.hasCallback()) {
                            SdkGlobalCallbackHelper.callbackExitGameSuccess();
                        } else {
                            System.exit(0);
                        }
                    }

                    @Override
                    public void onPositiveBtnClick(KuroBaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show());
    }

    /**
     * The consumer may be null. It is called with null only after logout and dismiss, so the
     * caller sees a logged-out state.
     */
    public static void showProtocolAgeRejectTipsDialog(Context context, String content, Consumer<Void> onNegativeBtnClickListener) {
        showSafe(context, () -> new com.kr.libcommon.dialog.warning.WarningDialog(context)
                .setTitleResId("kr_agreement_reject_dialog_title")
                .setMessageText(content)
                .setNegativeBtnResId("kr_protocol_age_refuse")
                .setPositiveBtnResId("kr_agreement_reject_dialog_positive_btn")
                .setOnBtnClickListener(new com.kr.libcommon.dialog.warning.WarningDialog.OnBtnClickListener() {

                    @Override
                    public void onNegativeBtnClick(KuroBaseDialog dialog) {
                        KuroLoginManger.logout();
                        dialog.dismiss();
                        if (onNegativeBtnClickListener != null) {
                            onNegativeBtnClickListener.accept(null);
                        }
                    }

                    @Override
                    public void onPositiveBtnClick(KuroBaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show());
    }

    /**
     * Only the confirm button is visible, so the negative handler stays empty.
     */
    public static void showAccountBindFailedDialog(Context context, String message) {
        showSafe(context, () -> new com.kr.libcommon.dialog.warning.WarningDialog(context)
                .setTitleResId("kr_tips")
                .setMessageText(message)
                .hideNegativeBtn()
                .setPositiveBtnResId("kr_confirm")
                .setOnBtnClickListener(new com.kr.libcommon.dialog.warning.WarningDialog.OnBtnClickListener() {

                    @Override
                    public void onNegativeBtnClick(KuroBaseDialog dialog) {

                    }

                    @Override
                    public void onPositiveBtnClick(KuroBaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show());
    }

    /**
     * Exit uses the shared exit sequence; retry optionally switches the API host before calling
     * init again, so the new attempt uses the switched host.
     */
    public static void showInitErrorDialog(Context context, String message, boolean isSwitchHost) {
        showSafe(context, new Runnable() {
            @Override
            public void run() {
                new com.kr.libcommon.dialog.warning.WarningDialog(context)
                        .setTitleResId("kr_init_erro_tips")
                        .setMessageText(message)
                        .setNegativeBtnResId("kr_init_erro_bt_exit")
                        .setPositiveBtnResId("kr_init_erro_bt_try_again")
                        .setOnBtnClickListener(new com.kr.libcommon.dialog.warning.WarningDialog.OnBtnClickListener() {

                            @Override
                            public void onNegativeBtnClick(KuroBaseDialog dialog) {
                                ViewStack.removeAll();
                                if (SdkGlobalCallbackHelper.hasCallback()) {
                                    SdkGlobalCallbackHelper.callbackExitGameSuccess();
                                } else {
                                    System.exit(0);
                                }
                            }

                            @Override
                            public void onPositiveBtnClick(KuroBaseDialog dialog) {
                                if (isSwitchHost) {
                                    // Runs before init, so the repeated init already uses the
                                    // switched host.
                                    ApiService.switchHost();
                                }
                                SDKInit.getInstance().init(false);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Only an exit button is offered; the user cannot dismiss this dialog to continue.
     */
    public static void showUSAgeRestrictionDialog(Context context, String message) {
        showSafe(context, () -> new com.kr.libcommon.dialog.warning.WarningDialog(context)
                .setTitleResId("kr_tips")
                .setMessageText(message)
                .hideNegativeBtn()
                .setPositiveBtnResId("kr_init_erro_bt_exit")
                .setOnBtnClickListener(new com.kr.libcommon.dialog.warning.WarningDialog.OnBtnClickListener() {

                    @Override
                    public void onNegativeBtnClick(KuroBaseDialog dialog) {

                    }

                    @Override
                    public void onPositiveBtnClick(KuroBaseDialog dialog) {
                        // The "Login" business count is lowered before the stack is cleared and
                        // the exit begins.
                        GameFocusManagerV2.getInstance().decreaseBizCount("Login");
                        ViewStack.removeAll();
                        if (SdkGlobalCallbackHelper.hasCallback()) {
                            SdkGlobalCallbackHelper.callbackExitGameSuccess();
                        } else {
                            System.exit(0);
                        }
                    }
                })
                .show());
    }

    private static void showSafe(Context context, Runnable action) {
        // No fallback: a dead context just means nothing is shown.
        showSafe(context, action, null);
    }

    private static void showSafe(Context context, Runnable action, Runnable deadContextAction) {
        // When the activity is dead, the optional fallback runs on the calling thread and nothing
        // is posted. Otherwise the dialog-building action runs through ThreadManager on the UI
        // thread, so these methods can be called from any thread.
        if (ContextUtil.checkActivityDead(context)) {
            if (deadContextAction != null) {
                deadContextAction.run();
            }
            return;
        }
        ThreadManager.runOnUiThread(action);
    }
}
