// Stand-in for the Getui push SDK's GTCmdMessage (com.igexin.sdk.message). This is a stand-in, not
// the library; the action values are the stand-in's own.
package com.igexin.sdk.message;

/** The result of a command (tag, alias, feedback) sent to the push service. */
public class GTCmdMessage {

    public static final int ACTION_SET_TAG = 10009;
    public static final int ACTION_BIND_ALIAS = 10010;
    public static final int ACTION_UNBIND_ALIAS = 10011;
    public static final int ACTION_FEEDBACK = 10006;

    private final int action;
    private final String sn;
    private final String code;

    public GTCmdMessage(int action, String sn, String code) {
        this.action = action;
        this.sn = sn;
        this.code = code;
    }

    public int getAction() {
        return action;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "GTCmdMessage{action=" + action + ", sn=" + sn + ", code=" + code + "}";
    }
}
