package com.fennotro;

/**
 * Build settings. BASE_URL points at the backend; here it is the stand-in on this machine.
 */
public final class BuildConfig {
    public static final String BASE_URL = "http://localhost:8089/";
    public static final String API_KEY = "fennotro-android-2020";
    public static final String IMAGE_PATH = BASE_URL + "images/";
    public static final String SLIDE = BASE_URL + "images/slides/";
    public static final String DYNAMIC_LINK = "https://fennotro.example/link";
}
