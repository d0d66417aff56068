/*
 * Checks Util's conversions between Java SQL date and time types and IRIS numbers or text, by
 * fixed values and by round trips. The plain conversions need no server; the Fileman conversions
 * go through an IRIS entry point on a live connection.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import org.junit.jupiter.api.Test;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import static org.junit.jupiter.api.Assertions.*;

class UtilTest {
    @Test
    void datesAndTimesRoundTrip() {
        // Day 0 is 1840-12-31, so the day before it is -1.
        assertEquals(0, Util.DateIRISFormat("1840-12-31"));
        assertEquals(-1, Util.DateIRISFormat("1840-12-30"));
        Date date = Date.valueOf("2024-02-29");
        assertEquals(date, Util.DateJavaFormat((long) Util.DateIRISFormat(date)));

        // Text in hh:mm:ss form becomes seconds since midnight as text: 1*3600 + 2*60 + 3 = 3723.
        // Text not in that form comes back unchanged.
        assertEquals("3723", Util.TimeIRISFormat("01:02:03"));
        assertEquals("1:2", Util.TimeIRISFormat("1:2"));
        Time time = Time.valueOf("13:30:05");
        // 13*3600 + 30*60 + 5 = 48605.
        assertEquals(48605, Util.TimeIRISFormat(time));
        assertEquals(time.toString(), Util.TimeJavaFormat((long) Util.TimeIRISFormat(time)).toString());
    }

    @Test
    void timestampsRoundTripAsTextAndPosix() {
        Timestamp ts = Timestamp.valueOf("2023-06-15 08:09:10.123456");
        // Microseconds survive the text form, the Posix number, and the number's text read back.
        assertEquals(ts, Util.TimestampJavaFormat(Util.TimestampIRISFormat(ts)));
        assertEquals(ts, Util.TimestampJavaFormat(Util.PosixTimestampIRISFormat(ts)));
        assertEquals(ts, Util.TimestampJavaFormat(Util.PosixTimestampIRISFormat(ts).toString()));
        Timestamp old = Timestamp.valueOf("1960-01-02 03:04:05.5");
        // A time before 1970 gives a negative Posix value, which still round trips along with its
        // half second.
        assertTrue(Util.PosixTimestampIRISFormat(old) < 0);
        assertEquals(old, Util.TimestampJavaFormat(Util.PosixTimestampIRISFormat(old)));
        // Null text gives null.
        assertNull(Util.TimestampJavaFormat((String) null));
    }

    @Test
    void filemanConversionsGoThroughTheServer() throws SQLException {
        Database db = IRISDatabase.getDatabase(DatabaseTest.URL);
        IRIS iris = IRIS.createIRIS((IRISConnection) db.getConnection());
        Date date = Date.valueOf("2024-03-01");
        Object fileman = Util.FilemanDateIRISFormat(iris, date);
        // 2024-03-01 becomes 3240301: the year minus 1700 (324), then the month and day as two
        // digits each.
        assertEquals(3240301L, fileman);
        assertEquals(date, Util.FilemanDateJavaFormat(iris, fileman));

        Timestamp ts = Timestamp.valueOf("2024-03-01 14:30:05");
        Object stamp = Util.FilemanTimestampIRISFormat(iris, ts);
        // The time 14:30:05 follows the point as hhmmss.
        assertEquals("3240301.143005", stamp);
        assertEquals(ts, Util.FilemanTimestampJavaFormat(iris, (String) stamp));
        db.close();
    }
}
