/*
 * Binds the w0.MAGTService interface to native code: every method is declared native and has no
 * Java body, so each call hands its arguments straight to the function the loaded native library
 * registers for it. Calling any method before that library is loaded throws UnsatisfiedLinkError.
 * Object and array arguments such as BoostRequest, SystemIndex and GameConfig are passed by
 * reference, so any fields the native side writes into them are seen in the caller's objects.
 */
package com.mediatek.magt.impl;

import com.mediatek.magt.BoostRequest;
import com.mediatek.magt.GameConfig;
import com.mediatek.magt.PerfReport;
import com.mediatek.magt.SystemIndex;
import com.mediatek.magt.SystemIndex64;
import com.mediatek.magt.ThreadLoad;

import w0.MAGTService;

public final class MAGTServiceNativeImpl implements MAGTService {

  @Override
  native public int init(int processId, int version, int buildWeek, int platformFlags, byte[] publicKey);

  @Override
  native public int startService(int processMode);

  @Override
  native public int stopService(int processid);

  @Override
  native public void release(int processMode);

  @Override
  native public boolean isServiceConnected();

  @Override
  native public int queryServiceVersion(int minVersion);

  @Override
  native public int getProcessId();

  @Override
  native public int getThreadId();

  @Override
  native public void setForeground(int pid);

  @Override
  native public int setTargetFPS(int processMode, int targetFPS);

  @Override
  native public int sendConfigData(int processMode, String iniPackage);

  @Override
  native public void syncRenderingFrameId(int renderingFrameId);

  @Override
  native public int boostCPU(int processMode, int boostMode, int systemIndexType);

  @Override
  native public int boostGPU(int processMode, int boostMode, int systemIndexType);

  @Override
  native public int dynaBoostGPU(
    int processMode,
    int boostMode,
    int systemIndexType
  );

  @Override
  native public int queryBoostCPU(BoostRequest boostRequestCPU);

  @Override
  native public int queryBoostGPU(BoostRequest boostRequestGPU);

  @Override
  native public int querySystemIndex(
    int processMode,
    int boostMode,
    SystemIndex systemIndex32
  );

  @Override
  native public int querySystemIndices(
    int processMode,
    int boostMode,
    SystemIndex[] systemIndices32,
    int arraySize
  );

  /**
   * Takes SystemIndex64 elements instead of SystemIndex; the same count rule applies.
   */
  @Override
  native public int querySystemIndices64(
    int processMode,
    int boostMode,
    SystemIndex64[] systemIndices64,
    int arraySize
  );

  /**
   * Returns a long, so the nanosecond count is not truncated to 32 bits.
   */
  @Override
  native public long getTimeToNextVSyncNano(int displayId);

  @Override
  native public int getPerfReport(
    PerfReport perfReport,
    SystemIndex[] systemIndices,
    int arraySize
  );

  @Override
  native public int initGameConfig(GameConfig[] gameConfigArray, int arraySize);

  @Override
  native public int updateGameConfig(GameConfig[] gameConfigArray, int arraySize);

  @Override
  native public int setDebugMode(int debugModeFlags);

  @Override
  native public int setOption(int option, int value);

  @Override
  native public int getOption(int option);

  @Override
  native public int predictWorkload(int processID, int threadID, int forwardTime);

  @Override
  native public int registerCriticalThreads(ThreadLoad[] criticalThreads, int arraySize);

  /**
   * Unlike registration, which takes ThreadLoad objects, unregistering takes plain int
   * identifiers.
   */
  @Override
  native public int unregisterCriticalThreads(int[] criticalThreads, int arraySize);
}
