/*
 * Stand-in for the platform SDK's parameter bag (com.hjr.sdkkit), a service that no registry
 * serves.
 */
package com.hjr.sdkkit.framework.mw.entity;

import java.util.TreeMap;

public class ParamsContainer {

    private final TreeMap<String, Object> values = new TreeMap<String, Object>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
