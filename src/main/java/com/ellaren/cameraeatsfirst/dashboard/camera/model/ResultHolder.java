/*
 * Keeps one process-wide string in a static field; each setResult replaces it, and getResult
 * returns null until it is set.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.model;

import java.io.Serializable;

public class ResultHolder implements Serializable {

    private static String result;

    public static void setResult(String res) {
        result = res;
    }

    public static String getResult() {
        return result;
    }

}
