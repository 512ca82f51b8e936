package org.onepf.oms.util;

/** Stand-in for OpenIAB's log switch; the stand-in logs nothing of its own. */
public class Logger {
    public static void setLoggable(boolean enabled) {
    }
}
