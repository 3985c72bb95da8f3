// Stand-in for the Getui push SDK's GetuiPushException (com.igexin.sdk). This is a stand-in, not the
// library.
package com.igexin.sdk;

/** Thrown by {@link PushManager#checkManifest} when the set-up is incomplete. */
public class GetuiPushException extends Exception {

    public GetuiPushException(String message) {
        super(message);
    }
}
