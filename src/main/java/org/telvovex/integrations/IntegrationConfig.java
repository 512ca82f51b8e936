package org.telvovex.integrations;

/**
 * Build switches of the plain Google Play build: no market flag set, every integration in the
 * build switched on except GameCircle, which goes with the Amazon market.
 */
public class IntegrationConfig {
    public static boolean IS_PURE = false;
    public static boolean IS_DEBUG = false;

    public static boolean IS_AMAZON_MARKET = false;
    public static boolean IS_SAMSUNG_MARKET = false;
    public static boolean IS_WILD_TANGENT = false;
    public static boolean IS_YANDEX_STORE = false;
    public static boolean IS_KT_MARKET = false;
    public static boolean IS_LGU_MARKET = false;
    public static boolean IS_GPLAY_JAPAN = false;

    public static boolean BACKUP_ENABLED = true;
    public static boolean mPushEnabled = true;
    public static boolean mAppMetrIntegrated = true;
    public static boolean mFacebookIntegrated = true;
    public static boolean mVKIntegrated = true;
    public static boolean mZeeRabbitIntegrated = true;
    public static boolean mGoogleAnalyticsIntegrated = true;
    public static boolean mGamecircleIntegrated = false;

    public static String mAppId = "YOUR_APP_ID";
    public static String mAppMetrAppId = "YOUR_APPMETR_APP_ID";
    public static String mAppMetrPaymentProcessor = "YOUR_PAYMENT_PROCESSOR";
    public static String mGoogleAnalyticsAppId = "YOUR_GOOGLE_ANALYTICS_ID";
}
