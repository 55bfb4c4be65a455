package com.dorratro.tianxingjian;

/**
 * 自动生成的类.请不要修改.
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
