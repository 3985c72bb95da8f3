// Stand-in for the karics zxing camera scanner's CaptureActivity (com.karics.library.zxing.android),
// which is not served here and needs a camera. This is a stand-in, not the library: it "scans" the
// text it is given and returns it.
package com.karics.library.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Returns RESULT_OK with the extra "codedContent" set to the scanned text, taken from the intent
 * extra "stub_scan_text" or else from {@link #nextScanText} (used once); with neither it returns
 * RESULT_CANCELED, as a scan the user backed out of. It finishes at once.
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_STUB_SCAN_TEXT = "stub_scan_text";
    public static final String EXTRA_CODED_CONTENT = "codedContent";

    /** The text the next scan reads when the intent carries none (host and test hook). */
    public static volatile String nextScanText;

    /** Sets the text the next scan reads (the start command's script sets it this way). */
    public static void scanNext(String text) {
        nextScanText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_STUB_SCAN_TEXT);
        if (text == null) {
            text = nextScanText;
            nextScanText = null;
        }
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_CODED_CONTENT, text);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
