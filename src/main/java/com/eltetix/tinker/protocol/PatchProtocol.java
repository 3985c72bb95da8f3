/*
 * Decides at startup whether to keep the applied native-library patch or clean it and fall back to
 * the built-in library. CDN hosts and a path saved in private SharedPreferences give the
 * so-version.json URLs. Each file is fetched, the entry for this app's parallel key is taken from
 * it, and the newest entry is cached for the process. IsCleanPatch matches the applied version's
 * MD5 and the current device against that entry, and CheckSoPatch acts on the answer. SetContext
 * must run before any fetch, because GetCDNUrl and getAppParallel use context without a null
 * check.
 */
package com.eltetix.tinker.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.StrictMode;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.eltetix.tinker.KuroSoPatchLog;
import com.eltetix.tinker.KuroTinkerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PatchProtocol {

    /**
     * Top-level shape of so-version.json. Only the Infos value under this app's parallel key is
     * used.
     */
    private static class SoEntryJson {

        public int UpdateTime;
        // key = parallel, value = version info
        public Map<String, SoVersion> Infos;
    }

    /**
     * Milliseconds for each whole call, so fetching N URLs in sequence can block for about N
     * seconds.
     */
    private static final int Timeout = 1000;
    private static final OkHttpClient HttpClient = new OkHttpClient.Builder()
            .callTimeout(Timeout, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Stays true unless the last CheckIsLoadBuiltinSo found a config, and CheckSoPatch sets it
     * back to true when it cleans. Read through GetIsLoadBuiltinSo.
     */
    private static boolean IsLoadBuiltinSo = true;
    /**
     * Once set, GetLastSoVersion returns CachedLastSoVersion, even when it is null. CDN settings
     * changed later in the process are therefore never fetched.
     */
    private static boolean IsCdnFetched = false;

    /**
     * JSON record of the last clean, holding TimeStamp in seconds and the current MobileFilter. It
     * stays null until CheckSoPatch cleans.
     */
    private static String CacheCleanPatchInfo;
    private static final Object CacheCleanPatchInfoLock = new Object();
    private static SoVersion CachedLastSoVersion = null;

    private static final Object CdnCacheLock = new Object();

    private static final String AppParallelKey = "com.kuro.app.Parallel";
    private static final String SoTimeKey = "so_version_update_time";

    private static final String SPKey = "kuro_tinker_prefs";
    private static final String ChannelIdKey = "channel_id";
    private static final String UrlKey = "url_key";
    private static final String PathKey = "path_key";
    private static final String IsShippingKey = "is_shipping_key";

    private static Context context;

    /**
     * Here only a null config forces the built-in library. Any parsed config clears the flag,
     * which CheckSoPatch may set back.
     */
    public static void CheckIsLoadBuiltinSo() {
        var version = GetLastSoVersion();
        if (version == null) {
            KuroSoPatchLog.i("get config is null, load built in so");
            IsLoadBuiltinSo = true;
        } else {
            IsLoadBuiltinSo = false;
        }
    }

    public static void CheckSoPatch() {
        // IsCleanPatch runs first and performs the CDN fetch. CheckIsLoadBuiltinSo then reads the
        // cached result without fetching again, and its flag is overridden below when a clean
        // happens.
        var cleanPatch = IsCleanPatch();
        CheckIsLoadBuiltinSo();
        if (cleanPatch) {
            // 这里有点浪费资源, 应该存在的 patch version 行为是一样的情况会重复执行 clean
            KuroTinkerManager.cleanPatch();

            var updateTime = System.currentTimeMillis() / 1000;
            var mobFilter = MobileFilter.GetCurMobileFilter();

            Map<String, Object> map = new HashMap<>();
            map.put("TimeStamp", updateTime);
            map.put("MobileFilter", mobFilter);

            // Serialises the clean time in seconds and the current device's three strings to JSON,
            // which GetCacheCleanPatchInfo returns.
            CacheCleanPatchInfo = new Gson().toJson(map);

            IsLoadBuiltinSo = true;
        }
    }

    private static List<String> GetCDNConfigStr() {
        List<String> result = new ArrayList<>();
        // Fewer than three candidate URLs gives an empty list. GetLastSoVersion turns that into a
        // null config, and IsCleanPatch turns that into a clean.
        if (GetCDNUrl().size() < 3) {
            KuroSoPatchLog.w("get config from CDN failed, less than 3 configs found");
            return result;
        }

        // URLs are fetched one after another on the calling thread. Empty bodies from failures or
        // non-200 replies are dropped.
        for (var url : GetCDNUrl()) {
            var config = fetchConfig(url);
            if (!config.isEmpty()) {
                result.add(config);
            }
        }

        return result;
    }

    private static List<String> GetCDNUrl() {
        List<String> result = new ArrayList<>();

        // All three values come from SetCDNConfig. A missing host list or path yields no URLs.
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SPKey, Context.MODE_PRIVATE);
        String cdns = sharedPreferences.getString(UrlKey, null);
        String curPath = sharedPreferences.getString(PathKey, null);
        boolean IsShipping = sharedPreferences.getBoolean(IsShippingKey, false);

        if (cdns == null || curPath == null) {
            KuroSoPatchLog.i("not found sp value, skip get config");
            return result;
        }

        for (var cdn : cdns.split(";")) {
            if (IsShipping) {
                if (cdn.startsWith("https://")) {
                    result.add(String.format("%s%s/Android/so-version.json", cdn, curPath));
                }
            } else {
                if (cdn.startsWith("http://") || cdn.startsWith("https://")) {
                    result.add(String.format("%s%s/Android/so-version.json", cdn, curPath));
                }
            }
        }
        return result;
    }

    public static String GetCacheCleanPatchInfo() {
        return CacheCleanPatchInfo;
    }

    public static String GetChannelId() {
        var chId = "";
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SPKey, Context.MODE_PRIVATE);
            chId = sharedPreferences.getString(ChannelIdKey, "");
        }
        return chId;
    }

    public static boolean GetIsLoadBuiltinSo() {
        return IsLoadBuiltinSo;
    }

    /**
     * 获取 cdn 中最新的 SoVersion 信息, 如果获取 cdn 配置失败那么会返回 null
     * @return SoVersion
     */
    private static SoVersion GetLastSoVersion() {
        // Fast path that does not take the lock.
        if (IsCdnFetched) {
            return CachedLastSoVersion;
        }

        SoVersion result;
        synchronized (CdnCacheLock) {
            result = null;
            for (var cdnConfig : GetCDNConfigStr()) {
                var soVersion = ParseSoVersion(cdnConfig);
                if (soVersion == null) {
                    KuroSoPatchLog.i("Parse cdn config filed" + cdnConfig);
                    continue;
                }

                // Keeps the largest UpdateTime. For example, values 100, 300, 200 give 300, and on
                // a tie the earlier config stays.
                if (result == null || soVersion.UpdateTime > result.UpdateTime) {
                    result = soVersion;
                }
            }
            // Set even when result is null, so a failed fetch is not retried for the rest of the
            // process.
            IsCdnFetched = true;
            CachedLastSoVersion = result;
        }

        return result;
    }

    public static int GetSoVersionUpdateTime() {
        var updateTime = 0;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SPKey, Context.MODE_PRIVATE);
            updateTime = sharedPreferences.getInt(SoTimeKey, 0);
        }
        return updateTime;
    }

    /**
     * Returns true (clean) when there is no config, no applied version or no Versions. It also
     * returns true when a published version whose Md5 equals the applied version has a filter that
     * is "all" in some field or matches the current device. Entries that fail any check are
     * skipped, and false results only if none match.
     */
    public static boolean IsCleanPatch() {
        // 请求获取 last soVersion
        SoVersion lastSoVersion = GetLastSoVersion();
        // cdn 获取配置失败, 清理 so
        if (lastSoVersion == null) {
            KuroSoPatchLog.i("soVersion is null, clean so patch");
            return true;
        }

        // 当前 so 的 md5
        String curVerMd5 = KuroTinkerManager.getCurApplyingVersion();
        if (curVerMd5 == null) {
            KuroSoPatchLog.i("get cur ver md5 null, clean so patch");
            return true;
        }
        KuroSoPatchLog.i("get cur ver md5 is : " + curVerMd5);

        // cdn 中没有 patch 配置, 表示该清理
        if (lastSoVersion.Versions == null || lastSoVersion.Versions.isEmpty()) {
            return true;
        }

        // 遍历 so-version.json 中所有 patch 版本信息
        for (var verKV : lastSoVersion.Versions.entrySet()) {
            var ver = verKV.getKey();
            var versionInfo = verKV.getValue();

            // parallel 下若存在一个版本内容为 null, 则跳过当前版本的配置
            if (versionInfo == null || versionInfo.PatchInfo == null) {
                KuroSoPatchLog.i("patchFileInfo is null, ver: " + ver);
                continue;
            }

            // 当前使用的 so 不在配置中, 则跳过
            if (!curVerMd5.equals(versionInfo.PatchInfo.Md5)) {
                KuroSoPatchLog.i("current using ver is not match, ver: " + ver);
                continue;
            }

            // 配置非发布状态, 则跳过
            if (!versionInfo.IsPublished) {
                KuroSoPatchLog.i("current versionInfo is not match");
                continue;
            }

            // 遍历机型判定信息
            if (versionInfo.Filters == null || versionInfo.Filters.isEmpty()) {
                KuroSoPatchLog.i("config mobile filters is empty");
                continue;
            }

            for (var filter : versionInfo.Filters) {
                // 所有机器类型都可以清理
                if (filter.Model.equals("all") || filter.Manufacturer.equals("all") || filter.OSVersion.equals("all")) {
                    KuroSoPatchLog.i("config filter is all, clean so patch");
                    return true;
                }

                // 判定机器类型是否在 cdn 配置中, 如果在则清理当前 so
                var curMobileFilter = MobileFilter.GetCurMobileFilter();
                // Uses MobileFilter's three-string overload, so OS version, manufacturer and model
                // must all match exactly.
                if (filter.equals(curMobileFilter)) {
                    KuroSoPatchLog.i("current mobile filter matches config filter, clean so patch");
                    return true;
                }
            }
        }

        KuroSoPatchLog.i("current mobile filter does not match any config filter, do not clean so patch");
        return false;
    }

    private static SoVersion ParseSoVersion(String jsonStr) {
        SoVersion soVersion = null;

        // Null or empty text, a missing parallel meta-data value, invalid JSON, or an absent Infos
        // map or parallel key all give null.
        if (jsonStr == null || jsonStr.isEmpty()) {
            return soVersion;
        }

        try {
            var parallel = getAppParallel();
            if (parallel == null) {
                KuroSoPatchLog.e("kuro app parallel is null!");
                return null;
            }

            var entry = new Gson().fromJson(jsonStr, SoEntryJson.class);
            // If the config, its Infos or the parallel key is absent, the result is null and this
            // config is skipped.
            soVersion = entry == null || entry.Infos == null ? null : entry.Infos.get(parallel);
            if (soVersion != null) {
                // The entry-level UpdateTime replaces any UpdateTime inside the per-parallel
                // object, so every parallel from one file shares it.
                soVersion.UpdateTime = entry.UpdateTime;
            }

        } catch (JsonSyntaxException e) {
            KuroSoPatchLog.e("Parse json string config failed: " + e.getMessage());
        }

        return soVersion;
    }

    /**
     * paths is a semicolon-separated host list. apply() writes asynchronously. Nothing is stored
     * if SetContext has not run, and a config already fetched in this process is not refreshed.
     */
    public static void SetCDNConfig(String paths, String path, boolean isShipping) {
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences(SPKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(UrlKey, paths);
            editor.putString(PathKey, path);
            editor.putBoolean(IsShippingKey, isShipping);
            editor.apply();
        }
    }

    public static void SetChannelId(String chId) {
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences(SPKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(ChannelIdKey, chId);
            editor.apply();
        }
    }

    public static void SetContext(Context ctx) {
        // Keeps the application context, so passing an Activity does not retain that Activity.
        context = ctx.getApplicationContext();
    }

    /**
     * Stores an int under so_version_update_time. GetSoVersionUpdateTime returns 0 when the value
     * is unset or there is no context.
     */
    public static void SetSoVersionUpdateTime(int time) {
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences(SPKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(SoTimeKey, time);
            editor.apply();
        }
    }

    private static String fetchConfig(String url) {
        var result = "";

        // Lifts StrictMode limits on this thread so the blocking request is not rejected on the
        // main thread. The finally block restores the previous policy even on failure.
        var oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            var request = new Request.Builder().url(url).get().build();
            try (Response response = HttpClient.newCall(request).execute()) {
                var body = response.body();
                // Only a 200 reply with a body counts; any other status leaves result empty.
                // try-with-resources closes the response.
                if (response.code() == 200 && body != null) {
                    result = body.string();
                }
            }
        } catch (Exception e) {
            KuroSoPatchLog.e("fetchConfig failed: " + e.getMessage());
            result = "";
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return result;
    }

    private static String getAppParallel() {
        String parallel = null;
        try {
            // A missing meta-data bundle throws inside the try and returns null, which makes
            // ParseSoVersion reject every config.
            parallel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(AppParallelKey);
        } catch (Exception e) {
            KuroSoPatchLog.e("get kuro app parallel failed! " + e.getMessage());
        }

        return parallel;
    }
}
