package com.tallevia.market.advance.bean;

import java.util.List;

/**
 * Response wrapper of a dictionary list.
 */
public class DictBean {

    public int code;
    public boolean success;
    public List<DictionaryBean> data;
    public String msg;

}
