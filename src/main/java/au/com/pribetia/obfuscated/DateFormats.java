/*
 * Holds a shared Jackson StdDateFormat that the app uses as its date format.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.util.StdDateFormat;

import java.text.DateFormat;

public final class DateFormats {
    /**
     * ISO-8601 format in UTC.
     */
    public static final DateFormat DEFAULT = new StdDateFormat();
}
