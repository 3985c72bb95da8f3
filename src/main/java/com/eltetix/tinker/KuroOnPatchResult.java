/*
 * Callback contract that receives a patch outcome flag and its message.
 */
package com.eltetix.tinker;

public interface KuroOnPatchResult {
    public void onPatchResult(boolean isSuccess,String msg);
}
