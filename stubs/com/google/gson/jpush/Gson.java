/*
 * Replacement of the Gson copy that the JMessage SDK bundles: hands on to
 * com.google.code.gson:gson.
 */
package com.google.gson.jpush;

public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
