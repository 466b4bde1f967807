/*
 * Two static helpers: URL-decoding text as UTF-8, and looking up a string resource by its name.
 */
package com.telvelin.mahjong.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Strings {

    public static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the text as given, undecoded.
            return text;
        }
    }

    /**
     * The string resource of the given name.
     */
    public static String getString(Context context, String name) {
        // An unknown name gives id 0, and getString then throws.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
