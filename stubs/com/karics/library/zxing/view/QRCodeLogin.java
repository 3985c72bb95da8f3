// Stand-in for the karics zxing QRCodeLogin dialog (com.karics.library.zxing.view), which is not
// served here. This is a stand-in, not the library: it shows the scanned content and keeps it.
package com.karics.library.zxing.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** A dialog showing the scanned login code; the last shown content is kept in {@link #lastContent}. */
public class QRCodeLogin extends AlertDialog {

    /** The content of the last dialog shown (host and test hook). */
    public static volatile String lastContent;

    private Activity mActivity;
    private String content;

    public QRCodeLogin(Activity activity) {
        super(activity);
        this.mActivity = activity;
        setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> dismiss());
    }

    public void setmActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public void show() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        setMessage(content == null ? "" : content);
        lastContent = content;
        super.show();
    }
}
