/*
 * Holds a fixed static table of ConfigEntry records, each an enabled flag, a string key and a
 * numeric token.
 */
package com.eltetix.wutheringwaves.global;

public abstract class AppConfig {

	public static class ConfigEntry {
		ConfigEntry(boolean enabled, String appId, long token) 	{
			this.enabled = enabled;
			// The appId argument is stored under the field name key.
			this.key = appId; 		
			this.token = token;
		}
		
		final public boolean enabled;
		final public String key; 		
		final public long token;
	}
	
	public static final ConfigEntry[] entries= {    			
		new ConfigEntry(true, "185552008", 833072146L),		
	};
}
