package jp.co.torrevia.ElementalStory;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jp.co.torrevia.ElementalStory";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 462;
    public static final String VERSION_NAME = "11.9.0";
}
