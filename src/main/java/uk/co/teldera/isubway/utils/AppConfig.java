/*
 * Holds process-wide settings: a static enabled flag and a JSON settings object.
 */
package uk.co.teldera.isubway.utils;

import org.json.JSONObject;

public abstract class AppConfig {

    public static boolean enabled = false;
    public static JSONObject settings = new JSONObject();
}
