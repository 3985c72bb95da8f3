package com.kr.base;

import android.app.Activity;

import com.kr.libcommon.tools.FullScreenHelper;

/**
 * Base of the SDK's own activities shown over the game. They keep the game's immersive full
 * screen whenever they come to the front.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        FullScreenHelper.setFullScreen(getWindow());
    }
}
