package yuan.deepsea.com;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "yuan.deepsea.com";
    public static final String BUILD_TYPE = "release";
    public static final String OAK = "YOUR_OFFLINE_APP_KEY";
    public static final int VERSION_CODE = 113;
    public static final String VERSION_NAME = "1.1.3";
    public static final String UTSVersion = "33333932424534";
}
