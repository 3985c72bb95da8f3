/*
 * Integer ids for GPU hardware counters, held as int constants in an annotation type, so they are
 * implicitly public static final. The ids run contiguously from 701 to 739. GPU_COUNTER_BEGIN and
 * GPU_COUNTER_END bound them as a half-open range, so END minus BEGIN gives 39 counters.
 */
package com.mediatek.magt;

public @interface EGPUCounter {
  // GPU counter
  int GpuCycles                     = 701;
  /**
   * Shares 701 with GpuCycles, so the first counter lies inside the range;
   * ESystemIndex.ALL_GPU_COUNTER is 700, one below it.
   */
  int GPU_COUNTER_BEGIN             = 701;
  int ComputeCycles                 = 702;
  int VertexCycles                  = 703;
  int VertexComputeCycles           = 704;
  int FragmentCycles                = 705;
  int TilerCycles                   = 706;
  int ComputeJobs                   = 707;
  int VertexJobs                    = 708;
  int VertexComputeJobs             = 709;
  int FragmentJobs                  = 710;
  int Pixels                        = 711;
  int CulledPrimitives              = 712;
  int VisiblePrimitives             = 713;
  int InputPrimitives               = 714;
  int Tiles                         = 715;
  int TransactionEliminations       = 716;

  int EarlyZTests                   = 717;
  int EarlyZKilled                  = 718;
  int LateZTests                    = 719;
  int LateZKilled                   = 720;
  int Instructions                  = 721;
  int DivergedInstructions          = 722;
  int ShaderComputeCycles           = 723;
  int ShaderFragmentCycles          = 724;
  int ShaderCycles                  = 725;
  int ShaderArithmeticCycles        = 726;
  int ShaderInterpolatorCycles      = 727;
  int ShaderLoadStoreCycles         = 728;
  int ShaderTextureCycles           = 729;

  int CacheReadLookups              = 730;
  int CacheWriteLookups             = 731;
  int ExternalMemoryReadAccesses    = 732;
  int ExternalMemoryWriteAccesses   = 733;
  int ExternalMemoryReadStalls      = 734;
  int ExternalMemoryWriteStalls     = 735;
  int ExternalMemoryReadBytes       = 736;
  int ExternalMemoryWriteBytes      = 737;

  int RasterQuads                   = 738;
  int FragmentOverdraw              = 739;
  /**
   * One past FragmentOverdraw (739), so a loop from BEGIN while id < END visits every counter
   * exactly once.
   */
  int GPU_COUNTER_END               = 740;
};
