package nl.galvinor.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "nl.bouwendoor.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "bouwendoor";
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "1.6";
    public static final String APK_NAME = "bouwendoor";
    public static final boolean BLUETOOTH = false;
    public static final String LATEST = "bouwendoor.json";
    public static final String ORIGIN = "https://app-site.example";
    public static final String UPDATE_URL = "https://app-site.example";
}
