package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISObject;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * This class supports "like" data types. Following table show the "like" data types between several languages:<p>
 *
 * <table class="Table2" border = "1" cellpadding="2" cellspacing="2" width="100%">
 * <tr><td class="Text5"><b>Cache</b></td> <td class="Text5"><b>JAVA</b></td> <td class="Text5"><b>ODBC</b></td></tr>
 * <tr><td class="Text5"><b>%Date</b></td> <td class="Text5"><b>java.sql.Date</b></td> <td class="Text5"><b>Date</b></td></tr>
 * <tr><td class="Text5"><b>%Time</b></td> <td class="Text5"><b>java.sql.Time</b></td> <td class="Text5"><b>?</b></td></tr>
 * <tr><td class="Text5"><b>%Timestamp</b></td> <td class="Text5"><b>java.sql.Timestamp</b></td> <td class="Text5"><b>Timestamp</b></td></tr>
 * <tr><td class="Text5"><b>%Timestamp</b></td> <td class="Text5"><b>String</b></td> <td class="Text5"><b>String</b></td></tr>
 * <tr><td class="Text5"><b>%Posix</b></td> <td class="Text5"><b>java.sql.Timestamp</b></td> <td class="Text5"><b>Timestamp</b></td></tr>
 * <tr><td class="Text5"><b>%Filemandate</b></td> <td class="Text5"><b>java.sql.Date</b></td> <td class="Text5"><b>Date</b></td></tr>
 * <tr><td class="Text5"><b>%Filemantime</b></td> <td class="Text5"><b>?</b></td> <td class="Text5"><b>?</b></td></tr>
 * <tr><td class="Text5"><b>%Filemantimestamp</b></td> <td class="Text5"><b>Java.sql.timestamp</b></td> <td class="Text5"><b>Timestamp</b></td></tr>
 * <tr><td class="Text5"><b>money</b></td> <td class="Text5"><b>BigDecimal</b></td> <td class="Text5"><b>numeric</b></td></tr>
 * <tr><td class="Text5"><b>oid</b></td> <td class="Text5"><b>ObjectHandle</b></td> <td class="Text5"><b>oid</b></td></tr>
 * <tr><td class="Text5"><b>boolean</b></td> <td class="Text5"><b>Boolean</b></td> <td class="Text5"><b>Boolean</b></td></tr>
 * <tr><td class="Text5"><b>uuid</b></td> <td class="Text5"><b>UUID</b></td> <td class="Text5"><b>uniqueidentifier</b></td></tr>
 * </table>
 */
public class Util
{
    /**
     * The default zone is read once, when the class loads. Later changes to the JVM default zone
     * are not picked up.
     */
    private static final TimeZone s_TimeZone = TimeZone.getDefault();
    private static final long ONE_DAY = 24L * 3600 * 1000;
    private static final long ONE_HOUR = 3600L * 1000;
    // 1840-12-31 00:00:00 UTC in milliseconds since the epoch
    private static final long HOROLOG_ZERO = -4070908800000L;

	/**
	 * Bit 60 (2^60), set on non-negative %Posix values.
	 */
	static final long TWO_SIXTY = 0x1000000000000000L;
	/**
	 * Top four bits, restored on negative %Posix values.
	 */
	static final long TWO_SIXTY_NEG = 0xF000000000000000L;
	/**
	 * Clears bits 62 and 61 while keeping 63 and 60. This marks negative %Posix values.
	 */
	static final long TWO_SIXTY_NEG_REV = 0x9fffffffffffffffL;

    static final String UNSUPPORTED_OPERATION_MESSAGE = "This feature is no longer supported in the IRIS re-implementation of Java Binding.";

	/**
	* This method converts a value of the Data object (i.e java.sql.Date) to the number of days since 12/31/1840. This number of days
	* is the internal representation of the %Date data object.
	* @param inputDate The given date to convert.
	* @return the number of days since 12/31/1840 which is the internal representation of the %Date data object.
	*/
	public static int DateIRISFormat(Date inputDate)
	{
		long time = inputDate.getTime();
		long offset =  s_TimeZone.getOffset(time);
		// Shifts to local wall-clock time so the day count follows the local calendar date.
		time += offset;

		long delta = time - HOROLOG_ZERO;

		int date = (int)(delta/ONE_DAY);
		// Java division truncates toward zero, so dates before day 0 are moved down one day. For
		// example, delta = -1 ms gives 0, then -1.
		if( delta%ONE_DAY < 0 ) -- date;

		return date;
	}

	/**
	* This method converts a date to the number of days since 12/31/1840. This number of days
	* is the internal representation of the %Date data object.
	* @param inputDate - a String of type yyyy-mm-dd
	* @return the number of days since 12/31/1840 which is the internal representation of the %Date data object.
	*/
	public static int DateIRISFormat(String inputDate)
	{
		Date date = Date.valueOf(inputDate);
		return DateIRISFormat(date);
	}

	/**
	* This method converts an input %Date value to the Java representation (i.e. java.sql.Date)
	* @param horolog The number of days since 12/31/1840 (i.e. the %Date internal representation).
	* @return the Java representation of the %Date data.
	*/
	public static Date DateJavaFormat(Long horolog)
	{
		if (horolog==null) return null;
		// Day 1 gives 1841-01-01 00:00 UTC. Subtracting the offset then yields local midnight of
		// that date.
		long time = HOROLOG_ZERO + horolog.intValue() * ONE_DAY;

		time -= s_TimeZone.getOffset( time );

		return new Date(time);
	}

	/**
	* This method converts a java.sql.Time data object to an internal representation of the %Time data object.
	* @param time The given time.
	* @return the number of seconds represented by the given time.
	*/
	public static int TimeIRISFormat(Time time)
	{
		long ticks = time.getTime();
		long offset = s_TimeZone.getOffset(ticks);
		// Milliseconds since local midnight. A negative remainder is brought into range by adding
		// one day.
		int horolog = (int)((offset+ticks)%ONE_DAY);
		// Example: local 13:30:05 gives 48605000 here, which returns 48605.
		if(horolog<0) horolog = (int)(ONE_DAY + horolog);

		return horolog/1000;
	}

	/**
	* This method converts a time represented as a String of type HH:MM:SS to an integer number
	* representing the number of seconds in that time.
	* @param time The given time.
	* @return the number of seconds represented by the given time.
	*/
	public static String TimeIRISFormat(String time)
	{
		// Quick check for HH:MM:SS
		if(time.length() == 8 && time.charAt(2)==':' && time.charAt(5)==':')
		{
			String sHours = time.substring(0,2);
			String sMinutes = time.substring(3,5);
			String sSeconds = time.substring(6,8);

			int iHours = Integer.valueOf(sHours).intValue();
			int iMinutes = Integer.valueOf(sMinutes).intValue();
			int iSeconds = Integer.valueOf(sSeconds).intValue();

			// The deprecated constructor builds a local time on 1970-01-01. For example,
			// "01:02:03" ends up as "3723".
			Time cTime = new Time(iHours,iMinutes,iSeconds);
			time = Integer.toString(TimeIRISFormat(cTime));
		}

		// Strings not shaped HH:MM:SS are returned unchanged. Non-digit fields in that shape throw
		// NumberFormatException.
		return time;
	}

	/**
	* This method converts %Time (internal representation) data to a java.sql.Time data object.
	* @param horolog The number of seconds.
	* @return the java.sql.Time object that represents the number of seconds passed as parameter.
	*/
	public static Time TimeJavaFormat(Long horolog)
	{
		if (horolog==null) return null;

		// Milliseconds held in an int. This is exact up to 2147483 seconds, which covers a full
		// day (86400).
		int time = horolog.intValue()*1000;
		int offset0 = s_TimeZone.getOffset(time);
		int offset1 = s_TimeZone.getOffset(time-ONE_DAY);
		int offset2 = s_TimeZone.getOffset(time+ONE_DAY);

		// When the offsets a day before and after 1970-01-01 differ, the offset is probed one hour
		// to the side given by the direction of the change.
		if (offset1==offset2)
			time -= offset0;
		else if (offset1 > offset2)
			time -= s_TimeZone.getOffset(time-offset0+ONE_HOUR);
		else
			time -= s_TimeZone.getOffset(time-offset0-ONE_HOUR);

		return new Time(time);
	}

	/**
	* This method converts a java.sql.Date to the %Filemandate internal format.
	* @param iris is an object used to call IRIS methods.
	* @param date is the date to convert.
	* @return the Object. It is internal %Filemandate format.
	*/
	public static Object FilemanDateIRISFormat(IRIS iris, Date date)
	{
		int irisDate = DateIRISFormat(date);
		return iris.classMethodObject("%Library.FilemanDate", "DateToLogical", new Object[]{irisDate});
	}

	/**
	* This method converts %Filemandate (internal representation) data to java.sql.Date data.
	* @param iris is an object used to call IRIS methods.
	* @param filemanDate is the internal %Filemandate value.
	* @return the java.sql.Date represented by the given value.
	*/
	public static Date FilemanDateJavaFormat(IRIS iris, Object filemanDate)
	{
		Long logical = iris.classMethodLong("%Library.FilemanDate", "LogicalToDate", new Object[]{filemanDate});
		return DateJavaFormat(logical);
	}

	/**
	* This method converts Java.sql.Timestamp value in internal Caché %Filemantimestamp stamp.
	* @param iris is an object used to call IRIS methods.
	* @param ts is the java.sql.Timestamp value.
	* @return the %Filemantimestamp internal format.
	*/
	public static Object FilemanTimestampIRISFormat(IRIS iris, Timestamp ts)
	{
		// Formats in the JVM default zone. Fractions of a second are dropped.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		String display = formatter.format(ts);
		return iris.classMethodObject("%Library.FilemanTimeStamp", "DisplayToLogical",  new Object[]{display});
	}

	/**
	* This method converts Filemantimestamp internal representation of time and date data to java.sql.Timestamp data.
	* @param iris is an object used to call IRIS methods.
	* @param filemanDate is an internal format.
	* @return the java.sql.Timestamp which represents internal format of Filemantimestamp.
	*/
	public static Timestamp FilemanTimestampJavaFormat(IRIS iris, String filemanDate)
	{
		String display = iris.classMethodString("%Library.FilemanTimeStamp", "LogicalToDisplay", new Object[]{filemanDate});
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		try
		{
			java.util.Date date = formatter.parse(display);
			return new Timestamp(date.getTime());
		}
		catch(Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	* This method converts java.sql.Timestamp value in internal Caché %TimeStamp stamp.
	* @param ts is java.sql.Timestamp value.
	* @return String which represents %TimeStamp internal format.
	*/
	public static String TimestampIRISFormat(Timestamp ts)
	{
		// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff.
		return ts.toString();
	}

	/**
	* This method converts java.sql.Timestamp value in %Posix format.
	* @param ts is java.sql.Timestamp value.
	* @return the %Posix internal format.
	*/
	public static Long PosixTimestampIRISFormat(Timestamp ts){
		long time1000 = ts.getTime();
		int nanos = ts.getNanos();
		// The offset is taken at the shifted instant so it matches local wall time near offset
		// changes.
		long extra1000 = s_TimeZone.getOffset(time1000 + s_TimeZone.getOffset(time1000));
		// Local wall-clock milliseconds times 1000, which gives microseconds.
		long usec60 = (time1000 + extra1000) * 1000;
		// Adds only the sub-millisecond part, because getTime already holds the milliseconds. For
		// example, nanos 123456789 adds 456 µs.
		if(nanos > 0 && nanos != ((nanos/1000000)*1000000)){
			usec60 = usec60 + ((nanos - (((nanos/1000000))*1000000))/1000);
		}

		// Negative values get bits 62 and 61 cleared. Others get bit 60 set.
		if( usec60 < 0 ) return usec60 & TWO_SIXTY_NEG_REV;

		return usec60 | TWO_SIXTY;
	}

	/**
	* This method converts %TimeStamp internal representation of time data to java.sql.Timestamp data.
	* @param ts %TimeStamp data object.
	* @return the java.sql.Timestamp which represents %TimeStamp internal format.
	*/
	public static Timestamp TimestampJavaFormat(String ts)
	{
		if (ts == null)
			return null;

		// Digits only are treated as %Posix. Negatives contain '-' and go to Timestamp.valueOf.
		// More than 19 digits makes parseLong throw.
		if (ts.matches("[0-9]+"))
			return TimestampJavaFormat(Long.valueOf(Long.parseLong(ts)));
		else
			return Timestamp.valueOf(ts);
	}

	/**
	* This method converts %Posix internal representation of time data to java.sql.Timestamp data.
	* @param posix Posix data object.
	* @return the java.sql.Timestamp which represents Posix internal format.
	*/
	public static Timestamp TimestampJavaFormat(Long posix)
	{
		if(posix == null) return null;

		long time0, time, xNano;

		// Reverses the tagging: bit 60 is removed from non-negative values, and negative values
		// get their top four bits restored.
		if( posix >= 0 ) time0 = posix ^ TWO_SIXTY; // Positive
		else time0 = posix | TWO_SIXTY_NEG;

		// Microseconds to milliseconds. xNano is the microsecond part of the second, expressed in
		// nanoseconds.
		time = time0/1000;
		xNano = (time0%1000000)*1000;
		// Negative fractions wrap into [0, 1e9) and the milliseconds drop to the previous whole
		// second. For example, -1500000 µs gives -2000 ms plus 500000000 ns.
		if( xNano < 0 ) {
			xNano = 1000000000 + xNano;
			time = (time/1000 - 1) * 1000;
		}

		int offset0 = s_TimeZone.getOffset(time);
		int offset1 = s_TimeZone.getOffset(time-ONE_DAY);
		int offset2 = s_TimeZone.getOffset(time+ONE_DAY);

		if (offset1==offset2)
			time -= offset0;
		else if (offset1 > offset2)
			time -= s_TimeZone.getOffset(time-offset0+ONE_HOUR);
		else
			time -= s_TimeZone.getOffset(time-offset0-ONE_HOUR);

		Timestamp timestmp =  new Timestamp(time);
		// setNanos replaces the whole fraction of the second. A zero xNano means time is already a
		// whole second.
		if( 0 != xNano ) timestmp.setNanos((int)xNano);

		return timestmp;
	}

	/**
	 * Converts a Long to an Integer, keeping null.
	 */
	public static Integer IntegerJavaFormat(Long lng){
		if (lng == null)
			return null;
		// Values outside the int range are truncated.
		return lng.intValue();
	}

	public static BigDecimal BigDecimalJavaFormat(Double d){
		if (d == null)
			return null;
		// new BigDecimal(double) keeps the exact binary value, so 0.1 does not become exactly 0.1.
		return new BigDecimal(d.doubleValue());
	}

	public static BigDecimal BigDecimalJavaFormat(Long lng){
		if (lng == null)
			return null;
		return new BigDecimal(lng.longValue());
	}

	public static ObjectHandle ObjectHandleJavaFormat(IRISObject o){
		if (o == null)
			return null;
		// Always wraps as RegisteredObject, whatever the server class is.
		return new RegisteredObject(o);
	}

    public static int getOrefNumber(String oref){
    	String[] splitOref = oref.split("@");

    	int orefNumber = 0;
    	try {
    		orefNumber = Integer.parseInt(splitOref[0]);
    	} catch (NumberFormatException e) {}

    	return orefNumber;
    }

}
