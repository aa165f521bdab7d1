/*
 * Shared string constants naming the preference keys for prayer-time adjustments, per-prayer
 * enable flags, muezzin choice and volume, reminder toggles and the calculation method, plus one
 * intent action name. Each value is a bare key: FlutterPrefs adds its own "flutter." prefix, so a
 * key passed there must not include it.
 */
package com.welrora.almoazin.g;

public class PrefKeys {
    public static String ADJUST_ZUHR_KEY = "adjust_zuhr";
    public static String ADJUST_ASR_KEY = "adjust_asr";
    public static String ADJUST_MAGHRIBE_KEY = "adjust_maghribe";
    public static String ADJUST_ISHA_KEY = "adjust_isha";
    public static String PRAYER_INDEX_KEY = "prayerIndex";
    public static String ALARM_BEFORE_PRAYER_KEY = "alarmBeforePrayer";
    public static String ENABLE_AM_AZKAR_KEY = "enable_amAzkar";
    public static String ENABLE_PM_AZKAR_KEY = "enable_pmAzkar";
    public static String ENABLE_AZAN_KEY = "enableAzan";
    /**
     * Unlike the rest, this is an intent action name rather than a preference key.
     */
    public static String RESTART_FOREGROUND_ACTION = "com.welrora.foregroundservice.action.restartforeground";

    public static String SELECTED_CALCULATION_METHOD_ID_KEY = "selectedCalculationMethodId";

    /**
     * The five per-prayer groups below list the prayers in the same order. Each value must match
     * the stored key's spelling exactly, because a lookup with a different string silently returns
     * the default.
     */
    public static String ENABLE_FAJAR_KEY = "EnableFajar";
    public static String ENABLE_ZUHR_KEY = "EnableZuhr";
    public static String ENABLE_ASR_KEY = "EnableAsr";
    public static String ENABLE_MAGHRIB_KEY = "EnableMaghrib";
    public static String ENABLE_ISHA_KEY = "EnableIsha";
    public static String MOAZIN_ID_FAJAR_KEY = "moazinIdFajar";
    public static String MOAZIN_ID_ZUHR_KEY = "moazinIdZuhr";
    public static String MOAZIN_ID_ASR_KEY = "moazinIdAsr";
    public static String MOAZIN_ID_MAGHRIB_KEY = "moazinIdMaghrib";
    public static String MOAZIN_ID_ISHA_KEY = "moazinIdIsha";
    public static String VOLUME_FAJAR_KEY = "volumeFajar";
    public static String VOLUME_ZUHR_KEY = "volumeZuhr";
    public static String VOLUME_ASR_KEY = "volumeAsr";
    public static String VOLUME_MAGHRIB_KEY = "volumeMaghrib";
    public static String VOLUME_ISHA_KEY = "volumeIsha";
    public static String ENABLE_NEXT_PRAYER_KEY = "enableNextPrayer";
    public static String ENABLE_ALARM_BEFORE_AZAN_KEY = "enableAlarmBeforeAzan";
    public static String ADJUST_FAJR_KEY = "adjust_fajr";
    public static String ADJUST_SUNRISE_KEY = "adjust_sunrize";

}
