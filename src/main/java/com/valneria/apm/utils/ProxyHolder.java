/*
 * Exposes a shared network Proxy, which starts out null.
 */
package com.valneria.apm.utils;

import java.net.Proxy;

public abstract class ProxyHolder {
	private static Proxy proxy = null;

	public static Proxy getProxy() {
		return proxy;
	}
}
