/*
 * Integer codes for results and events: negative values are errors, and the rest fall into
 * separate bases and ranges for system control, game state, user state and layer or context
 * states.
 */
package com.prinovik.iris.mvdlibrary;

class EventValue {
    public static final int ERROR                         = -1;
    public static final int ERROR_NO_INIT                 = -2;
    public static final int ERROR_PARAM                   = -3;
    
    
    public static final int SYS_CONTEXT_CONTROL_CLOSE     = 110;
    public static final int SYS_CONTEXT_CONTROL_OPEN         = 111;
    
    public static final int IRIS_SYS_CTRL_BASE            = 10;
    public static final int IRIS_SYS_CTRL_OFF             = IRIS_SYS_CTRL_BASE;
    public static final int IRIS_SYS_CTRL_ON              = IRIS_SYS_CTRL_BASE + 1;
    
    public static final int IRIS_GAME_STATE_BASE          = 1000;
    
    public static final int IRIS_VSYNC_EVENT              = 0x76737963;
    
    public static final int IRIS_FRC_EXITED               = IRIS_GAME_STATE_BASE + 10;
    
    /**
     * User states 0 to 3 match the values IrisStateListener.onStateReport documents. PT and
     * FRC_OFF both equal 2, and FRC_ON and FRC both equal 3, so a switch can use only one name of
     * each pair as a case label.
     */
    public static final int IRIS_USER_STATE_BASE          = 0;
    public static final int IRIS_USER_STATE_TRANSITION    = IRIS_USER_STATE_BASE;
    public static final int IRIS_USER_STATE_ABYPASS       = IRIS_USER_STATE_BASE + 1;
    public static final int IRIS_USER_STATE_PT            = IRIS_USER_STATE_BASE + 2;
    public static final int IRIS_USER_STATE_FRC_OFF       = IRIS_USER_STATE_BASE + 2;
    public static final int IRIS_USER_STATE_FRC_ON        = IRIS_USER_STATE_BASE + 3;
    public static final int IRIS_USER_STATE_FRC           = IRIS_USER_STATE_BASE + 3;
    
    /**
     * Each block lies between its START and RESERVED values, so a value's range identifies its
     * kind.
     */
    public static final int SD_LAYERS_STATE_START         =   0x00010000;
    public static final int SD_LAYERS_STATE_RESERVED     =   0x0001ffff;
    
    public static final int SYS_CONTEXT_STATE_START       =   0x00020000;
    public static final int SYS_CONTEXT_STATE_RESERVED    =   0x0003ffff;
}
