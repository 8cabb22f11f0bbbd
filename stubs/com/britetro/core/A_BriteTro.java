/* Stand-in for the BriteTro CMS (host program): its log channel, printed on the error stream. */
package com.britetro.core;

public abstract class A_BriteTro {

    public static final String C_BRITETRO_INFO = "britetro_info";

    public static void log(String channel, String message) {
        System.err.println("[" + channel + "] " + message);
    }
}
