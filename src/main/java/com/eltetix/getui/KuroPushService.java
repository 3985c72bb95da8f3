/*
 * A push-service class that PushBridge.initPush hands to the SDK's initialize call.
 */
package com.eltetix.getui;

import com.igexin.sdk.PushService;

public class KuroPushService extends PushService {

    public KuroPushService() {
        super();
    }

}
