/*
 * Integer ids for per-game settings and counts, held as constants in an annotation type; 700 to
 * 716 run contiguously, then 721 to 725.
 */
package com.mediatek.magt;

public @interface EGameConfig {
  /**
   * These ids reuse the numbers of EGPUCounter's 701 to 716, so which table an id belongs to must
   * come from context.
   */
  int GC_FPS                       = 700;
  int GC_RES                       = 701;
  int GC_MSAA                      = 702;
  int GC_RENDER_LEVEL              = 703;

  int GC_MODEL_LEVEL               = 704;
  int GC_OUTLINE                   = 705;
  int GC_VFX_WATER                 = 706;
  int GC_DYNAMIC_RES               = 707;
  int GC_SCENE_TYPE                = 708; // Current scene type
  int GC_VFX_BLOOM                 = 709;
  int GC_VFX_PARTICLE_LOW_PLAYRATE = 710;
  int GC_VFX_DELAYED_CREATION      = 711;
  int GC_SHADOW_LEVEL              = 712;
  int GC_OFFLOAD_COMPUTE_LEVEL     = 713;
  int GC_OFFLOAD_SFX_LEVEL         = 714;
  int GC_OFFLOAD_GENERAL_LEVEL     = 715;
  int GC_VFX_ANIMATION_LOW_PLAYRATE = 716;

  int GC_BATCH_COUNT               = 721;
  int GC_VFX_COUNT                 = 722;
  int GC_ANIMATE_COUNT             = 723;
  int GC_SPAWN_INSTANCE_COUNT      = 724;
  int GC_SCENE_TRANSITION          = 725;
}
