package com.tallevia.market.utils;

/**
 * The toasts of the advance screens; the same as ToastUtils.
 */
public class ToastU {

    public static void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    public static void showToastCenter(String msg) {
        ToastUtils.showToastCenter(msg);
    }
}
