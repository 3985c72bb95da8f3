package com.kr.sdk.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.kr.libcommon.model.WebViewInfo;
import com.kr.sdk.web.KRWebViewActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The web activities alive now (each adds itself in onCreate and removes itself in onDestroy), so
 * CloseWebView can finish those opened with a given open type: the identifier of their
 * WebViewInfo.
 */
public class KRWebViewActivityManager {
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    private KRWebViewActivityManager() {
    }

    public static synchronized void addActivity(Activity activity) {
        if (activity == null || indexOf(activity) >= 0) {
            return;
        }
        activities.add(new WeakReference<>(activity));
    }

    public static synchronized void removeActivity(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity a = iterator.next().get();
            if (a == null || a == activity) {
                iterator.remove();
            }
        }
    }

    /**
     * Finishes every live web activity whose WebViewInfo identifier equals openType; returns how
     * many were finished. Must run on the main thread (broadcasts arrive there).
     */
    public static int closeByType(String openType) {
        if (TextUtils.isEmpty(openType)) {
            return 0;
        }
        int closed = 0;
        for (Activity activity : getActivities()) {
            if (!(activity instanceof KRWebViewActivity) || activity.isFinishing() || activity.isDestroyed()) {
                continue;
            }
            WebViewInfo info = ((KRWebViewActivity) activity).getWebViewInfo();
            if (info != null && TextUtils.equals(openType, info.getIdentifier())) {
                activity.finish();
                closed++;
            }
        }
        return closed;
    }

    /**
     * The live web activities, oldest first.
     */
    public static synchronized List<Activity> getActivities() {
        List<Activity> list = new ArrayList<>();
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            if (a != null) {
                list.add(a);
            }
        }
        return list;
    }

    private static int indexOf(Activity activity) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).get() == activity) {
                return i;
            }
        }
        return -1;
    }
}
