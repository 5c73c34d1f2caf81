// Stand-in for the VLC player library's utility class: only the flag the app sets.
package com.fof.android.vlcplayer.utils;

public class UtilMethodsV {
    public static boolean RINT;
}
