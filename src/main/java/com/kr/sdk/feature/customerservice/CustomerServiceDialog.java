/*
 * Builds the customer-service page's url from the WebCustomerServiceParams before the base web
 * view is set up, then applies the KRWebViewConfig around that setup. queryOf turns the params
 * into a query map that PersonalCenterDialog.withParams joins to the current url.
 */
package com.kr.sdk.feature.customerservice;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.kr.libcommon.model.KRWebViewConfig;
import com.kr.libcommon.model.WebCustomerServiceParams;
import com.kr.libcommon.web.KRWebView;
import com.kr.sdk.web.ui.PersonalCenterDialog;

import java.util.HashMap;

/**
 * The web customer-service page (INTENT_TYPE_CUSTOM). The customer-service parameters reach the
 * page as query parameters of its url (from, isLogin, cuid, serverId, roleId, roleName, language,
 * extendsInfo; empty ones left out), and the KRWebViewConfig sets the refresh button and hardware
 * acceleration. Set both before showDialog.
 */
public class CustomerServiceDialog extends KRWebView {
    private WebCustomerServiceParams customerServiceParams;
    private KRWebViewConfig krWebViewConfig;

    public CustomerServiceDialog(Activity activity) {
        super(activity);
    }

    public CustomerServiceDialog setCustomerServiceParams(WebCustomerServiceParams customerServiceParams) {
        this.customerServiceParams = customerServiceParams;
        return this;
    }

    public CustomerServiceDialog setKRWebViewConfig(KRWebViewConfig krWebViewConfig) {
        this.krWebViewConfig = krWebViewConfig;
        return this;
    }

    @Override
    protected void initView() {
        // The url is rewritten and the refresh flag set before super.initView runs; the layer type
        // is set only after it, and only when getWbAgreement() is not null.
        setUrl(PersonalCenterDialog.withParams(getUrl(), queryOf(customerServiceParams)));
        if (krWebViewConfig != null) {
            setRefreshButtonShowed(krWebViewConfig.isRefreshButtonShowed());
        }
        super.initView();
        // A config with hardware acceleration off switches the page's view to a software layer; a
        // null config leaves the layer as it is.
        if (krWebViewConfig != null && !krWebViewConfig.isHardwareAccelerated() && getWbAgreement() != null) {
            getWbAgreement().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    static HashMap<String, Object> queryOf(WebCustomerServiceParams params) {
        HashMap<String, Object> query = new HashMap<>();
        // Null params give an empty map, so withParams gets no customer-service parameters at all.
        if (params == null) {
            return query;
        }
        // from and isLogin are put even when they are null or empty. Example: cuid "" and roleId
        // "r1" give a map of from, isLogin and roleId.
        query.put("from", params.getFrom());
        query.put("isLogin", params.getIsLogin());
        putIfNotEmpty(query, "cuid", params.getCuid());
        putIfNotEmpty(query, "serverId", params.getServerId());
        putIfNotEmpty(query, "roleId", params.getRoleId());
        putIfNotEmpty(query, "roleName", params.getRoleName());
        putIfNotEmpty(query, "language", params.getLanguage());
        putIfNotEmpty(query, "extendsInfo", params.getExtendsInfo());
        return query;
    }

    private static void putIfNotEmpty(HashMap<String, Object> query, String key, String value) {
        // TextUtils.isEmpty is true for both null and "", so either leaves the key out.
        if (!TextUtils.isEmpty(value)) {
            query.put(key, value);
        }
    }
}
