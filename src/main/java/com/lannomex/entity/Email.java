package com.lannomex.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in e-mail formats the alarm e-mail settings offer.
 */
public class Email {
    private static final String[] FORMATS = {"@gmail.com", "@outlook.com", "@yahoo.com", "@163.com", "@qq.com"};
    private static Email email = new Email();

    public static Email getInstence() {
        return email;
    }

    /**
     * A new list on every call: callers append their custom formats to it.
     */
    public List<String> getUIEmailList() {
        List<String> list = new ArrayList<String>();
        for (String s : FORMATS) {
            list.add(s);
        }
        return list;
    }
}
