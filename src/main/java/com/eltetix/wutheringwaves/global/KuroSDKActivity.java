/*
 * Connects a native game engine running in this activity to an SDK reached through
 * KrImp.getInstance(). The engine calls the public methods with plain or JSON strings, which are
 * parsed with fastjson into SDK model objects or arguments. Results come back asynchronously
 * through listeners that call the native ...Global methods. onCreate registers every listener
 * before handing creation to the SDK, and each lifecycle override calls super first and then the
 * matching SDK hook. The activity also applies a display-cutout setting read from manifest
 * metadata and runs an in-app review flow guarded by a flag.
 */
package com.eltetix.wutheringwaves.global;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.epicgames.ue4.h;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.listener.ICloseWebViewListener;
import com.kr.libcommon.listener.ICustomerServiceListener;
import com.kr.libcommon.listener.IExitListener;
import com.kr.libcommon.listener.IGameWindowStatusListener;
import com.kr.libcommon.listener.IGetAppFlyersDeepLinkListener;
import com.kr.libcommon.listener.IGetSharePlatformListener;
import com.kr.libcommon.listener.IInitListener;
import com.kr.libcommon.listener.ILogCallback;
import com.kr.libcommon.listener.ILoginListener;
import com.kr.libcommon.listener.ILogoutListener;
import com.kr.libcommon.listener.IOpenPostWebViewListener;
import com.kr.libcommon.listener.IPayListener;
import com.kr.libcommon.listener.IQueryProductListener;
import com.kr.libcommon.listener.IShareListener;
import com.kr.libcommon.listener.IinitializePostWebViewListener;
import com.kr.libcommon.model.CustomerServiceParams;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.model.UserInfo;
import com.kr.libcommon.tools.ConfigManager;
import com.kr.sdk.plugin.IKRPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class KuroSDKActivity extends NativeActivity {
    private String Tag = "KuroSDKActivity";
    /**
     * Starts false and stays false when the metadata key is absent or the lookup throws.
     */
    private boolean UseDisplayCutout = false;
    /**
     * Set true when a review request starts and cleared in the completion callbacks, so a second
     * StartReview call while one is running returns early.
     */
    private boolean ifShowingReview = false;
    /**
     * Created lazily on the first StartReview call and reused after that.
     */
    private ReviewManager reviewManager;
    /**
     * Reads a boolean from the application's manifest metadata; only when it is true does the
     * window get the short-edges cutout mode.
     */
    private void KuroSetUseDisplayCutout() {
        try {
            PackageManager manager = getPackageManager();
            // metaData is null when the application declares no meta-data; the
            // NullPointerException catch below covers that and leaves the flag false.
            Bundle metaData = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData.containsKey("com.epicgames.ue4.GameActivity.bUseDisplayCutout")) {
                UseDisplayCutout = metaData.getBoolean("com.epicgames.ue4.GameActivity.bUseDisplayCutout");
                Log.d(Tag, "Display cutout set to " + UseDisplayCutout);
            } else {
                Log.d(Tag, "Display cutout not found. Leaving as " + UseDisplayCutout);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(Tag, "Failed to load meta-data: NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.d(Tag, "Failed to load meta-data: NullPointer: " + e.getMessage());
        }

        // Also runs after a failed lookup, but then the flag is still false and the window is left
        // alone.
        if (UseDisplayCutout) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // The window attributes are read, passed to h.a with the short-edges constant, and
            // written back so the window receives the updated attributes.
            h.a(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(attributes);
        }
    }
    /**
     * Implemented on the engine side; each listener registered in initListener forwards one SDK
     * result to one of these.
     */
    public native void KuroInitStateCallBackGlobal(boolean ret); //反馈初始化状态 true: 成功, false: 失败
    public native void KuroLoginCallBackGlobal(int resultCode, String uid, String userName, String token); //登录回调
    public native void KuroLogoutCallBackGlobal(); //注销登录
    public native void KuroPayCallBackGlobal(String cpOrderId, int resultCode, String extra , String orderId); //充值回调
    public native void KuroCustomerServiceCallBackGlobal(String extra, int unreadCount); //客服系统的回调
    public native void KuroOpenPostWebViewCallBackGlobal(int resultCode, String data);
    public native void KuroShareResultGlobal(int result, String errorCode, String msg); //分享结果回调 result: 0 成功, 1 失败
    public native void KuroGetSharePlatformGlobal(int result, String type, String msg);//获取分享平台的回调
    public native void KuroDeepLinkCallBackGlobal(String type, String data);//Deeplink回调
    public native void KuroLogCallBackGlobal(int type, String msg);//获取渠道打印信息的回调
    public native void KuroWebViewCloseCallBackGlobal();
    public native void ElteTixWinStateChangeCallBackGlobal(String GameWinState);
    public native void KuroExitCallBackGlobal();
    public native void KuroLoginSuccessTypeGlobal(String type);
    public native void KuroProtocolResultGlobal(boolean agree);
    public native void KuroRedPointCallBackGlobal(String count);//返回是否需要显示红点
    public native void KuroPluginCallBackGlobal(int callbackId, String data);
    public native void KuroProductCallBackGlobal(String data);

    /**
     * 此方法中设置SDK的各项回调
     */
    private void initListener() {
        // The SDK's init result is reduced to true or false; the failure message is logged but not
        // forwarded.
        KrImp.getInstance().setInitListener(new IInitListener() {
            @Override
            public void onSuccess() {
                Log.d(Tag, "SDK setInitListener success");
                KuroInitStateCallBackGlobal(true);
            }

            @Override
            public void onFailed(String errorMsg) {
                Log.d(Tag, "SDK setInitListener failed");
                KuroInitStateCallBackGlobal(false);
            }
        });
        
        KrImp.getInstance().setLoginListener(new ILoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                String uid = userInfo.getUid();
                String username = userInfo.getUserName();
                String token = userInfo.getToken();
                Log.d(Tag, "uid:  " + uid + " username: " + username);
                // Result codes sent to the engine: 2 for a first login, 1 for a returning user,
                // and 0 for failure in onFailed below.
                int ret = 0;
                if (userInfo.isFirstLogin()) {
                    ret = 2;
                }
                else {
                    ret = 1;
                }
                // The login type is reported to the engine before the login result itself.
                KuroLoginSuccessTypeGlobal(userInfo.getLoginType());
                KuroLoginCallBackGlobal(ret, uid, username, token);
            }
            
            @Override
            public void onFailed(String errorMsg) {
                Log.d(Tag, "SDK login failed");
                // Failure sends code 0 with "0" in place of uid, user name and token.
                KuroLoginCallBackGlobal(0, "0", "0", "0");
            }
            
            @Override
            public void onCancel() {
                // Cancelling only logs; the engine receives no callback.
                Log.d(Tag, "SDK cancel login");
            }
        });
        
        KrImp.getInstance().setLogoutListener(new ILogoutListener() {
            
            @Override
            public void onSuccess() {
                KuroLogoutCallBackGlobal();
            }
            
            @Override
            public void onFailed(String errorMsg) {
                // A failed logout is only logged; the engine receives no callback.
                Log.d(Tag, "setLogoutListener onFailed:  " + errorMsg);
            }
        });
        
        KrImp.getInstance().setPayListener(new IPayListener() {
            @Override
            public void onSuccess(String orderId, String cpOrderId , String extras) {
                // Code 1 means success; note the native argument order puts cpOrderId first and
                // the SDK orderId last.
                KuroPayCallBackGlobal(cpOrderId, 1, extras, orderId);
            }
            
            @Override
            public void onFailed(String orderId, String errorMsg) {
                Log.d(Tag, "pay onFailed" + errorMsg);
                // Code 2 means failure; the SDK's orderId goes into the cpOrderId slot, extra is
                // empty and the last argument is "0".
                KuroPayCallBackGlobal(orderId, 2, "", "0");
            }
        });
        
        KrImp.getInstance().setCustomerServiceListener(new ICustomerServiceListener() {
            @Override
            public void onUnreadMessageUpdate(String extras, int num) {
                // The unread count is passed through unchanged.
                KuroCustomerServiceCallBackGlobal(extras, num);
            }
        });
        
        KrImp.getInstance().setExitListener(new IExitListener() {
            
            @Override
            public void onSuccess() {
                Log.d(Tag, "doExitGameEvent onSuccess");
                // Only a successful exit reaches the engine; a failure is just logged.
                KuroExitCallBackGlobal();
            }
            
            @Override
            public void onFailed(String errorMsg) {
                Log.d(Tag, "doExitGameEvent onFailed" + errorMsg);
                
            }
        });
        
        KrImp.getInstance().setShareListener(new IShareListener() {
            
            @Override
            public void onSuccess(int platform) {
                // Result 0 means success; the integer platform travels in the errorCode slot as
                // text, so platform 3 becomes "3".
                KuroShareResultGlobal(0, "" + platform, "");
            }
            
            @Override
            public void onError(int platform, String errorMsg) {
                Log.d(Tag, "setShareListener onFailed:  " + errorMsg);
                // Result 1 means failure, with the platform as text and the SDK's error message.
                KuroShareResultGlobal(1, "" + platform, errorMsg);
            }
        });

        KrImp.getInstance().setAppFlyersDeepLinkListener(new IGetAppFlyersDeepLinkListener() {
            
            @Override
            public void onResult(String extras) {
                // Every deep-link result is tagged with the type "DeepLink".
                KuroDeepLinkCallBackGlobal("DeepLink", extras);
            }
        });

        KrImp.getInstance().setLogCallback(new ILogCallback() {

            @Override
            public void onLog(int level,String info){
                //把渠道日志转发给游戏
                KuroLogCallBackGlobal(level, info);
            }
        });

        KrImp.getInstance().setCloseWebViewListener(new ICloseWebViewListener() {

            @Override
            public void onWebViewCloseCB() {
                //WebView关闭回调
            }
        });

        KrImp.getInstance().setGameWindowStatusListener(new IGameWindowStatusListener() {
            @Override
            public void onChanged(String status) {
                //游戏窗口状态变化的回调
                Log.d(Tag, "onGameWindowStatusChange" + status);
                // The status string is forwarded unchanged.
                ElteTixWinStateChangeCallBackGlobal(status);
            }
        });
    }

    
    /**
     * 调用init接口初始化SDK
     */
    public void init() {
        // The outcome arrives through the init listener, which onCreate registers, so this depends
        // on onCreate having run.
        KrImp.getInstance().init(this);
    }
    
    /**
     * 调用渠道提供的登录接口
     */
    public void login() {
        // The outcome arrives through the login listener: code 2, 1 or 0, or nothing on cancel.
        KrImp.getInstance().login(this);
    }

    /**
     * 调用渠道提供的注销接口
     */
    public void logout() {
        KrImp.getInstance().logout(this);
    }




    
    /**
     * Expects JSON with "OrderInfo" and "RoleInfo" objects; each nested value is turned back into
     * text with toString and parsed again. A missing key ends in a NullPointerException thrown to
     * the caller, and the outcome arrives later through the pay listener.
     */
    public void pay(String str) {
        Log.d(Tag, "paymentSteventParameter:  " + str);
        JSONObject paymentSt = JSON.parseObject(str);
        Log.d(Tag, "paymentSt:  " + paymentSt.toString());
        OrderInfo orderInfo = new OrderInfo();
        
        Object orderInfoTmp = paymentSt.get("OrderInfo");
        
        Log.d(Tag, "OrderInfo:  " + orderInfoTmp.toString());
        com.alibaba.fastjson.JSONObject tempOrderInfo = JSON.parseObject(orderInfoTmp.toString());
        orderInfo.setCpOrderId((String) tempOrderInfo.get("cpOrderId")); //游戏订单号
        orderInfo.setProductId((String) tempOrderInfo.get("product_id")); //商品id
        orderInfo.setCallbackUrl((String) tempOrderInfo.get("callbackUrl")); //回调的url
        // Going through toString accepts the price as a JSON number or string, so 4.99 and "4.99"
        // both give 4.99.
        orderInfo.setPrice(Double.parseDouble(tempOrderInfo.get("price").toString())); //商品价格
        orderInfo.setGoodsName((String)tempOrderInfo.get("goodsName")); //商品名称
        orderInfo.setGoodsDesc((String)tempOrderInfo.get("goodsDesc")); //商品描述
        orderInfo.setCurrency((String)tempOrderInfo.get("currency")); //货币类型
        orderInfo.setExtraParams((String) tempOrderInfo.get("extraParams"));
        
        Object roleInfoTmp = paymentSt.get("RoleInfo");
        RoleInfo roleInfo = new RoleInfo();
        com.alibaba.fastjson.JSONObject tempRoleInfo = JSON.parseObject(roleInfoTmp.toString());
        roleInfo.setRoleId((String) tempRoleInfo.get("roleId")); //游戏服的角色id
        roleInfo.setRoleName((String)tempRoleInfo.get("roleName")); //游戏服的角色名
        roleInfo.setServerId((String)tempRoleInfo.get("serverId")); //服务器ID
        roleInfo.setServerName((String)tempRoleInfo.get("serverName")); //游戏服名
        roleInfo.setRoleLevel((String)tempRoleInfo.get("roleLevel")); //角色等级
        roleInfo.setVipLevel((String)tempRoleInfo.get("vipLevel")); //vip等级
        roleInfo.setPartyName((String)tempRoleInfo.get("partyName")); //游戏中的公会，家族或军团。
        // The String cast means these balances must be JSON strings such as "1200"; a JSON number
        // fails the cast.
        roleInfo.setBalanceLevelOne(Long.parseLong((String)tempRoleInfo.get("setBalanceLevelOne"))); //等级1的货币
        roleInfo.setBalanceLevelTwo(Long.parseLong((String)tempRoleInfo.get("setBalanceLevelTwo"))); //等级2的货币
        
        Log.d(Tag, "setBalanceLevelOne:  " + tempRoleInfo.get("setBalanceLevelOne").toString());
        // Parses the balances again from toString, which accepts numbers or strings; these values
        // replace the ones set above.
        roleInfo.setBalanceLevelOne(Long.parseLong(tempRoleInfo.get("setBalanceLevelOne").toString())); //等级1的货币
        Log.d(Tag, "setBalanceLevelTwo:  " + tempRoleInfo.get("setBalanceLevelTwo"));
        roleInfo.setBalanceLevelTwo(Long.parseLong(tempRoleInfo.get("setBalanceLevelTwo").toString())); //等级2的货币
        orderInfo.setRoleInfo(roleInfo);
        
        KrImp.getInstance().pay(this, orderInfo);
    }
    
    /**
     * 查询商品信息，查询结果通过KuroProductCallBackGlobal()返回，
     * 成功时为"success|"加商品列表的Json，失败时为"fail|"加错误信息
     *
     * @param jsonData 通过Json方式传递的数据，
     *                 "GoodIdList" : 需要查询的商品ID，用","隔开
     *                 "ChannelId" : 渠道ID
     */
    public void queryProduct(String jsonData) {
        // With "a,b," split gives ["a","b"] because trailing empty parts are dropped; spaces are
        // kept as part of the ID, and an empty string yields one empty ID.
        List<String> GoodsIdList = new ArrayList<String>();
        JSONObject jsonObject = JSON.parseObject(jsonData);
        Log.d(Tag, "queryProduct:  " + jsonData);
        String goodsListStr = (String)jsonObject.get("GoodIdList");
        String channelIdStr = (String)jsonObject.get("ChannelId");
        String[] GoodsIdListTemp = goodsListStr.split(",");
        for(int i = 0; i< GoodsIdListTemp.length; i++) {
            String goodsId = GoodsIdListTemp[i];
            Log.d(Tag, "goodsName:  \"" + goodsId + "\"");
            GoodsIdList.add(goodsId);
        }
        KrImp.getInstance().queryProduct(GoodsIdList, channelIdStr, new IQueryProductListener() {
            @Override
            public void onSuccess(List productList) {
                // The product list is serialized with fastjson and prefixed with "success|", so
                // the engine must split on the first '|'.
                String productListStr = JSON.toJSONString(productList);
                Log.d(Tag, "queryProduct:  " + productListStr);
                KuroProductCallBackGlobal("success|" + productListStr);
            }
            @Override
            public void onFailed(String errorMsg) {
                Log.d(Tag, "queryProduct errorMsg:  " + errorMsg);
                KuroProductCallBackGlobal("fail|" + errorMsg);
            }
        });
    }

    public boolean getIsAgreeProtocol() {
        // Reads static state held by KuroSplashActivity.
        return KuroSplashActivity.CurrentProtocolState;
    }

    public String getDid() {
        Log.d(Tag, "TestGetDid:  " + KrImp.getInstance().getDeviceInfo().getDid());
        return KrImp.getInstance().getDeviceInfo().getDid();
    }

    public String getJyDid() {
        return KrImp.getInstance().getDeviceInfo().getJyDid();
    }

    public String getAccessToken() {
        return KrImp.getInstance().getAccessToken();
    }

    public String getPackageId() {
        return KrImp.getInstance().getChannelInfo().getPkgId();
    }
    
    public String getProjectId() {
        return ConfigManager.GetInstance().getGameID();
    }
    
    public String getChannelId() {
        // Concatenating with an empty string yields the value's string form.
        return "" + KrImp.getInstance().getChannelInfo().getChannelId();
    }
    
    public String getChannelName() {
        return KrImp.getInstance().getChannelInfo().getChannelName();
    }
    
    public String getChannelOp() {
        return "" + KrImp.getInstance().getChannelInfo().getChannelOp();
    }
    
    
    /**
     * Builds key=value pairs, each followed by a comma, including the last, for example
     * "channelId=5,channelName=x,...,channelOp=1,". The string includes the access token and both
     * device IDs.
     */
    public String GetSdkParam() {
        String tmpStr = "";
        tmpStr += "channelId=" + getChannelId() + ",";
        tmpStr += "channelName=" + getChannelName() + ",";
        tmpStr += "did=" + getDid() + ",";
        tmpStr += "jyDid=" + getJyDid() + ",";
        tmpStr += "accessToken=" + getAccessToken() + ",";
        tmpStr += "projectId=" + getProjectId() + ",";
        tmpStr += "channelOp=" + getChannelOp() + ",";
        return tmpStr;
    }

    public void getSharePlatform() {
        KrImp.getInstance().getSharePlatform(new IGetSharePlatformListener() {

            @Override
            public void onSuccess(String platform) {
                // Result 0 puts the platform in the type slot; on error, result 1 puts the message
                // in the type slot and leaves msg empty.
                KuroGetSharePlatformGlobal(0, platform, "");
            }
            
            @Override
            public void onError(String msg) {
                KuroGetSharePlatformGlobal(1, msg, "");
            }
        });
    }


    /**
     * The numeric fields must be JSON strings, since each is cast to String before
     * Integer.valueOf; a missing key throws a NumberFormatException and a JSON number fails the
     * cast.
     */
    public void openCustomerService(String jsonObject){
        CustomerServiceParams customerParams = new CustomerServiceParams();
        com.alibaba.fastjson.JSONObject infoTemp = JSON.parseObject(jsonObject);

        int isLoginTemp = Integer.valueOf((String)infoTemp.get("IsLogin"));
        // Only 1 counts as logged in; any other value, for example 2, becomes 0.
        int isLogin = isLoginTemp == 1 ? 1 : 0; //是否已经登录，登录为1，未登录为0
        int fromLogin = Integer.valueOf((String)infoTemp.get("FromLogin"));
        // FromLogin 1, 2 or 3 is passed on as is; any other value, for example 5, becomes 0.
        int from = 0; //1、2、3原样传递，否则为0
        if (fromLogin == 1){
            from = 1;
        }else if (fromLogin == 2){
            from = 2;
        }else if (fromLogin == 3){
            from = 3;
        }else {
            from = 0;
        }
        customerParams.setIsLogin(isLogin);
        customerParams.setFrom(from);
        RoleInfo info = new RoleInfo();
        info.setRoleId((String)infoTemp.get("RoleId")); //游戏服的角色id
        info.setServerId((String)infoTemp.get("ServerId")); //游戏服务器ID
        customerParams.setRoleInfo(info);
        int isLandScapeTemp = Integer.valueOf((String)infoTemp.get("IsLandscape"));
        // Only "1" means landscape; any other number means portrait.
        boolean isLandScape = isLandScapeTemp == 1 ? true : false;
        customerParams.setIsLandscape(isLandScape); //是否横屏
        String extendsInfo = (String)infoTemp.get("ExtendsInfo");
        customerParams.setExtendsInfo(extendsInfo); //渠道拓展参数
        KrImp.getInstance().showCustomerService(customerParams);
    }
    
    public boolean isCustomerServiceAvailable() {
        return KrImp.getInstance().isCustomerServiceAvailable();
    }

    public void showUserCenter(){
        KrImp.getInstance().showUsercenter();
    }
    
    
    /**
     * The three report methods differ only in the type code given to updateRoleInfo: 0 for create,
     * 1 for select, 2 for level up.
     */
    public void reportCreateRole(String data) {
        updateRoleInfo(data, 0);
    }
    
    public void reportSelectRole(String data) {
        updateRoleInfo(data, 1);
    }
    
    public void reportLevelUpRole(String data) {
        updateRoleInfo(data, 2);
    }

    public void UpdateChannelEvent(String info){
        // The JSON string goes to the SDK unparsed.
        KrImp.getInstance().uploadEventWithJSONString(info);
    }
    
    public void updateRoleInfo(String data, int type) {
        RoleInfo roleInfo = SetRoleInfo(data);
        KrImp.getInstance().updateRoleInfo(roleInfo, type);
    }
    
    /**
     * 把Json字符串解析为角色信息
     */
    private RoleInfo SetRoleInfo(String RoleInfoStr) {
        RoleInfo mRoleInfo = new RoleInfo();
        com.alibaba.fastjson.JSONObject infoTemp = JSON.parseObject(RoleInfoStr);
        
        mRoleInfo.setRoleId((String) infoTemp.get("RoleId")); // 角色id

        mRoleInfo.setRoleName((String) infoTemp.get("RoleName")); //角色名
        mRoleInfo.setServerId((String) infoTemp.get("ServerId")); //服务器ID
        mRoleInfo.setServerName((String) infoTemp.get("ServerName")); //服务器名
       
        mRoleInfo.setRoleLevel((String) infoTemp.get("RoleLevel")); //角色等级
        mRoleInfo.setVipLevel((String) infoTemp.get("VipLevel")); //vip等级
        mRoleInfo.setPartyName((String) infoTemp.get("PartyName")); //战队名称 
        mRoleInfo.setRoleCreateTime((String) infoTemp.get("RoleCreateTime")); //角色创建时间 

        mRoleInfo.setBalanceLevelOne(Long.parseLong((String) infoTemp.get("BalanceLevelOne"))); //等级1的货币
        mRoleInfo.setBalanceLevelTwo(Long.parseLong((String) infoTemp.get("BalanceLevelTwo"))); //等级2的货币

        mRoleInfo.setSumPay(Integer.valueOf((String) infoTemp.get("SumPay"))); //累计充值金额

        return mRoleInfo;
    }

    /**
     * Copies only the top-level keys into a HashMap, so nested objects stay as org.json values.
     * Malformed JSON makes the constructor throw, the stack trace is printed, and an empty map is
     * returned.
     */
    public static Map<String, Object> jsonToMap(String jsonData) {
        Map<String, Object> resultMap = new HashMap<>();
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(jsonData);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                resultMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultMap;
    }
    
    /**
     * "eventParams" must itself be a string holding JSON text, for example
     * {"eventName":"x","eventParams":"{\"k\":1}"}, because it is cast to String and parsed again
     * by jsonToMap. A NullPointerException raised along the way, such as from null input, is
     * caught and logged, and no event is sent.
     */
    public void logMarketingEvent(String eventUri) {
        try {
            com.alibaba.fastjson.JSONObject infoTemp = JSON.parseObject(eventUri);
            Log.d(Tag, eventUri);
            String eventName = (String)infoTemp.get("eventName");
            Log.d(Tag, eventName);
            
            String eventParams = (String)infoTemp.get("eventParams");
            Log.d(Tag, eventParams);
            Map<String, Object> eventParamsPair = jsonToMap(eventParams);
            KrImp.getInstance().logMarketingEvent(eventName, eventParamsPair);
        }
        catch (NullPointerException e) {
            Log.d(Tag, "logMarketingEvent error:" + e.getMessage());
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Like every lifecycle override below, this calls super first and then forwards the same
        // arguments to the SDK.
        super.onActivityResult(requestCode, resultCode, data);
        KrImp.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KrImp.getInstance().onConfigurationChanged(this, newConfig);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: listeners are registered before KrImp's onCreate runs, so they are in
        // place for any callbacks it triggers; the cutout setting is applied afterwards.
        super.onCreate(savedInstanceState);
        Log.d(Tag, "onCreate initListener");
        initListener();
        KrImp.getInstance().onCreate(this, savedInstanceState);
        KuroSetUseDisplayCutout();

        Log.d(Tag, "KuroSplashActivity CurrentProtocolState");
        // Always reports true to the engine; KuroSplashActivity's CurrentProtocolState is not read
        // here.
        KuroProtocolResultGlobal(true);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        KrImp.getInstance().onDestroy(this);
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KrImp.getInstance().onNewIntent(this, intent);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        KrImp.getInstance().onPause(this);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KrImp.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
        KrImp.getInstance().onRestart(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        KrImp.getInstance().onResume(this);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        KrImp.getInstance().onStart(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        KrImp.getInstance().onStop(this);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        KrImp.getInstance().onWindowFocusChanged(hasFocus);
    }


    public int OpenWebView(String data){
        Log.d(Tag, "OpenWebView data: " + data);
        // Missing keys are tolerated: getString gives null and getBooleanValue gives false, so
        // {"url":"u"} opens u with every flag false.
        com.alibaba.fastjson.JSONObject infoTemp = JSON.parseObject(data);
        String title = infoTemp.getString("title");
        String url =  infoTemp.getString("url");
        boolean isLandscape = infoTemp.getBooleanValue("isLandscape");
        boolean transparent = infoTemp.getBooleanValue("transparent");
        boolean webAccelerated = infoTemp.getBooleanValue("webAccelerated");
        String identifier = infoTemp.getString("identifier");
        boolean refreshButtonShowed = infoTemp.getBooleanValue("refreshButtonShowed");
        boolean transparentCloseButtonAlwaysShowed = infoTemp.getBooleanValue("transparentCloseButtonAlwaysShowed");
        boolean showInDialog = infoTemp.getBooleanValue("showInDialog");

        Log.d(Tag, "OpenWebView title: " + title + " url: " + url + " isLandscape: " + isLandscape + " transparent: " + transparent + " webAccelerated: " + webAccelerated + " identifier: " + identifier + " refreshButtonShowed: " + refreshButtonShowed + " transparentCloseButtonAlwaysShowed: " + transparentCloseButtonAlwaysShowed + " showInDialog: " + showInDialog);

        // The SDK's int result is returned to the engine unchanged.
        return KrImp.getInstance().openWebView(title, url, isLandscape, transparent, webAccelerated, identifier, refreshButtonShowed, transparentCloseButtonAlwaysShowed, showInDialog);
    }

    public int OpenURL(String url){
        return KrImp.getInstance().openURL(url);
    }

    public void ClosePostWebView(){
        KrImp.getInstance().closeAnnouncement();
    }

    public void OpenPostWebView(String data){
        KrImp.getInstance().openPostWebView(data, new IOpenPostWebViewListener() {
            @Override
            public void onPostWebViewData(int errorCode,String data){
                // The error code and data are forwarded unchanged, whatever their value.
                KuroOpenPostWebViewCallBackGlobal(errorCode, data);
                return;
            }
        });
    }

    public void InitializePostWebView(String data){
        KrImp.getInstance().initializePostWebView(data, new IinitializePostWebViewListener() {
            @Override
            public void onPostWebViewData(int errorCode,String data){
                // A nonzero error code is only logged; only code 0 sends the data to the engine as
                // the red-point value.
                if(errorCode != 0) {
                    Log.d(Tag, "InitializePostWebView Fail");
                    return;
                }
                KuroRedPointCallBackGlobal(data);
                return;
            }
        });
    }

    public void CloseWebView(String data){
        KrImp.getInstance().closeWebView(data);
        return;
    }

    /**
     * Only one review flow runs at a time. The flag is set before the asynchronous request and
     * cleared in the completion callbacks, on either the failure or the completion path.
     */
    public void StartReview(){
        if (reviewManager == null) {
            // Create a ReviewManager
             reviewManager = ReviewManagerFactory.create(this);
        }

        if (ifShowingReview) {
            Log.d(Tag,  "Review is showing");
            return;
        }
        ifShowingReview = true;

        // Request a ReviewInfo object
        KuroSDKActivity activity = this;
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                // Launch the Review Flow
                reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task1 -> {
                    Log.d(Tag,  "Review complete");
                    // Cleared whatever the launch outcome, because task1's success is never
                    // checked.
                    ifShowingReview = false;
                });
            } else {
                Log.d(Tag,  "Review failed");
                // Clearing the flag on a failed request lets a later StartReview call try again.
                ifShowingReview = false;
            }
        });
    }

    public String CallPlugin(String data){
        // Synchronous: the SDK's string result is returned directly to the caller.
        return KrImp.getInstance().callKRPlugin(data);
    }

    /**
     * The boolean from the SDK is returned at once, and the result arrives later tagged with
     * callbackID, so id 7 ends in KuroPluginCallBackGlobal(7, result) and the engine can match
     * overlapping calls.
     */
    public boolean CallPluginAsync(int callbackID, String data){
        return KrImp.getInstance().callKRPluginAsync(data, new IKRPlugin.Callback() {
            @Override
            public void onResult(String result) {
                Log.d(Tag, "CallPluginAsync result (ID="+ callbackID +"): " + result);
                KuroPluginCallBackGlobal(callbackID, result);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is first passed through the SDK, and whatever it returns is what the
        // activity attaches.
        super.attachBaseContext(KrImp.getInstance().attachBaseContext(newBase));
    }

    public void exitGame() {
        // The exit call is posted to the UI thread, and the result comes back through the exit
        // listener.
        this.runOnUiThread(new Runnable() {
            public void run() {
                KrImp.getInstance().exitGame();
            }
        });
    }

    public void setFontPath(String id, String fontPath){
        // The type arrives as text and is parsed, so "2" becomes 2, and a non-numeric id throws a
        // NumberFormatException.
        int type = Integer.parseInt(id);
        Log.d(Tag, "setFontPath " + type + "  fontPath " + fontPath);
        KrImp.getInstance().setFontPath(type,fontPath);
    }

    public void share(String json,byte[] imgData){
        // The JSON and image bytes go to the SDK unchanged, and the result comes back through the
        // share listener.
        KrImp.getInstance().share(json,imgData);
    }

    public void notiCurrentGameLanguage(String data){
        // The language string is handed to the SDK unchanged.
        KrImp.getInstance().notiCurrentGameLanguage(data);
    }
}
