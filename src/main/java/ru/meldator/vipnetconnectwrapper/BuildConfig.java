package ru.meldator.vipnetconnectwrapper;

import java.util.HashMap;
import java.util.Map;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";

    public static final String LIBRARY_PACKAGE_NAME = "ru.meldator.vipnetconnectwrapper";
    public static final String VERSION_NAME = "2.10.0.2084";

    public static final Map<String, String> CORE_ARTIFACTS = new HashMap<String, String>() {
        {
            put("connect_webrtc", "48.0.587");
            put("breakpad", "20.10.12-78180df6.74");
            put("connect_zlib", "1.2.11.5");
            put("connect_core", "1.1.0.2860");
            put("connect_qt", "5.12.7.0.564");
            put("connect_pjsip", "2.8.985");
            put("connect_sqlite", "3.30.1.138");
        }
    };
}
