/*
 * Holds the SDK version strings and a lookup of app display names by app id. Each suffixed
 * constant is built from version when the class is initialized, so later assignments to the
 * non-final version leave them unchanged.
 */
package unnamed;

/**
 * SDK版本信息
 */
public class SdkConfig {
    public static String version = "2.6.8";
    public static final String WW_VERSION = version + "_ANDROID_WW";
    public static final String SMT_VERSION = version + "_ANDROID_SMT";
    public static final String ATM_VERSION = version + "_ANDROID_ATM";
    public static final String MYT_VERSION = version + "_ANDROID_MYT";
    public static final String TMS_VERSION = version + "_ANDROID_TMS";
    public static final String TB_VERSION = version + "_ANDROID_TB";
    public static final String TM_VERSION = version + "_ANDROID_TM";
    public static final String PAD_TB_VERSION = version + "_ANDROIDPAD_TB";
    public static final String QC_VERSION = version + "_ANDROID_QC";

    private SdkConfig() {
    }


    public static class AppNames
    {
        /**
         * Each listed id returns its own fixed display name; any other id, for example 4, returns
         * the default unknown-app name.
         */
        public static String getAppName(int appId)
        {
            switch (appId)
            {
                case 1:
                    return "千牛";
                case 2:
                    return "旺信";
                case 3:
                    return "淘宝";
                case 8:
                    return "天猫";
                case 31:
                    return "国际站";
                case 32:
                    return "中文站";
                case 33:
                    return "速卖通";
                case 38:
                    return "阿里汽车";
                default:
                    return "未知应用";
            }
        }
    }
}
