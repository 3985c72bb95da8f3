package com.kr.sdk.tools;

import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells whether the user falls under the European privacy rules (GDPR), from the country of the
 * device's locale.
 */
public class EuropePrivacyHelper {

    /**
     * The EU member states and the other EEA countries (Iceland, Liechtenstein, Norway), as
     * ISO 3166 alpha-2 codes.
     */
    private static final Set<String> EU_EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO"));

    private EuropePrivacyHelper() {
    }

    /**
     * True when the device locale's country is in the EU or the EEA. The device locale is read
     * from the system configuration, so a language the game chose for the app does not change it.
     */
    public static boolean isEuropeUser() {
        return isEuropeCountry(deviceLocale().getCountry());
    }

    static boolean isEuropeCountry(String country) {
        return country != null && EU_EEA_COUNTRIES.contains(country.toUpperCase(Locale.ROOT));
    }

    private static Locale deviceLocale() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
    }
}
