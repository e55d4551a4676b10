package com.tallevia.market.utils;

public class StringIsUtils {

    /**
     * True when str is neither null nor empty.
     */
    public static boolean check_str(String str) {
        return str != null && str.length() > 0;
    }
}
