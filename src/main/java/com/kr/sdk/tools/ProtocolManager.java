package com.kr.sdk.tools;

import com.kr.sdk.entity.InitResult;
import com.kr.sdk.newwork.SDKHttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The agreement pages the init answer names.
 */
public class ProtocolManager {

    private ProtocolManager() {
    }

    /**
     * The pages shown at login: index 0 the user agreement (uagr), index 1 the privacy policy
     * (pagr). A page the answer left out is "". Empty before a successful init.
     */
    public static List<String> getLoginProtocols() {
        List<String> protocols = new ArrayList<>();
        InitResult.DataBean data = SDKHttpApi.getInstance().getInitResult().data;
        if (data == null) {
            return protocols;
        }
        protocols.add(data.uagr == null ? "" : data.uagr);
        protocols.add(data.pagr == null ? "" : data.pagr);
        return protocols;
    }
}
