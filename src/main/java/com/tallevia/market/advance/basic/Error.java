package com.tallevia.market.advance.basic;

import com.tallevia.market.advance.bean.Prices;

/**
 * Reply of the price and pharmacy-change requests: data holds drugTotalPrice, msg and ids.
 */
public class Error {

    public int code;
    public String msg;
    public boolean success;
    public Prices data;

    public String getMsg() {
        return msg;
    }
}
