/*
 * Static debug flag, false until setDebug(true), read by each Printer at log time. This lets a
 * Printer made before the switch still follow it.
 */
package com.lorrolor.nttools.NLogger;

import android.util.Log;

import org.json.JSONObject;

/**
 * Tagged logger of the SDK; prints through android.util.Log only while debug is on.
 */
public class NLogger {
    private static boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static Printer t(String tag) {
        return new Printer(tag);
    }

    public static class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        public void i(String msg, Object... args) {
            if (debug) {
                // msg goes through String.format only when arguments are given, so a bare message
                // containing % prints as it is.
                Log.i(tag, args.length == 0 ? msg : String.format(msg, args));
            }
        }

        public void d(String msg, Object... args) {
            if (debug) {
                Log.d(tag, args.length == 0 ? msg : String.format(msg, args));
            }
        }

        public void json(String json) {
            if (debug) {
                try {
                    // Pretty-prints a JSON object with an indent of 2. Text that does not parse as
                    // an object is logged as given.
                    Log.d(tag, new JSONObject(json).toString(2));
                } catch (Exception e) {
                    Log.d(tag, String.valueOf(json));
                }
            }
        }
    }
}
