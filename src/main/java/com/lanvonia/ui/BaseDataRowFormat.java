/*
 * Turns dates into display text at second precision, optionally with milliseconds; a null date
 * yields an empty string.
 */
package com.lanvonia.ui;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Format DataRows into string
 */
public class BaseDataRowFormat {
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );

    protected String format( Date date ){
        if ( null == date) return "";
        return dateFormat.format(date);
    }

    protected String format( Date date, boolean showMillis ){
        if ( null == date || !showMillis ) return format(date);
        // The millisecond form creates a new formatter on each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS" ).format(date);
    }
}
