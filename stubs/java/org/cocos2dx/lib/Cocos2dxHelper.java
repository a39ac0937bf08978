/*
 * Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib), which this project does not
 * hold: it keeps the resource path the game hands the engine.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    private static String externalResourcePath;

    public static void setExternalResourcePath(String path) {
        externalResourcePath = path;
    }

    public static String getExternalResourcePath() {
        return externalResourcePath;
    }
}
