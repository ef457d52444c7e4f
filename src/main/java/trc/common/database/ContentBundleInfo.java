/*
 * Holds a content bundle's version as separate date and time fields, together with its size, a
 * validity flag and whether it sits on the SD card. Instances come from an empty constructor, from
 * explicit fields, as a copy of another instance, or from a version string in "MM/dd/yyyy
 * HH:mm:ss" form. When parsed from a string, the month uses Calendar's zero-based numbering.
 */
package trc.common.database;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import trc.common.debug.Debug;

public class ContentBundleInfo
	{
	public boolean validBundleExists;
	public int bundleVersionYear;
	/**
	 * Zero-based (0 is January) when set by the string constructor; the field constructor stores
	 * whatever value it is given.
	 */
	public int bundleVersionMonth;
	public int bundleVersionDay;
	public int bundleVersionHour;
	public int bundleVersionMinute;
	public int bundleVersionSecond;
	/**
	 * Zero when built from explicit fields, the value passed in when built from a string.
	 */
	public long bundleSize;
	public boolean bundleInstalledOnSDCard;
	
	public ContentBundleInfo()
		{
		
		}
	
	/**
	 * bundleSize is not a parameter here and starts at 0.
	 */
	public ContentBundleInfo(int bundleVersionYear, int bundleVersionMonth, int bundleVersionDay, int bundleVersionHour, int bundleVersionMinute, int bundleVersionSecond, boolean validBundleExists, boolean bundleInstalledOnSDCard)
		{
	    this.validBundleExists = validBundleExists;
	    this.bundleVersionYear = bundleVersionYear;
	    this.bundleVersionMonth = bundleVersionMonth;
	    this.bundleVersionDay = bundleVersionDay;
	    this.bundleVersionHour = bundleVersionHour;
	    this.bundleVersionMinute = bundleVersionMinute;
	    this.bundleVersionSecond = bundleVersionSecond;
	    this.bundleSize = 0;
	    this.bundleInstalledOnSDCard = bundleInstalledOnSDCard;
		}
	
	/**
	 * Copies every field of the given instance, size and storage location included.
	 */
	public ContentBundleInfo(ContentBundleInfo bundleInfo2Copy)
		{
		this.validBundleExists = bundleInfo2Copy.validBundleExists;
		this.bundleVersionMonth = bundleInfo2Copy.bundleVersionMonth;
		this.bundleVersionDay = bundleInfo2Copy.bundleVersionDay;
		this.bundleVersionYear = bundleInfo2Copy.bundleVersionYear;
		this.bundleVersionHour = bundleInfo2Copy.bundleVersionHour;
		this.bundleVersionMinute = bundleInfo2Copy.bundleVersionMinute;
		this.bundleVersionSecond = bundleInfo2Copy.bundleVersionSecond;
		this.bundleSize = bundleInfo2Copy.bundleSize;
		this.bundleInstalledOnSDCard = bundleInfo2Copy.bundleInstalledOnSDCard;
		}
	
	/**
	 * validBundleExists is set false whatever the parse result. For example, March parses to month
	 * 2, and an hour of 14 stays 14 because HOUR_OF_DAY is on the 24-hour clock.
	 */
	public ContentBundleInfo(String _bundleVersion, int newBundleSize)
		{
		this.validBundleExists = false;
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Date bundleVersionDate;
		
		GregorianCalendar gc;
		
		try
			{
			// SimpleDateFormat is lenient by default, so out-of-range parts such as month 13 roll
			// over rather than fail; a string that cannot be parsed falls back to the current
			// time.
			bundleVersionDate = sdf.parse(_bundleVersion);
			}
		catch (Exception e)
			{
			Debug.log("SYSTEM",
					"Invalid date string provided to the content bundle info constructor, I am going to make the bundle version now and download a new bundle.");
			Debug.log("SYSTEM", "Invalid date string is = " + _bundleVersion);
			bundleVersionDate = new Date(); // Sets to the current date and time
			}
		
		// Both the formatter and the calendar use the default time zone, so the extracted fields
		// match the string's own values.
		gc = new GregorianCalendar();
		gc.setTime(bundleVersionDate);
		
		this.bundleVersionMonth = gc.get(Calendar.MONTH); // 0 indexed January=0
		this.bundleVersionDay = gc.get(Calendar.DAY_OF_MONTH);
		this.bundleVersionYear = gc.get(Calendar.YEAR);
		this.bundleVersionHour = gc.get(Calendar.HOUR_OF_DAY);
		this.bundleVersionMinute = gc.get(Calendar.MINUTE);
		this.bundleVersionSecond = gc.get(Calendar.SECOND);
		
		this.bundleSize = newBundleSize;
		}

	}
