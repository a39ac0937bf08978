package com.renrodex.kuaifa;

/**
 * 构建配置类
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
