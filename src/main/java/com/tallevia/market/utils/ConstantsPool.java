package com.tallevia.market.utils;

public class ConstantsPool {
    /**
     * True when the conversion table could not be loaded and the cached copy is used.
     */
    public static boolean SCALE_FAIL;
}
