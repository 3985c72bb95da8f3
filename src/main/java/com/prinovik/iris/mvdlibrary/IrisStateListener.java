package com.prinovik.iris.mvdlibrary;

/**
 * Values 0–3 match the IRIS_USER_STATE_* constants in EventValue.
 */
public interface IrisStateListener {

    /**
     * @param stateValue The state value.
     *          0: FRC is in transition mode;
     *          1: FRC is in ABypass mode;
     *          2: FRC is in PT mode;
     *          3: FRC is in PQ mode;
     */
    void onStateReport(int stateValue);
}
