/*
 * More index ids, some numerically equal to ESystemIndex ids.
 */
package com.mediatek.magt;

public @interface ESystemIndexInternal {
    int CPU_CORE_FREQ_MAX = 111;
    int CPU_FRAME_FREQ_AVG = 112;
    int GPU_BOUND = 502;
    int CPU_BOUND = 503;
    int REGISTERED_THREAD = 605;
}
