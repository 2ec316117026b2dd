/*
 * Parses and formats dates with a pattern given on each call. A new SimpleDateFormat is built
 * every time, so no formatter is shared between threads, and Locale.US keeps month and day names
 * independent of the device language.
 */
package com.company.project.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppDateUtils {

    public static Date parse(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(date);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
