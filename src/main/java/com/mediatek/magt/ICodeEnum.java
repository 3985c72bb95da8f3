package com.mediatek.magt;

/**
 * Constants here come in groups that reuse small numbers, so a value is read only within its
 * group. THERMAL_STATUS_ values run 0 to 4 by rising severity though written in hex, and
 * BOOST_MODE_ values 0 to 3 are plain ids, while BOOST_TARGET_ values are single bits that can be
 * OR-ed.
 */
public @interface ICodeEnum {
  /*
   * Error code
   */
  int  ERROR_SUCCESS                    = 0;
  /**
   * Error codes step down by one from 0, ending at ERROR_RELATED_MODULE_NOT_READY = -14; each is
   * defined from the one before, so inserting one renumbers all that follow.
   */
  int  ERROR_GENERAL                    = ERROR_SUCCESS - 1;

  // Invalid parameters give by caller
  int  ERROR_BAD_PARAM                  = ERROR_GENERAL - 1;

  // MAGT service not ready
  int  ERROR_NOT_READY                  = ERROR_BAD_PARAM - 1;

  // MAGT service run out of memory
  int  ERROR_OUT_OF_MEMORY              = ERROR_NOT_READY - 1;

  // MAGT service lacks of data for function
  int  ERROR_LACK_OF_DATA               = ERROR_OUT_OF_MEMORY - 1;

  // Process has not been initialized
  int  ERROR_UNINITIALIZED              = ERROR_LACK_OF_DATA - 1;

  // Process needs service not exists
  int  ERROR_SERVICE_NA                 = ERROR_UNINITIALIZED - 1;

  // License verify failed
  int  ERROR_LICENSE_VERIFY             = ERROR_SERVICE_NA - 1;

  // License is outdated
  int  ERROR_LICENSE_OUTDATED           = ERROR_LICENSE_VERIFY - 1;

  // Unsupported API
  int  ERROR_API_UNSUPPORTED            = ERROR_LICENSE_OUTDATED - 1;

  // MAGT API uses too old API version
  int  ERROR_VERSION_UNSUPPORTED        = ERROR_API_UNSUPPORTED - 1;

  // Current context has status of thermal concern
  int  ERROR_THERMAL                    = ERROR_VERSION_UNSUPPORTED - 1;

  // API called did not get correct input data, return from MAGT service
  int  ERROR_LACK_OF_INPUT              = ERROR_THERMAL - 1;

  // API can't execute caused by some running context is invalid
  int  ERROR_RELATED_MODULE_NOT_READY   = ERROR_LACK_OF_INPUT - 1;

  /*
   * Workload attributes index enum
   */
  int  FG_THERMAL                       = 0x00000001;
  /**
   * FG_ values are single bits for OR-ing; 0x2000 and 0x4000 are left unassigned.
   */
  int  FG_FRAMESYNC                     = 0x00000002;
  int  FG_CPU_PERF                      = 0x00000004;
  int  FG_GPU_PERF                      = 0x00000008;
  int  FG_MEMORY_PERF                   = 0x00000010;
  int  FG_FRAME_PERF                    = 0x00000020;
  int  FG_THREAD_PERF                   = 0x00000040;
  int  FG_HEALTH_PERF                   = 0x00000080;
  int  FG_HEALTH_PERF_LF1               = 0x00000100;
  int  FG_HEALTH_PERF_LF2               = 0x00000200;
  int  FG_HINT_PERF                     = 0x00000400;
  int  FG_VSYNC                         = 0x00000800;
  int  FG_LOAD_ADVICE                   = 0x00001000;
  int  FG_LICENSE_RELEASE               = 0x00008000;


  /*
   * Calculation state mask
   */
  int  STATE_OK                         = 0;
  /**
   * Bits combined in one word, with STATE_OK meaning none set; 0x10 to 0x80 are unassigned.
   */
  int  STATE_MASK_THERMAL_ALERT         = 0x00000001;
  int  STATE_MASK_FPS_DROP              = 0x00000002;
  int  STATE_MASK_CRITICAL_THREAD       = 0x00000004;
  int  STATE_MASK_MISMATCH_WORKLOAD     = 0x00000008;
  int  STATE_MASK_CPU_LOW_WORKLOAD      = 0x00000100;
  int  STATE_MASK_GPU_LOW_WORKLOAD      = 0x00000200;
  int  STATE_MASK_CPU_HIGH_PERF         = 0x00000400;
  int  STATE_MASK_GPU_HIGH_PERF         = 0x00000800;
  int  STATE_MASK_CPU_OVERTIME          = 0x00001000;
  int  STATE_MASK_GPU_OVERTIME          = 0x00002000;
  int  STATE_MASK_CPU_BOUND             = 0x00004000;
  int  STATE_MASK_GPU_BOUND             = 0x00008000;

  /*
   * SubSystem service enum
   */
  int  SRV_ALL                          = 0;
  /**
   * Each service is one bit; SRV_ALL is zero, not the OR of the bits.
   */
  int  SRV_INDEX                        = 1;
  int  SRV_FPS                          = 2;
  int  SRV_WORKLOAD                     = 4;
  int  SRV_THERMAL                      = 8;
  int  SRV_GPU_HWC                      = 16;
  int  SRV_VSYNC_LATENCY                = 32;
  int  SRV_LOAD_ADVICE                  = 64;
  int  SRV_CPU_HINT                     = 128;
  /**
   * Every service bit except SRV_GPU_HWC: 1|2|4|8|32|64|128 = 239.
   */
  int  SRV_DEFAULT                      = (SRV_INDEX | SRV_FPS | SRV_WORKLOAD | SRV_THERMAL
                                          | SRV_VSYNC_LATENCY | SRV_LOAD_ADVICE | SRV_CPU_HINT);

  /*
   * Debug option
   */
  int  OPT_DEBUG                        = 0x00000001;
  int  OPT_LOGFILE_ON                   = 0x00000002;
  /**
   * These are option ids, not bits: OPT_LOGFILE_PREFIX (3) equals OPT_DEBUG | OPT_LOGFILE_ON.
   */
  int  OPT_LOGFILE_PREFIX               = 0x00000003;
  int  OPT_LOGFILE_HWC                  = 0x00000004;

  /*
   * FrameInfo option
   */
  int  FO_INIT_DISABLE_COMPATIBILITY    = 101;
  int  FO_PERF_REPORT_FILTER            = 1001;
  int  FO_ENABLE_SCENARIO_MODE          = 1002;
  int  FO_VSYNC_TARGET_FPS              = 1003;
  int  FO_VSYNC_SUPPORT                 = 1004;
  int  FO_ENABLE_PERFORMANCE_TLP_MODE   = 1005;
  int  FO_VSYNC_SUPPORT_MAXFPS          = 1006;
  int  FO_HINT_FRAME_INTERPOLATION      = 1007;

  /*
   * Scenario mode values
   */
  int  FO_SCENARIO_DEFAULT              = 0;
  int  FO_SCENARIO_GAME                 = 1;
  int  FO_SCENARIO_VIDEO                = 2;
  int  FO_SCENARIO_CAMERA               = 3;

  /*
   * Thermal status enum
   */
  /**
   * Thermal status code: The device is not in any throttling mode.
   */
  int  THERMAL_STATUS_NONE               = 0;

  /**
   * Thermal status code: The device is throttling light.
   */
  int  THERMAL_STATUS_LIGHT              = 0x00000001;

  /**
   * Thermal status code: The device is throttling moderate.
   */
  int  THERMAL_STATUS_MODERATE           = 0x00000002;

  /**
   * Thermal status code: The device is throttling severe.
   */
  int  THERMAL_STATUS_SEVERE             = 0x00000003;

  /**
   * Thermal status code: The device is close to shutdown.
   */
  int  THERMAL_STATUS_CRITICAL           = 0x00000004;


  /*
   * Boost Mode enum
   */
  /**
   * Boost lock enum: once command can only stop applied boost perf
   */
  int  BOOST_MODE_STOP_ALL               = 0;

  /**
   * Boost lock enum: to stop specific boost perf
   */
  int  BOOST_MODE_STOP                   = 1;

  /**
   * Boost lock enum: to start specific boost perf
   */
  int  BOOST_MODE_START                  = 2;

  /**
   *  Boost lock enum: oneshot action, input mode and target interface must match
   */
  int  BOOST_MODE_ONESHOT                = 3;


  /*
   * Boost target enum
   */
  /**
   * Boost target enum: boost perf apply on CPU
   */
  int  BOOST_TARGET_CPU                  = 0x00000001;

  /**
   * Boost target enum: boost perf apply on GPU
   */
  int  BOOST_TARGET_GPU                  = 0x00000002;

  /**
   * Boost target enum: boost perf apply on AP RAM
   */
  int  BOOST_TARGET_DRAM                 = 0x00000004;

  /**
   * Boost target enum: boost perf apply on LLF
   */
  int  BOOST_TARGET_LLF                  = 0x00000008;

  /**
   * Boost target enum: boost perf apply on EAS
   */
  int  BOOST_TARGET_EAS                  = 0x00000010;

  /**
   * Boost target enum: boost perf apply on GPU Closeloop
   */
  int  BOOST_TARGET_GPU_CLOSELOOP        = 0x00000020;

  /**
   * Boost target enum: boost perf apply on CPU Threads
   */
  int  BOOST_TARGET_CPU_THREAD           = 0x00000040;

  /*
   * API Option
   */
  int  OPT_API_OPTION_V2_SUPPORT         = 1201;

  /*
   * Load advice enum
   */
  int  ADVICE_NONE                       = -1;
  /**
   * ADVICE_CG_BOUND (3) equals ADVICE_C_BOUND | ADVICE_G_BOUND, and ADVICE_NONE is -1, apart from
   * ADVICE_FREE at 0.
   */
  int  ADVICE_FREE                       = 0;
  int  ADVICE_C_BOUND                    = 1;
  int  ADVICE_G_BOUND                    = 2;
  int  ADVICE_CG_BOUND                   = 3;
  int  ADVICE_DOWNGRADE                  = 4;
  int  ADVICE_UPGRADE                    = 5;

  /*
   * Task Priority enum
   */
  int  TP_UNDEFINE                       = 0;

  /**
   * Task Priority enum: normal task
   */
  int  TP_NORMAL                         = TP_UNDEFINE;

  /**
   * Task Priority enum: low vip level
   */
  int  TP_VIP_LOW                        = 1;

  /**
   * Task Priority enum: mid vip level
   */
  int  TP_VIP_MID                        = 2;

  /**
   * Task Priority enum: high vip level
   */
  int  TP_VIP_HIGH                       = 3;

  /**
   * Task Priority enum: top vip level
   */
  int  TP_VIP_TOP                        = 4;

  /*
   * FPSGo bit option
   */
  int  OPT_FG_CHECK_GS_APP               = 1101;
  /**
   * Despite the heading, these are sequential ids, not bit masks.
   */
  int  OPT_FG_CHECK_VSYNC                = 1102;
  int  OPT_FG_CHECK_LOAD_ADVICE          = 1103;
  int  OPT_FG_CHECK_FPSGO                = 1104;

  /*
   * FPSGo thread group type
   */
  int  TG_DEFAULT                       = 0;
  int  TG_CRITICAL                      = 1;
  int  TG_AUDIO                         = 2;
}
