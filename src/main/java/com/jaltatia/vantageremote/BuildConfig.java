package com.jaltatia.vantageremote;

import java.util.Date;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.jaltatia.vantageremote";
    public static final String JALTATIA_BUILD_NAME = "3.1.1.2.0003";
    public static final Date buildTime = new Date(1652779823731L);
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 224;
    public static final String VERSION_NAME = "3.1.1.2.0003";
}
