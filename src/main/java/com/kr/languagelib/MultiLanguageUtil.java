package com.kr.languagelib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import com.kr.libcommon.global.AppGlobals;

import java.util.Locale;

/**
 * The SDK's UI language. The game tells it (saveLanguage, e.g. "en", "ja", "zh-Hans"); until then
 * the system language is used. Contexts get it through setConfiguration / attachBaseContext, so
 * strings looked up afterwards come in that language.
 */
public class MultiLanguageUtil {
    private static final String SP_NAME = "kr_language";
    private static final String KEY_LANGUAGE = "language";
    private static final MultiLanguageUtil instance = new MultiLanguageUtil();

    private MultiLanguageUtil() {
    }

    public static MultiLanguageUtil getInstance() {
        return instance;
    }

    public void saveLanguage(String language) {
        SharedPreferences sp = sp(AppGlobals.getApplication());
        if (sp == null) {
            return;
        }
        if (TextUtils.isEmpty(language)) {
            sp.edit().remove(KEY_LANGUAGE).apply();
        } else {
            sp.edit().putString(KEY_LANGUAGE, language).apply();
        }
    }

    /**
     * The saved language tag, or the system's: the language alone ("en", "ko"), except Chinese,
     * which carries its script ("zh-Hans" or "zh-Hant").
     */
    public String getLanguage() {
        SharedPreferences sp = sp(AppGlobals.getApplication());
        String saved = sp == null ? null : sp.getString(KEY_LANGUAGE, null);
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        return systemLanguageTag(Locale.getDefault());
    }

    /**
     * Applies the language to the context's resources in place (the activity's own, and the
     * Application's when it is a different object).
     */
    public void setConfiguration(Context context) {
        if (context == null) {
            return;
        }
        Locale locale = getLocale();
        apply(context.getResources(), locale);
        Context app = context.getApplicationContext();
        if (app != null && app.getResources() != context.getResources()) {
            apply(app.getResources(), locale);
        }
    }

    /**
     * A context over the given one whose configuration carries the language.
     */
    public Context attachBaseContext(Context context) {
        if (context == null) {
            return null;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        Locale locale = getLocale();
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(config);
    }

    private Locale getLocale() {
        return Locale.forLanguageTag(getLanguage());
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static String systemLanguageTag(Locale locale) {
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String script = locale.getScript();
            if ("Hant".equals(script)) {
                return "zh-Hant";
            }
            if ("Hans".equals(script)) {
                return "zh-Hans";
            }
            String country = locale.getCountry();
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return "zh-Hant";
            }
            return "zh-Hans";
        }
        return TextUtils.isEmpty(language) ? "en" : language;
    }

    private static SharedPreferences sp(Application app) {
        return app == null ? null : app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
