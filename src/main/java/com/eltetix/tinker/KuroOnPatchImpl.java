/*
 * Forwards each patch result, success flag and message, unchanged to the native
 * KuroNativeOnPatchLmpl method.
 */
package com.eltetix.tinker;

public class KuroOnPatchImpl implements KuroOnPatchResult{
    @Override
    public void onPatchResult(boolean isSuccess, String msg) {
        KuroNativeOnPatchLmpl(isSuccess,msg);
    }

    public static native void KuroNativeOnPatchLmpl(boolean isSuccess,String msg);
}
