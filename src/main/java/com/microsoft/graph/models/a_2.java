/*
 * Static helpers that concatenate strings, start StringBuilders, build two-entry maps and write
 * debug log lines.
 */
package com.microsoft.graph.models;

import android.util.Log;

import java.util.HashMap;

/**
 * The app's shared string and logging helpers: joins, string builders, two-pair parameter maps and
 * debug lines logged under a tag.
 */
public final class a_2 {

    public static String c(String first, String second) {
        // Plain concatenation, so a null argument appears as the text "null".
        return first + second;
    }

    public static String d(String first, String second, String third) {
        return first + second + third;
    }

    public static String e(String prefix, StringBuilder builder) {
        return prefix + builder;
    }

    public static StringBuilder i(String prefix, int value, String suffix) {
        // For example, ("count ", 3, " left") gives a builder holding "count 3 left".
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder j(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    public static StringBuilder k(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    public static HashMap<String, String> l(String firstKey, String firstValue, String secondKey, String secondValue) {
        HashMap<String, String> map = new HashMap<>();
        map.put(firstKey, firstValue);
        // If both keys are equal, only the second value is kept.
        map.put(secondKey, secondValue);
        return map;
    }

    public static void o(String message, int value, String tag) {
        // The number follows the message directly, with no separator.
        Log.d(tag, message + value);
    }

    public static void s(String message, String detail, String tag) {
        Log.d(tag, message + detail);
    }

    public static void v(StringBuilder builder, String detail, String tag) {
        // Appends to the caller's own builder before logging, so the builder still holds the
        // detail afterwards.
        Log.d(tag, builder.append(detail).toString());
    }
}
