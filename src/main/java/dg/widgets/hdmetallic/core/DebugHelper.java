/*
 * Writes debug-level log lines under one fixed tag, optionally prefixed with a class's simple
 * name.
 */
package dg.widgets.hdmetallic.core;

import android.util.Log;

public class DebugHelper {

    public static void log(String msg) {
        Log.d("Widget testing", msg);
    }

    public static void log(Class<?> clss, String msg) {
        Log.d("Widget testing", new StringBuilder(clss.getSimpleName()).append(" -> ").append(msg).toString());
    }
}
