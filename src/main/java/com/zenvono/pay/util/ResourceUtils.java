/*
 * Looks up resource ids by name at runtime in the context's own package. Callers therefore need no
 * compiled R fields. getIdentifier returns 0 when no resource of that name and type exists.
 */
package com.zenvono.pay.util;

import android.content.Context;

/**
 * 按名字查找资源id
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
