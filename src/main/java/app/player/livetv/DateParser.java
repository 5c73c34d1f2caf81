/*
 * Turns the text into epoch milliseconds once, in the constructor, exposed as timeInMillis. Text
 * that does not fit the pattern throws ParseException.
 */
package app.player.livetv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads a "yyyy-MM-dd HH:mm:ss" date in the device's time zone.
 */
public final class DateParser {
    public final long timeInMillis;

    public DateParser(String dateTime) throws ParseException {
        timeInMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime).getTime();
    }
}
