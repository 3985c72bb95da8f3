/*
 * Holds default memc_config settings as JSON text beside a JSONObject field that starts null.
 */
package com.prinovik.iris.mvdlibrary;

import org.json.JSONObject;

class EMVSetting {
    /**
     * This is an instance field, not a static one, so it is read through an object; the JSON
     * default below uses emv_mode 0, not this value.
     */
    public final int IRIS8_EMV_MODE = 5;
    
    public static final String iris8MemcJsonString = "{\"memc_config\":{"
                                                    + "\"emv_mode\":0,\"sdk_pack_mode\":4,\"async_mode\":0,"
                                                    + "\"taa_en\":0,\"fxaa_en\":0,\"taa_level\":0,\"taa_jitter\":0,\"fxaa_level\":0,"
                                                    + "\"obj_fi_mode\":3,\"sfx_fi_mode\":2,\"osd_fi_mode\":3,\"dui_fi_mode\":1,"
                                                    + "\"in_out_ratio\": 0,"
                                                    + "\"bw_layer_shift\": 0"
                                                    + "}}";
    
    /**
     * Null until assigned, so readers must check it before use.
     */
    public JSONObject mMemcConfig = null;
}
