package kr.co.mellavik.restrictiontimeservice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
