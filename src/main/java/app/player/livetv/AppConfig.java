/*
 * Holds compile-time String constants that other code reads for flavor checks, stream format, keys
 * and directions.
 */
package app.player.livetv;

/**
 * Build-time configuration. This build is the default flavor, so every flavor comparison in the
 * code is false. The key constants are opaque tokens that the native helper maps.
 */
public class AppConfig {
    /**
     * Every flavor switch holds the same value; static final String constants are copied into the
     * classes that read them, so changing one means rebuilding those classes too.
     */
    public static final String flavor = "defaultFlavor";
    public static final String alternateFlavor = "defaultFlavor";
    public static final String initFlavor = "defaultFlavor";
    public static final String secondaryInitFlavor = "defaultFlavor";
    public static final String liveVersionFlavor = "defaultFlavor";
    public static final String appFlavor = "defaultFlavor";
    public static final String brandFlavor = "defaultFlavor";
    public static final String brand = "defaultFlavor";
    public static final String layoutFlavor = "defaultFlavor";
    public static final String exitFlavor = "defaultFlavor";
    public static final String autoPlayFlavor = "defaultFlavor";
    public static final String HORIZONTAL_ZAPPING_FLAVOR = "defaultFlavor";
    public static final String UNIFIED_FLAVOR = "defaultFlavor";
    public static final String ARROW_MENU_FLAVOR = "defaultFlavor";
    public static final String NO_PREVIEW_FLAVOR = "defaultFlavor";
    public static final String NO_MULTI_SCREEN_FLAVOR = "defaultFlavor";
    public static final String liveFormat = "mpegts";
    public static final String portalTypeKey = "portalTypeKey";
    public static final String intentKey = "intentKey";
    public static final String DIRECTION_NEXT = "next";
    public static final String DIRECTION_PREVIOUS = "previous";
}
