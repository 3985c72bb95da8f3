/*
 * Integer ids for system readings, held as constants in an annotation type. They are grouped by
 * hundreds: 1xx CPU, 2xx GPU, 3xx battery, 4xx temperature, 5xx statistics, 6xx critical threads,
 * and 1000, 1100 and 1200 for whole data sets. Most groups pair an x00 ALL_ id with its members.
 */
package com.mediatek.magt;

public @interface ESystemIndex {
    int ALL_PERF_DATA = 1000;
    int ALL_ADVICE_DATA = 1100;
    int ALL_MAX_DATA = 1200;

    int CPU_ALL_DATA = 100;
    int CPU_FRAME_TIME = 101;
    int CPU_L_CORE_NUM = 102;
    int CPU_L_CORE_FREQ = 103;
    int CPU_L_CORE_LOAD = 104;
    int CPU_M_CORE_NUM = 105;
    int CPU_M_CORE_FREQ = 106;
    int CPU_M_CORE_LOAD = 107;
    int CPU_B_CORE_NUM = 108;
    int CPU_B_CORE_FREQ = 109;
    int CPU_B_CORE_LOAD = 110;

    int GPU_ALL_DATA = 200;
    int GPU_FRAME_TIME = 201;
    int GPU_FREQ = 202;
    int GPU_AVG_URATE = 203;

    int TEMP_ALL_DATA = 400;
    int TEMP_PCB = 401;
    int TEMP_SKIN = 401; // duplicate with TEMP_PCB
    int TEMP_PCB_DEF = 402;
    int TEMP_SKIN_DEF = 402; // duplicate with TEMP_PCB_DEF
    int TEMP_CPU = 403;
    int TEMP_GPU = 404;
    int TEMP_BAT = 405;
    int TEMP_FPS_THROTTLE = 411;
    int TEMP_SKIN_DEF2 = 409;
    int THERMAL_STATUS = 410;
    int TEMP_SKIN_DEF3 = 412;

    int STAT_ALL_DATA = 500;
    int TARGET_FPS = 501;
    int MEMORY_INFO_TOTAL_FREE = 502;
    int MEMORY_INFO_AVAIL_USED = 503;
    int FPS_CONTROL_STATUS = 504;

    int CRITICAL_THREAD_BG = 604;
    int CRITICAL_THREAD_DEP = 601;
    int CRITICAL_THREAD_CAPACITY = 605;
    int CRITICAL_THREAD_POWER_INDEX = 606;

    int BAT_ALL_DATA = 300;
    int BAT_NOW_VOLTAGE = 301;
    int BAT_NOW_CURRENT = 302;
    int BAT_NOW_POWER = 303;
    int BAT_AVG_CURRENT = 304;
    int BAT_AVG_POWER = 305;
    int BAT_ADVICE_CURRENT = 306;
    int BAT_ADVICE_POWER = 307;
    int BAT_NOW_LEVEL = 308;
    int BAT_NOW_CHARGING = 309;
    /**
     * The ADVICE_ ids belong to the 1100 group with ALL_ADVICE_DATA, not to the 3xx battery ids
     * above them.
     */
    int ADVICE_BAT_CURRENT = 1101;
    int ADVICE_BAT_POWER = 1102;
    int ADVICE_WORKER_COUNT = 1103;

    /**
     * Sits just below EGPUCounter's range, which starts at 701.
     */
    int ALL_GPU_COUNTER  = 700;
}
