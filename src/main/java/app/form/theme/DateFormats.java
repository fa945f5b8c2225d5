package app.form.theme;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Singleton holding the formatters shared by the forms. All output is meant to be in UTC.
 */
public class DateFormats
{
	private static DateFormats instance;

	Locale locale = Locale.getDefault();

	/**
	 * The date styles come from the default locale when this object is built. Changing the locale
	 * field later does not affect them.
	 */
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM); // medium date
	
	private DateFormat dayFormat = new SimpleDateFormat("EEE"); // abbreviated day name Mon/Tue etc
	
	private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance( SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM ); // medium date, medium time
	/**
	 * Shows the date at medium length and the time at short length, so seconds are left out,
	 * unlike dateTimeFormat.
	 */
	private DateFormat dateTimeLongFormat = SimpleDateFormat.getDateTimeInstance( SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT ); // medium date, short time

	private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss"); // hour:minutes:seconds

	/**
	 * Controls the time & date formaters
	 */
	private DateFormats()
	{
		// use UTC for the default time zone and all formatters
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Field initializers run before this constructor body, so the formatters were built with
		// the earlier default zone. That is why each one is set to UTC explicitly.
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		dateTimeLongFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public static final DateFormats getInstance()
	{
		if( instance == null )
			instance = new DateFormats();

		return instance;
	}

	/**
	 * @return the locale
	 */
	public Locale getLocale()
	{
		return locale;
	}
	
	/**
	 * Formats time in millis to date time string
	 * @param timeInMillis time in millis since 1970
	 * @return String formated time
	 */
	public String formatDateTime( long timeInMillis )
	{
	  String retVal = "";
	  // check for special time
	  if( timeInMillis != 0xffffffffL * 1000 && timeInMillis != 0 )
	    retVal = dateTimeFormat.format(new Date(timeInMillis));
	  // return the nicely format time string :)!
	  return retVal;
	}

	public String formatDateTimeLong( long timeInMillis )
	{
	  String retVal = "";
	  // check for special time
	  if( timeInMillis != 0xffffffffL * 1000 && timeInMillis != 0 )
	    retVal = dateTimeLongFormat.format(new Date(timeInMillis));
	  // return the nicely format time string :)!
	  return retVal;
	}
	
	
	/**
	 * Formats time in millis to date string
	 * @param timeInMillis time in millis since 1970
	 * @return String formated time
	 */
	public String formatDate( long timeInMillis )
	{
    String retVal = "";
    // check for special time
    if( timeInMillis != 0xffffffffL * 1000 )
      retVal = dateFormat.format(new Date(timeInMillis));
    // return the nicely format time string :)!
    return retVal;
	}
	
	
	/**
	 * Formats time in millis to day string
	 * @param timeInMillis time in millis since 1970
	 * @return String formated time
	 */
	public String formatDay( long timeInMillis )
	{
    String retVal = "";
    // check for special time
    if( timeInMillis != 0xffffffffL * 1000 )
      retVal = dayFormat.format(new Date(timeInMillis));
    // return the nicely format time string :)!
    return retVal;
	}
	
	
	
	/**
	 * Formats time in millis to time string
	 * @param timeInMillis time in millis since 1970
	 * @return String formated time
	 */
	public String formatTime( long timeInMillis )
	{
    String retVal = "";
    // check for special time
    if( timeInMillis != 0xffffffffL * 1000 )
      retVal = timeFormat.format(new Date(timeInMillis));
    // return the nicely format time string :)!
    return retVal;
	}

	/**
	 * Returns the date format object
	 * @return the date format
	 */
	public DateFormat getDateFormat()
	{
		return dateFormat;
	}

	/**
	 * Returns the date & time format object
	 * @return the date & time format
	 */
	public DateFormat getDateTimeFormat()
	{
		return dateTimeFormat;
	}
	
  public DateFormat getDateTimeLongFormat()
  { 
    return dateTimeLongFormat;
  }
	
}  // end of DateFormats
