package trc.common.database;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

import trc.common.Publications;
import trc.common.debug.Debug;
import trc.common.debug.ErrorHandler;
import trc.common.network.ContentBundleDownloadRequestDelegate;
import trc.common.network.QuizResultsUploadAsyncTask;
import trc.common.network.QuizResultsUploadDelegate;
import trc.common.publication.QuizQuestion;
import trc.common.utility.AsyncTaskHelper;
import trc.common.utility.EmptyListener;
import trc.common.utility.StringTable;
import trc.common.utility.TRCGoogleAnalytics;

public class UserDB
{
	/**
	 * userData is a cache of the single userdata row. userDataIsDirty says whether it must be
	 * reread.
	 */
	private static boolean 		databaseInitialized = false;
	private static UserData		userData;
	private static boolean		userDataIsDirty = true;
	public  static UserDatabaseHelper dbHelper;
	
    public static class UserDatabaseHelper extends SQLiteOpenHelper
    {
        private static final String DATABASE_NAME	= "userdb";
        /**
         * Any change to this number goes through onUpgrade, which drops and recreates all tables.
         */
        private static final int	DATABASE_VERSION= 2;
        
        public UserDatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
	    @Override
	    public void onCreate(SQLiteDatabase db)
	    {
	    	try
	    	{
	    		/*
	    		 * The keys in the different columns in the table below are as follows:
	    		 * A PRIMARY KEY alone in a column example: "content_id integer Primary Key"
	    		 * A PRIMARY KEY with Auto Increment: "content_id integer Primary Key Autoincrement"
	    		 * 
	    		 * The primary key stores an integer value that is a unique ID for this row in the
	    		 * table. When you auto increment the table, a new ID will start at 1 and increment with
	    		 * each additional item entry.
	    		 * 
	    		 * Primary Key of type Text: "content_id text Primary Key"
	    		 */
	        	
	        	db.execSQL("CREATE TABLE accountexpirywarning (pid integer  NOT NULL  PRIMARY KEY AUTOINCREMENT,"
	        			+ "uid Text  NOT NULL,expiration_month integer  NOT NULL,expiration_day integer  NOT NULL,"
	        			+ "expiration_year integer  NOT NULL)");
	        	
	        	// get_content_bundle_info reads this table by position after SELECT *: 1 month, 2
	        	// day, 3 year, 4 hour, 5 minute, 6 second, 7 bundle_exists, 8 bundle_on_sdcard.
	        	// New columns must go after these.
	        	db.execSQL("CREATE TABLE bundle (primary_key integer  NOT NULL  PRIMARY KEY AUTOINCREMENT,"
	    				+ "month integer  NOT NULL,day integer  NOT NULL,"
	    				+ "year integer  NOT NULL,hour integer  NOT NULL,"
	    				+ "minute integer  NOT NULL,second integer  NOT NULL,"
	    				+ "bundle_exists Integer  NOT NULL, bundle_on_sdcard Integer  NOT NULL)");
	        	
	        	// The seeded row is the only one in the table. set_content_bundle_info updates
	        	// without a WHERE clause, and get_content_bundle_info reads the first row, so both
	        	// rely on exactly one row.
	        	db.execSQL("INSERT INTO bundle (month,day,year,"
				+ "hour,minute,second,bundle_exists,bundle_on_sdcard) VALUES (0,0,0,"
				+ "0,0,0,0,0)");
	        	
	    		db.execSQL("CREATE TABLE lastloaddate (pid integer  NOT NULL  PRIMARY KEY AUTOINCREMENT,day integer  NOT NULL DEFAULT 0,month integer  NOT NULL  DEFAULT 0,"
	    				+ "year integer  NOT NULL  DEFAULT 0,hour integer  NOT NULL  DEFAULT 0,"
	    				+ "minute integer  NOT NULL  DEFAULT 0,second integer  NOT NULL  DEFAULT 0,"
	    				+ "hacked integer  NOT NULL  DEFAULT 0)");
	    		
	    		/*
	    		 * Initialize empty row.
	    		 */
	    		db.execSQL("INSERT INTO lastloaddate (day,month,year,"
	    				+ "hour,minute,second,hacked) VALUES (0,0,0,"
	    				+ "0,0,0,0)");
	    		
	    		/*
	    		 * Quiz results implementation begins.
	    		 */
	    		db.execSQL("CREATE TABLE QuizResults (NewsLetterID integer  NOT NULL,QuizID integer  NOT NULL,QuestionNo integer  NOT NULL,Answer Text  NOT NULL,Correct Integer  NOT NULL,MemberUID Text  NOT NULL,UploadedSuccessfully integer  NOT NULL)");
	    		
	    		/*
	    		 * Used in restoring the view stack upon termination of the application
	    		 */
	    		db.execSQL("CREATE TABLE saved_screen_stack (serial integer  NOT NULL  PRIMARY KEY AUTOINCREMENT,xml Text  NOT NULL)");
	    		
				// info_text is not created here. initialize_user_database adds it with ALTER
				// TABLE, and get_user_data selects it by name.
				db.execSQL("CREATE TABLE userdata (uid Text  NOT NULL  PRIMARY KEY,expiration_month integer  NOT NULL,expiration_day integer  NOT NULL,expiration_year integer  NOT NULL,email Text  NOT NULL,password Text  NOT NULL,"
							+ "nmberenabled integer NOT NULL, NABP Text, DOB Text)");
				
	    	}
	    	catch (Exception e)
	    	{
	    		// onUpgrade also calls this method, so a failure there can be reported under
	    		// either code, 33 or 34.
	    		ErrorHandler.fatalError(33, "Unable to write or initialize application data on the filesystem.  Please free storage space on your device, and try again.");
	    	}
	    }
	    
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	    {
	    	// Every table is dropped, so raising DATABASE_VERSION loses the login, the quiz
	    	// results and the saved screen stack.
	    	Debug.log("USERDB", "UserDatabaseHelper.onUpgrade called, dropping all tables and recreating them.");
	    	try
	    	{
	    		db.execSQL("DROP TABLE IF EXISTS accountexpirywarning");
	    		db.execSQL("DROP TABLE IF EXISTS bundle");
	    		db.execSQL("DROP TABLE IF EXISTS lastloaddate");
	    		db.execSQL("DROP TABLE IF EXISTS QuizResults");
	    		db.execSQL("DROP TABLE IF EXISTS saved_screen_stack");
	    		db.execSQL("DROP TABLE IF EXISTS userdata");
	    		onCreate(db);
	    	}
	    	catch (Exception e)
	    	{
	    		ErrorHandler.fatalError(34, "Unable to write or initialize application data on the filesystem.  Please free storage space on your device, and try again.");    		
	    	}
	    }
	    
	    public void execWriteSQL(String query)
	    {
	    	Debug.log("DB", "execWriteSQL called with [" + query + "]");
	    	try
	    	{
	    		this.getWritableDatabase().execSQL(query);
	    		// The helper is closed after every write. A SQLiteDatabase obtained earlier must
	    		// not be used after any call that closes the helper.
	    		this.close();
	    	}
	    	catch (Exception e)
	    	{
	    		Debug.log("DB", "Exception during execWriteSQL: " + e.getLocalizedMessage());
	        	ErrorHandler.fatalError(35, StringTable.stringForKey("FatalUnableToWriteFileMsg"));
	    	}
	    }
    }
    
	static public void initialize_user_database(Context context)
	{
		userData = new UserData();
		userData.authenticated = false;
		userDataIsDirty = true;
		dbHelper = new UserDatabaseHelper(context);
		// The flag is set before the columns and tables below are checked, so it reports only that
		// the helper exists.
		databaseInitialized = true;
		
		// Some publications have an adverse event database data.
		if ( ( Publications.currentPublicationType() == Publications.PublicationType.ND ) ||
			( Publications.currentPublicationType() == Publications.PublicationType.NDC ) )
		{
			// save_adverse_event_xml inserts into this table, so it depends on the publication
			// being ND or NDC.
			dbHelper.execWriteSQL("CREATE TABLE IF NOT EXISTS AdverseEventInfo(info TEXT)");
		}
		
		try
		{
			// Check if the user data table has the info_text, NABP and DOB columns.  If a column
			// is missing, add it to the end of the table.
			
			boolean hasInfoTextColumn = false;
			boolean hasNABPColumn = false;
			boolean hasDOBColumn = false;
			Cursor cursor = null;
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			String query = "PRAGMA table_info(userdata)";
			
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			
			// A column definition on the cursor is: cid, name, type, notnull col number, default value, is primary key.
			// We will use the column name column to see if the columns exist.
			
			while (false == cursor.isAfterLast())
			{
				String columnName = cursor.getString(1);
				
				if (columnName.equals("info_text") == true)
					{ hasInfoTextColumn = true; }
				if (columnName.equals("NABP") == true)
					{ hasNABPColumn = true; }				
				if (columnName.equals("DOB") == true)
					{ hasDOBColumn = true; }				

				cursor.moveToNext();
			}
			cursor.close();
			
			// ALTER TABLE ADD COLUMN appends at the end of the table. get_user_data selects by
			// name, so column position does not matter there.
			if (hasNABPColumn == false)
			{
				Debug.log("DB", "NABP column not found in the user data table in user db.  Adding it now.");
				database.execSQL("ALTER TABLE userdata ADD COLUMN NABP text");
			}
			
			if (hasDOBColumn == false)
			{
				database.execSQL("ALTER TABLE userdata ADD COLUMN DOB text");
			}
			
			if (hasInfoTextColumn == false)
			{
				database.execSQL("ALTER TABLE userdata ADD COLUMN info_text text");
			}

			dbHelper.close();
		}
		catch (Exception e)
		{
        	ErrorHandler.fatalError(444, StringTable.stringForKey("FatalUnableToWriteFileMsg"));
		}
		
		// The value column defaults to -1, the same "no value" sentinel that
		// save_google_analytics_item checks for.
		dbHelper.execWriteSQL("CREATE TABLE IF NOT EXISTS Analytics(id INTEGER PRIMARY KEY AUTOINCREMENT, pageView TEXT DEFAULT NULL, category TEXT DEFAULT NULL, action TEXT DEFAULT NULL, label TEXT DEFAULT NULL, value INTEGER DEFAULT -1)");
		
		// Start the analytics service now.
		TRCGoogleAnalytics.initialize("UA-1428672-10", context);
	}
	
	static public boolean is_user_database_initialized()
	{
		return databaseInitialized;
	}
	
	static public UserData get_user_data()
	{
		// The row is reread only when set_user_data or initialize_user_database has marked the
		// cache dirty. If the read throws, the flag stays true and the next call tries again.
		if (userDataIsDirty == true)
		{
			userData = new UserData();

			try
			{
				SQLiteDatabase database = dbHelper.getWritableDatabase();
				String table = "userdata";
				String query = "SELECT uid, expiration_month, expiration_day, expiration_year, email, password, nmberenabled, NABP, DOB, info_text FROM " + table;
				Cursor cursor = database.rawQuery(query, null);
				
				int number = cursor.getCount();
				
				// With no row, the fresh UserData is returned and authenticated is never set to
				// true, which callers treat as logged out.
				if (number > 0)
				{
					cursor.moveToFirst();
					userData.uid = cursor.getString(0);
					userData.expirationMonth = cursor.getInt(1);
					userData.expirationDay = cursor.getInt(2);
					userData.expirationYear = cursor.getInt(3);
					userData.emailAddress = cursor.getString(4);
					userData.password = cursor.getString(5);
					userData.authenticated = true;
					
					if (cursor.getInt(6) == 1)
						{ userData.nmberEnabled = true; }
					else
						{ userData.nmberEnabled = false; }
					
					if (cursor.isNull(7) == true)
						{ userData.NABP = null; }
					else
						{ userData.NABP = cursor.getString(7); }
					
					if (cursor.isNull(8) == true)
						{ userData.DOB = null; }
					else
						{ userData.DOB = cursor.getString(8); }
					
					userData.infoText = cursor.getString(9);
				}
				
				userDataIsDirty = false;
				cursor.close();
				dbHelper.close();
			}
			catch (Exception e)
			{
	        	ErrorHandler.fatalError(30, StringTable.stringForKey("FatalUnableToReadFileMsg"));
			}
			
			if ( (userData.infoText != null) && (userData.infoText.length() > 0) )
			{
				try
				{
					// info_text holds subscription periods separated by "|", each written as
					// "start,end" in MM/dd/yyyy form, for example "01/15/2020,01/14/2021|...".
					// Start dates are the keys, so a repeated start date keeps only the last end
					// date.
					String[] subscriptionPeriods = userData.infoText.split("\\|");
					
					for (int i = 0; i < subscriptionPeriods.length; i++)
					{
						String[] dates = subscriptionPeriods[i].split(",");
						SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
						Date startDate = dateFormatter.parse(dates[0]);
						Date endDate = dateFormatter.parse(dates[1]);
						
						if (null == userData.subscriptionRanges)
							{ userData.subscriptionRanges = new Hashtable<Date, Date>(); }
						
						userData.subscriptionRanges.put(startDate, endDate);
					}
				}
				catch (Exception e) {}
			}
		}
		
		return userData;
	}
	
	static public void set_user_data(UserData data)
	{
		// The cache is marked dirty before writing, so the next read goes to the table even if
		// this write fails.
		userDataIsDirty = true;
		
		try
		{
			int nmberEnabledInt;
			// The flag is stored as 1 or 0. get_user_data treats only 1 as enabled.
			String sql;
			
			if (data.nmberEnabled == true)
				{ nmberEnabledInt = 1; }
			else
				{ nmberEnabledInt = 0; }
			
			// Single quotes are doubled so the values can't break out of their SQL string literals.
			sql = "INSERT INTO userdata (uid, expiration_month, expiration_day, expiration_year, email, password, nmberenabled, info_text, NABP, DOB) VALUES ('" + escape_sql(data.uid) + "', " + data.expirationMonth + ", "
																	+ data.expirationDay + ", " + data.expirationYear + ", '"
																	+ escape_sql(data.emailAddress) + "', '" + escape_sql(data.password) + "', " + nmberEnabledInt
																	+ ( data.infoText == null ? ",''" : ",'" + data.infoText.replace("'", "''") + "'")
																	+ ( data.NABP == null ? ",NULL" : ",'" + data.NABP.replace("'", "''") + "'")
																	+ ( data.DOB == null ? ",NULL" : (",'" + data.DOB.replace("'", "''") + "'") )
																	+ ")";
			
			Debug.log("USERDB", "Set user data for user = " + data.emailAddress);
			
			SQLiteDatabase database = dbHelper.getWritableDatabase();    
			// The table is emptied before the insert, so it never holds more than one user.
			// get_user_data reads only the first row.
			database.execSQL("DELETE FROM userdata");
			database.execSQL(sql);
			dbHelper.close();
		}
		catch (Exception e)
		{
        	ErrorHandler.fatalError(31, StringTable.stringForKey("FatalUnableToWriteFileMsg"));
		}
	}
	
	/**
	 * Doubles single quotes for use inside an SQL string literal; null stays "null" as before.
	 */
	static private String escape_sql(String value)
	{
		// Callers wrap the result in quotes, so a null value ends up as the text null, not as SQL
		// NULL.
		return value == null ? "null" : value.replace("'", "''");
	}
	
	/**
	 * Executes a write statement with bound arguments, handling errors as execWriteSQL does.
	 */
	static private void exec_write_sql(String query, Object[] args)
	{
		Debug.log("DB", "execWriteSQL called with [" + query + "]");
		try
		{
			dbHelper.getWritableDatabase().execSQL(query, args);
			dbHelper.close();
		}
		catch (Exception e)
		{
			Debug.log("DB", "Exception during execWriteSQL: " + e.getLocalizedMessage());
			ErrorHandler.fatalError(35, StringTable.stringForKey("FatalUnableToWriteFileMsg"));
		}
	}
	
	/**
	 * Checks whether the current user's account has expired based on the expiration date
	 * stored in the user database.  If the user is not currently authenticated, this function
	 * will return false.
	 * 
	 * @return True if the user's account is currently expired, false otherwise.
	 */
	static public boolean current_user_account_expired()
	{
		UserData data = get_user_data();
		
		if (true == data.authenticated)
		{
			GregorianCalendar now = new GregorianCalendar();
			// The day is passed plus one, so the account stays valid through the whole expiration
			// day and counts as expired only from midnight after it. The month goes straight to
			// GregorianCalendar, which counts months from 0. A lenient calendar rolls day 31 + 1 =
			// 32 over to day 1 of the next month.
			GregorianCalendar expiry = new GregorianCalendar(data.expirationYear, data.expirationMonth, data.expirationDay + 1);

			return now.after(expiry);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Logs out the currently authenticated user by deleting their data from the database.
	 */
	static public void log_out()
	{
		// Only the cached object is changed here, and the dirty flag is cleared so get_user_data
		// returns this cached object without rereading. Its other fields keep the old user's
		// values, but authenticated is false. This needs initialize_user_database to have run,
		// since userData is created there.
		userDataIsDirty = false;
		userData.authenticated = false;
		dbHelper.execWriteSQL("DELETE FROM userdata");
		
		// Also clear the last view on the view stack, if it exists.
		clear_preserved_screen_stack_XML();
		
		Debug.log("USERDB", "Logged currently authenticated user out by deleting all records from userdata.");
		
		TRCGoogleAnalytics.trackUserLogOut();
	}

	static public ContentBundleInfo get_content_bundle_info()
	{
		try
		{
			String stmt;
			int month;
			int day;
			int year;
			int hour;
			int minute;
			int second;
			boolean bundleExists;
			boolean bundleOnSDCard;
			Cursor cursor = null;

			SQLiteDatabase database = dbHelper.getReadableDatabase();

			stmt = "SELECT * FROM bundle";
			cursor = database.rawQuery(stmt, null);
			cursor.moveToFirst();

			// Column 0 is the primary key.
			month = cursor.getInt(1);
			day = cursor.getInt(2);
			year = cursor.getInt(3);
			hour = cursor.getInt(4);
			minute = cursor.getInt(5);
			second = cursor.getInt(6);

			// Only 1 counts as true. Any other stored value reads as false.
			if (cursor.getInt(7) == 1)
				{ bundleExists = true; }
			else
				{ bundleExists = false; }			

			if (cursor.getInt(8) == 1)
				{ bundleOnSDCard = true; }
			else
				{ bundleOnSDCard = false; }

			cursor.close();
			dbHelper.close();

			// The constructor takes year first, unlike the column order.
			return new ContentBundleInfo(year, month, day, hour, minute, second, bundleExists, bundleOnSDCard);
		}
		catch (Exception e)
		{
        	ErrorHandler.fatalError(26, StringTable.stringForKey("FatalUnableToReadFileMsg"));
		}
		
		// This is reached only when reading the row failed.
		return null;
	}
	
	static public void set_content_bundle_info( ContentBundleInfo bundleInfo )
	{
		int bundleExistsInt;
		int bundleOnSDCardInt;

		if (bundleInfo.validBundleExists == true)
			{ bundleExistsInt = 1; }
		else
			{ bundleExistsInt = 0; }

		if (bundleInfo.bundleInstalledOnSDCard == true)
			{ bundleOnSDCardInt = 1; }
		else
			{ bundleOnSDCardInt = 0; }

		String stmt = "UPDATE bundle SET month=" + bundleInfo.bundleVersionMonth + ",day=" + bundleInfo.bundleVersionDay
			+ ",year=" + bundleInfo.bundleVersionYear + ",hour=" + bundleInfo.bundleVersionHour
			+ ",minute=" + bundleInfo.bundleVersionMinute + ",second=" + bundleInfo.bundleVersionSecond
			+ ",bundle_exists=" + bundleExistsInt + ",bundle_on_sdcard=" + bundleOnSDCardInt;

		// execWriteSQL closes the helper after the update.
		dbHelper.execWriteSQL(stmt);
	}
	
	static public void invalidate_content_bundle()
	{
		// Only the flag is cleared. The stored version date stays, but is_newer_content_bundle
		// ignores it while the flag is 0.
		dbHelper.execWriteSQL("UPDATE bundle SET bundle_exists=0");
	}
	
	static public boolean is_newer_content_bundle( ContentBundleInfo bundleInfo )
	{
		// Assume there is a valid bundle, we will determine whether this bundle info is newer than that.
		ContentBundleInfo installedBundleInfo = get_content_bundle_info();

		// If there isn't a valid bundle, the bundle is definitely newer.
		if (installedBundleInfo.validBundleExists == false)
			{ return true; }
		else
		{
			// The comparison is to the second. An equal date counts as not newer.
			GregorianCalendar newBundleDate = new GregorianCalendar(bundleInfo.bundleVersionYear, bundleInfo.bundleVersionMonth, bundleInfo.bundleVersionDay, bundleInfo.bundleVersionHour, bundleInfo.bundleVersionMinute, bundleInfo.bundleVersionSecond);
			GregorianCalendar installedBundleDate = new GregorianCalendar(installedBundleInfo.bundleVersionYear, installedBundleInfo.bundleVersionMonth, installedBundleInfo.bundleVersionDay, installedBundleInfo.bundleVersionHour, installedBundleInfo.bundleVersionMinute, installedBundleInfo.bundleVersionSecond);

			if (newBundleDate.after(installedBundleDate) == true)
				{ return true; }
			else
				{ return false; }
		}
	}
	/**
	 * Checks whether the user might be attempting to hack the TRC app to extend their
	 * subscription.  This performs the basic check of making sure that they didn't
	 * change the date on the device to be a different date than it was when they
	 * logged in, or ran the app last (whichever is later).  The result is recorded in
	 * the hacked column of the lastloaddate table.
	 */
	static public void perform_date_hacking_test()
	{
		try
		{
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			String table = "lastloaddate";
			String query = "SELECT * FROM " + table;
			Cursor cursor = database.rawQuery(query, null);
			
			// There is only one row in the user table.
			cursor.moveToFirst();
			// Columns are read by position after SELECT *. This table stores day before month (1 =
			// day, 2 = month, 3 = year), which is the reverse of the bundle table.
			int lastDay = cursor.getInt(1);
			int lastMonth = cursor.getInt(2);
			int lastYear = cursor.getInt(3);
			int lastHour = cursor.getInt(4);
			int lastMinute = cursor.getInt(5);
			int lastSecond = cursor.getInt(6);
			cursor.close();
			int hackingDetected = 0;
			int updateJustDate = 0;
			
			GregorianCalendar nowCal = new GregorianCalendar();
	
			// The stored day, month and year are all zero until the first launch.
			if ( (lastDay != 0) && (lastMonth != 0) && (lastYear !=0) )
			{
				// Using (year, month, day, hour, minute, second) constructor.  If the saved
				// last date is more than 24 hours after now, assume the user is hacking.
				GregorianCalendar prevLoadCal = new GregorianCalendar(lastYear, lastMonth, lastDay, lastHour, lastMinute, lastSecond);
				// Moving the stored time back 24 hours gives a day of tolerance. If the stored
				// time is 10:00 and the device now reads 09:00 on the same day, nothing is
				// flagged. Only a clock more than 24 hours behind the stored time is flagged.
				prevLoadCal.add(Calendar.HOUR, -24);
				
				// If the last access date less 24 hours is later than the current date/time, hacking has occurred.
				if (prevLoadCal.after(nowCal) == true)
				{
					Debug.log("USERDB", "Detected date/time hacking, the database date is 24 hours or more ahead of the current date and time.");
					hackingDetected = 1;
					// On detection the stored date is left unchanged, so the later time stays in
					// the table. The test keeps failing on every launch until the device clock
					// comes back within 24 hours of it.
					updateJustDate = 0;
				}
				else
				{
					updateJustDate = 1;
				}
				
			}
			else
			{
				// There was no last access date, means this must be the first time the app has been launched.
				Debug.log("USERDB", "This is the first time the app has been launched.");
				updateJustDate = 1;
			}
			
			if (updateJustDate == 1)
			{
				lastDay = nowCal.get(Calendar.DAY_OF_MONTH);
				lastMonth = nowCal.get(Calendar.MONTH);
				lastYear = nowCal.get(Calendar.YEAR);				
				lastHour = nowCal.get(Calendar.HOUR_OF_DAY);
				lastMinute = nowCal.get(Calendar.MINUTE);
				lastSecond = nowCal.get(Calendar.SECOND);
			}
			
			query = "UPDATE lastloaddate SET day=" + lastDay + ",month=" + lastMonth + ",year=" + lastYear +
					",hour=" + lastHour + ",minute=" + lastMinute + ",second=" + lastSecond +
					",hacked=" + (hackingDetected != 0 ? 1 : 0);
			
			database.execSQL(query);
			dbHelper.close();
		}
		catch (Exception e)
		{
        	ErrorHandler.fatalError(24, "Unable to write or initialize application data on the filesystem.  Please free storage space on your device, and try again.");
		}
	}
	
	static public boolean check_date_hacking()
	{
		int hacked = 0;
		
		// Always update the date when testing for date hacking.
		perform_date_hacking_test();
		
		try
		{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String table = "lastloaddate";
			String query = "SELECT hacked FROM " + table;
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			hacked = cursor.getInt(0);
			cursor.close();
			dbHelper.close();
		}
		catch (Exception e)
		{
        	ErrorHandler.fatalError(25, StringTable.stringForKey("FatalUnableToReadFileMsg"));
		}
		
		// Only the value 1 written by perform_date_hacking_test counts as detected.
		if (hacked == 1)
			{ return true; }
		else
			{ return false; }
	}
	
	static public void check_and_warn_for_account_expiration(Context context, UserData user)
	{
		// This throws NumberFormatException if the string table value is not an integer.
		int noticePeriodInDays = Integer.valueOf(StringTable.stringForKey("ImminentAccountExpiryDays"));
		
		// There will be no warnings if the notice period is set to zero.
		if (noticePeriodInDays == 0)
			{ return; }
		
		// Notice period has been activated, check whether we need to warn the user.
		GregorianCalendar nowCal = new GregorianCalendar();
		// This uses the stored expiration day without the extra day that
		// current_user_account_expired adds. With a notice period of 14, warnings start 14 days
		// before the expiration day.
		GregorianCalendar expiryCal = new GregorianCalendar(user.expirationYear, user.expirationMonth, user.expirationDay);
		
		// Make it so the expiry calendar object is a notice period old, if now is after that, the user
		// should be warned.
		expiryCal.add(GregorianCalendar.DAY_OF_MONTH, -noticePeriodInDays);
		Debug.log("USERDB", "Warning check, expiry date - notice period = " + expiryCal.get(Calendar.MONTH) + "/" +
					expiryCal.get(Calendar.DAY_OF_MONTH) + "/" + 
					expiryCal.get(Calendar.YEAR) +
					", and now = " + nowCal.get(Calendar.MONTH) + "/" +
					nowCal.get(Calendar.DAY_OF_MONTH) + "/" + 
					nowCal.get(Calendar.YEAR));
		
		if (nowCal.after(expiryCal) == true)
		{
			// Alert the user that their account will expire in whatever the notice period is,
			// and record a database entry dictating that this warning has been made, so there
			// won't be more than one warning for the current expiry date.
			boolean alreadyWarned = false;
			int testMonth;
			int testDay;
			int testYear;
			Cursor cursor = null;
			
			Debug.log("USERDB", "User's account will expire within notice period, checking whether they have been warned.");
			
			try
			{
				SQLiteDatabase database = dbHelper.getReadableDatabase();
				String table = "accountexpirywarning";
				String query = "SELECT * FROM " + table + " WHERE uid=?";
				// The uid is bound as an argument rather than written into the statement.
				cursor = database.rawQuery(query, new String[] { String.valueOf(user.uid) });
				cursor.moveToFirst();
				
				// The count check keeps an empty cursor out of the loop.
				while (cursor.getCount() > 0 && !cursor.isAfterLast())
				{
					// Check whether there is an entry for this user that was recorded for their current expiry date.
					testMonth = cursor.getInt(2);
					testDay = cursor.getInt(3);
					testYear = cursor.getInt(4);
					
					if ( (user.expirationDay == testDay) && (user.expirationMonth == testMonth) && (user.expirationYear == testYear) )
					{
						Debug.log("USERDB", "   - They have already been warned.");
						alreadyWarned = true;
					}
					
					cursor.moveToNext();
				}
				
				cursor.close();
				dbHelper.close();
			}
			catch (Exception e)
			{
	        	ErrorHandler.fatalError(23, StringTable.stringForKey("FatalUnableToReadFileMsg"));
			}
			
			if (alreadyWarned == false)
			{
				// The user has not already been warned, warn them now.
				Debug.log("USERDB", "   - They have not been warned, warning them now and recording an entry in the warning table.");
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				EmptyListener listener = new EmptyListener();
				builder.setTitle(StringTable.stringForKey("ImminentAccountExpiryTitle")).setMessage(StringTable.stringForKey("ImminentAccountExpiryMsg")).setPositiveButton("Ok", listener);
				AlertDialog alert = builder.create();
				alert.show();
				
				// Now record an entry in the database so that this user will not be warned again for this
				// same prospective expiry.
				String query = "INSERT INTO accountexpirywarning (uid, expiration_month, expiration_day, expiration_year) VALUES (?," + user.expirationMonth + "," + user.expirationDay + "," + user.expirationYear + ")";
				exec_write_sql(query, new Object[] { user.uid });
			}
			else
			{
				Debug.log("USERDB", "   - They have already been warned.");
			}
		}
	}
	
	/**
	 * Saves the currently selected answer for a given quiz question, for a given user.
	 * If a record does not already exist for the quiz question and the user, then it
	 * will be created.
	 * 
	 * @param question A QuizQuestion object that references the quiz question that the user answered.
	 * @param uid The uid of the user who answered the question.
	 * @param answerChar The letter of the answer, 'a', 'b', 'c', 'd', regardless of character case.
	 */
	static public void save_quiz_choice_for_user(QuizQuestion question, String uid, char answerChar)
	{
		boolean userChoseCorrectAnswer;
		String sql;
		
		Debug.log("DB", "Saving quiz choice for user for quiz " + question.quizID + " for user " + uid + ", their choice was " + answerChar); ;
		
		if (question.allowAnyCorrect == true)
		{
			Debug.log("DB", "- Allow any correct was true.");
			userChoseCorrectAnswer = true;
		}
		else
		{
			// Matching ignores case but covers only a to d. Any other letter is never counted as
			// correct unless allowAnyCorrect is set.
			if ( (((answerChar == 'A') || (answerChar == 'a')) && ((question.correctAnswer == 'a') || (question.correctAnswer == 'A'))) ||
				 (((answerChar == 'B') || (answerChar == 'b')) && ((question.correctAnswer == 'b') || (question.correctAnswer == 'B'))) ||
				 (((answerChar == 'C') || (answerChar == 'c')) && ((question.correctAnswer == 'c') || (question.correctAnswer == 'C'))) ||
				 (((answerChar == 'D') || (answerChar == 'd')) && ((question.correctAnswer == 'd') || (question.correctAnswer == 'D'))) )
				{ userChoseCorrectAnswer = true; }
			else
				{ userChoseCorrectAnswer = false; }
		}

		if (userChoseCorrectAnswer == true)
			{ Debug.log("DB", "- User chose correct answer."); }
		
		Debug.log("DB", "- Checking whether first choice for user.");
		
		// -1 means no row exists for this question and member, so a row is inserted. Any other
		// value means a row exists and is updated.
		if (-1 == get_quiz_choice_for_user(question, uid))
		{
			Debug.log("DB", "- First choice user has made for this quiz.");
			
			// First choice.
			sql = "INSERT INTO QuizResults " + "(NewsLetterID, QuizID, QuestionNo, Answer, Correct, MemberUID, UploadedSuccessfully) " +
					"VALUES (" + question.newsLetterID + "," + question.quizID + "," + question.questionNo + ",?," + (userChoseCorrectAnswer?1:0) + ",?,0)";
			// The answer is stored as given, with its case kept. get_quiz_choice_for_user compares
			// it ignoring case.
			exec_write_sql(sql, new Object[] { String.valueOf(answerChar), String.valueOf(uid) });
		}
		else
		{
			Debug.log("DB", "- Not first choice, updating their existing choice.");
			
			// There is already a choice, update it to reflect their current selection.
			sql = "UPDATE QuizResults SET Answer=?,Correct=" + (userChoseCorrectAnswer?1:0) + ",UploadedSuccessfully=0 WHERE NewsLetterID=" +
					question.newsLetterID + " AND QuizID=" + question.quizID + " AND QuestionNo=" + question.questionNo + " AND MemberUID=?";
			exec_write_sql(sql, new Object[] { String.valueOf(answerChar), String.valueOf(uid) });
		}
	}
	
	/**
	 * Checks in the database for the choice that the selected user has made for the given
	 * quiz question record.
	 * 
	 * @param question A QuizQuestion object that encapsulates the question record from the database.
	 * @param uid The uid of the user.
	 * @return An int representing the choice that the user made, 0 = a, 1 = b, etc.  Returns -1 if the user has made no choice.
	 */
	static public int get_quiz_choice_for_user(QuizQuestion question, String uid)
	{
		int returnVal = -1;

		Debug.log("DB", "get_quiz_choice_for_user() with quiz number " + question.quizID + ", question number " + question.questionNo + " for user with uid " + uid);

		String sql = "SELECT Answer FROM QuizResults WHERE NewsletterID=" + question.newsLetterID + " AND QuizID=" + question.quizID +
						" AND QuestionNo=" + question.questionNo + " AND MemberUID=?";
		
		try
		{
			Cursor cursor = null;
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery(sql, new String[] { String.valueOf(uid) });
			
			// There should be only one row, if any.
			if (cursor.moveToFirst() == false)
				{ returnVal = -1; }
			else
			{
				String answerText = cursor.getString(0);

				if (answerText.equalsIgnoreCase("a") == true)
					{ returnVal = 0; }
				else if (answerText.equalsIgnoreCase("b") == true)
					{ returnVal = 1; }
				else if (answerText.equalsIgnoreCase("c") == true)
					{ returnVal = 2; }
				else if (answerText.equalsIgnoreCase("d") == true)
					{ returnVal = 3; }		
			}
			
			cursor.close();
			dbHelper.close();
		}
		catch (Exception e)
		{
			Debug.log("DB", "- Exeception getting quiz choice for user: " + e.getLocalizedMessage());
        	ErrorHandler.fatalError(29, StringTable.stringForKey("FatalUnableToReadFileMsg"));			
		}
		
		Debug.log("DB", "- Success, returning " + returnVal + " for answer.");
		
		return returnVal;
	}
	
	/**
	 * NOTE: This does not upload the results right away.  This sets a flag in the db so that in the next and subsequent attempts to
	 * keep uploading the quiz results that the user still wants to submit quiz results.  It is assumed further that the user will
	 * eventually start the quiz submission process, at which point this is the only function required.
	 * 
	 * @param quizID The ID of the quiz in the quiz bundle.
	 * @param uid The uid of the user who has elected to submit their quiz results.
	 */
	static public void user_wants_to_submit_quiz_results(int quizID, String uid)
	{
		Debug.log("DB", "user_wants_to_submit_quiz_results() with quiz ID = " + quizID + " for user with uid " + uid);

		// Records from the result table have three different states: 0,1,2 defined as follows:
		//
		//    0 UploadedSuccessfully = No submission has been tried.
		//    1 UploadedSuccessfully = User wants to submit this result.
		//    2 UploadedSuccessfully = Server has acknowledged that result has been received.
		
		String sql = "UPDATE QuizResults SET UploadedSuccessfully=1 WHERE QuizID=" + quizID + " AND MemberUID=?";
		
		exec_write_sql(sql, new Object[] { String.valueOf(uid) });
	}
	
	/**
	 * Changes the UploadedSuccessfully column of the all of the results for a given quiz to 2, which means
	 * that the server has acknowledged these results are received.
	 * 
	 * @param quizID The quiz ID of the quiz.
	 * @param uid The uid of the user who uploaded the results.
	 */
	static public void successfully_uploaded_quiz_results(int quizID, String uid)
	{
		Debug.log("DB", "successfully_uploaded_quiz_results() for quiz " + quizID + " for user with uid " + uid);
		// See the comment in the function above for an outline of the values of these flags.
		String sql = "UPDATE QuizResults SET UploadedSuccessfully=2 WHERE QuizID=" + quizID + " AND MemberUID=?";
		exec_write_sql(sql, new Object[] { String.valueOf(uid) });
	}
	
	/**
	 * Retrieves the number of correct questions that a user answered for a given quiz.
	 * 
	 * @param uid The uid of the user.
	 * @param quizID The ID of the quiz that the results are requested for.
	 * @return An int representing the number of correctly answered questions, or zero if there are no results.
	 */
	static public int num_correct_questions_for_quiz(String uid, int quizID)
	{
		Debug.log("DB", "num_correct_questions_for_quiz() for uid = " + uid + " for quiz " + quizID);
		
		int count = 0;
		// count() always returns exactly one row, with 0 when nothing matches.
		String sql = "SELECT count() FROM QuizResults WHERE MemberUID=? AND QuizID=" + quizID + " AND Correct=1";
		
		try
		{
			Cursor cursor = null;
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery(sql, new String[] { String.valueOf(uid) });
			
			// There should be only one row, if any, assuming that we've been given the function sql correctly.
			if (cursor.moveToFirst() == false)
				{ count = 0; }
			else
				{ count = cursor.getInt(0); }
			
			cursor.close();
			dbHelper.close();
		}
		catch (Exception e)
		{
			Debug.log("DB", "- Exception querying correct answer count: " + e.getLocalizedMessage());
			ErrorHandler.fatalError(21, StringTable.stringForKey("FatalUnableToReadFileMsg"));
		}
		
		Debug.log("DB", "- Returning " + count + " for number of correct answers.");
		
		return count;
	}
	
	/**
	 * Retrieves a boolean that determines whether the given user answered a specific question
	 * correctly or not.
	 * 
	 * @param uid The uid of the user to check answers for.
	 * @param quizID The ID of the quiz to check answers for.
	 * @param questionNumber The question number for the question that we want to get results for.
	 * @param newsLetterID The newsletter ID of the quiz that we want to get results for.
	 * @return A boolean indicating that the given answer was correct (true) or incorrect (false).
	 */
	static public boolean answered_quiz_question_correctly(String uid, int quizID, int questionNumber, int newsLetterID)
	{
		Debug.log("DB", "answered_quiz_question_correctly() for uid " + uid + ", quizID " + quizID + ", questionNo " + questionNumber + ", newsLetterID " + newsLetterID);
		
		boolean answeredCorrectly = false;
		String sql = "SELECT Correct FROM QuizResults WHERE MemberUID=? AND QuizID=" + quizID + " AND QuestionNo=" +
						questionNumber + " AND NewsLetterID=" + newsLetterID + " AND Correct=1";
		
		try
		{
			Cursor cursor = null;
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery(sql, new String[] { String.valueOf(uid) });			
			// The query already filters on Correct=1, so any matching row means correct.
			if (cursor.getCount() == 0)
				{ answeredCorrectly = false; }
			else
				{ answeredCorrectly = true; }
			
			cursor.close();
			dbHelper.close();
		}
		catch (Exception e)
		{
			Debug.log("DB", "- Exception querying answer was correct: " + e.getLocalizedMessage());
			ErrorHandler.fatalError(22, StringTable.stringForKey("FatalUnableToReadFileMsg"));
		}
		
		if (answeredCorrectly == true)
			{ Debug.log("DB", "- User answered correctly."); }
		else
			{  Debug.log("DB", "- User answered incorrectly."); }
		
		return answeredCorrectly;
	}
	
	/**
	 * Queries the database for any quiz results for the given user that need uploading.
	 * 
	 * @param uid The uid of the user who's results we are interested in.
	 * @return True if there are quiz results to upload, false otherwise.
	 */
	static public boolean user_has_pending_quiz_results_to_upload(String uid)
	{
		Debug.log("DB", "user_has_pending_quiz_results_to_upload() for uid = " + uid);
		
		boolean hasAtLeastOneResult = false;
		String sql = "SELECT * FROM QuizResults WHERE MemberUID=? AND UploadedSuccessfully=1";
		
		try
		{
			Cursor cursor = null;
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery(sql, new String[] { String.valueOf(uid) });			
			// State 1 means the user asked to submit and the server has not yet acknowledged it.
			if (cursor.getCount() == 0)
				{ hasAtLeastOneResult = false; }
			else
				{ hasAtLeastOneResult = true; }
			
			cursor.close();
			dbHelper.close();
		}
		catch (Exception e)
		{
			Debug.log("DB", "- Exception querying whether user had pending quiz uploads: " + e.getLocalizedMessage());
			ErrorHandler.fatalError(32, StringTable.stringForKey("FatalUnableToReadFileMsg"));	
		}
		
		if (hasAtLeastOneResult == true)
			{ Debug.log("DB", "- User has pending results to upload."); }
		else
			{ Debug.log("DB", "- User does not have pending results to upload."); }
		
		return hasAtLeastOneResult;
	}
	
	/**
	 * Retrieves a list of articles that the given user answered incorrectly to a question on a quiz.
	 * Internally, for each article in the given list, the bundle will be queried to determine whether
	 * the article is quizzed and retrieve the quiz information.  Then given that information, this
	 * function will retrieve the specific quiz result for the user.  If articles in the given list
	 * do not have quizzes, they are ignored.
	 * 
	 * @param uid The internet member UID of the user.
	 * @param articleIDs An array of the article IDs to search for quizzes.
	 * @return A list of {article ID, question number} pairs for the failed quiz questions, sorted by question number.
	 */
	static public List<int[]> list_of_articles_with_wrong_answers_for_quiz(String uid, int[] articleIDs)
	{
		Debug.log("DB", "list_of_articles_with_wrong_answers_for_quiz() for uid = " + uid);
		
		List<int[]> failedArticleIDs = new ArrayList<int[]>();
		
		for (int i = 0; i < articleIDs.length; i++)
		{
			QuizQuestion quiz = ContentBundle.get_quiz_for_article(articleIDs[i]);
			
			// A null quiz means the article is not quizzed, and it is skipped.
			if (quiz == null)
			{
				// Nothing to do.
			}
			else 
			{
				// A question with no stored answer has no Correct=1 row, so it is listed as wrong
				// too.
				if (answered_quiz_question_correctly(uid, quiz.quizID, quiz.questionNo, quiz.newsLetterID) == false)
				{
					int[] quizInfo = new int[2];
					quizInfo[0] = articleIDs[i];
					quizInfo[1] = quiz.questionNo;
					failedArticleIDs.add(quizInfo);
				}
			}
		}
	
		// Entries are {article ID, question number}, compared on the question number.
		class QuestionComparator implements Comparator<int[]>
		{
			public int compare(int[] a, int[] b)
			{
				if (a[1] > b[1])
					{ return 1; }
				else if (a[1] < b[1])
					{ return -1; }
				else
					{ return 0; }
			}
		};
		
		// The sort is by question number only. Collections.sort is stable, so equal question
		// numbers keep the order of articleIDs.
		Collections.sort(failedArticleIDs, new QuestionComparator());
		
		return failedArticleIDs;
	}
	
	/**
	 * Deletes the results for any quizzes that have been taken.
	 */
	static public void clear_quiz_results()
	{
		Debug.log("DB", "clear_quiz_results()");
		// This removes every member's results, including ones not yet uploaded.
		dbHelper.execWriteSQL("DELETE FROM QuizResults");
	}
	
	/**
	 * Queries the database to retrieve which quiz IDs need to be uploaded for the given user,
	 * and how many correct answers each of them have.
	 * 
	 * @param uid The uid of the currently authenticated user.
	 * @return A list of arrays of ints.  The first entry in the int array is a quiz ID, the second is a correct answer count.
	 */
	static public List<int[]> get_pending_quiz_results_to_upload_for_user(String uid)
	{
		Debug.log("DB", "get_pending_quiz_results_to_upload_for_user() with uid = " + uid);

		// NOTE: There is a race condition here.  What we are going to do is query the database to count
		// the number of quizzes that they have taken that haven't been uploaded yet.  Then we are going
		// to try and submit those quizzes.  But what if this number of quizzes keeps growing as the user
		// takes quizzes.  We make an assumption that, this function will only be called (in one thread) prior
		// to attempting to submit results asynchronously, so the longer time goes, the less likely it is for
		// something to go wrong dramatically.
		
		List<int[]> results = new ArrayList<int[]>();
		int quizID;
		String sql = "SELECT DISTINCT QuizID FROM QuizResults WHERE MemberUID=? AND UploadedSuccessfully=1";
		List<Integer> quizIDs = new ArrayList<Integer>();
		
		try
		{
			Cursor cursor = null;
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery(sql, new String[] { String.valueOf(uid) });			
			// With no rows the list stays empty, so the loop below adds nothing.
			if (cursor.getCount() == 0)
			{
				// The quiz IDs was already initialized to empty not null.
			}
			else
			{
				cursor.moveToFirst();

				// Iterate through the returned rows that contain the quiz IDs for quizzes that need to be uploaded.
				while (false == cursor.isAfterLast())
				{
					quizID = cursor.getInt(0);
					quizIDs.add(quizID);
					cursor.moveToNext();
				}
			}
			
			cursor.close();
			dbHelper.close();
		}
		catch (Exception e)
		{
			Debug.log("DB", "- Exception getting pending quiz results to upload: " + e.getLocalizedMessage());
        	ErrorHandler.fatalError(27, StringTable.stringForKey("FatalUnableToReadFileMsg"));			
		}
		
		// Counting happens after the cursor is closed, because each count call opens and closes
		// the helper itself.
		for (int i = 0; i < quizIDs.size(); i++)
		{
			quizID = quizIDs.get(i);
			int[] quizInfo = new int[2];
			quizInfo[0] = quizID;
			quizInfo[1] = num_correct_questions_for_quiz(uid, quizID);
			results.add(quizInfo);
		}
		
		return results;
	}
	
	/**
	 * Attempts to upload the quiz results that are pending for the given user.
	 * 
	 * @param uid The uid of the user to upload results for.
	 * @param listener A QuizResultsUploadDelegate that will be called after the posting attempt has completed, regardless of whether it succeeded or failed.
	 */
	static public void upload_pending_quiz_results_for_user(String uid, String iPhoneKey, String sessionID, QuizResultsUploadDelegate listener)
	{
		Debug.log("NETWORK", "There are pending quiz results, so we're going to try to upload them now.");
		List<int[]> quizInfo = get_pending_quiz_results_to_upload_for_user(uid);
		
		// An empty list still starts the task, with zero results.
		int numResults = quizInfo.size();
		int[] quizIDs = new int[numResults];
		int[] quizCorrectCounts = new int[numResults];
		
		for (int i = 0; i < numResults; i++)
		{
			quizIDs[i] = quizInfo.get(i)[0];
			quizCorrectCounts[i] = quizInfo.get(i)[1];
		}
		
		QuizResultsUploadAsyncTask task = new QuizResultsUploadAsyncTask(uid, quizIDs, quizCorrectCounts, numResults, iPhoneKey, sessionID);
		AsyncTaskHelper.executeTask(task, new QuizResultsUploadDelegate[]{listener});
	}
	
	/**
	 * Called when a QuizResultsUploadAsyncTask attempt to post the quiz results to the server
	 * completes.  If the list parameter has any entries in it, the local database is updated
	 * accordingly to reflect the state of server received results.  Then a content bundle
	 * check will be performed, with the current content bundle download delegate as the listener.
	 * 
	 * @param uid The uid of the user to complete quiz results uploads for.
	 * @param list A list of arrays of ints.  First entry is the quiz ID, second is the number of correct questions, third is whether the server received the results.
	 * @param delegate A ContentBundleDownloadRequestDelegate that will be called at the end of the quiz results upload process.
	 */
	static public void completed_quiz_results_upload_for_user(String uid, List<int[]> list, ContentBundleDownloadRequestDelegate delegate)
	{
		Debug.log("DB", "completed_quiz_results_upload_for_user() with uid = " + uid);
		
		for (int i = 0; i < list.size(); i++)
		{
			int[] values = list.get(i);
			int quizID = values[0];
			boolean uploaded = false;
			
			// A result the server did not confirm stays at state 1, so it is picked up again by
			// the next upload attempt.
			if (values[2] == 1)
				{ uploaded = true; }
			
			if (uploaded == true)
				{ successfully_uploaded_quiz_results(quizID, uid); }
			else
			{
				// Nothing needs to be done here, no need to update the database
				// field for a quiz whose results weren't successfully uploaded.
			}
		}
		
		// Now we just set up another asynchronous task to do a content bundle check with the
		// content bundle update delegate passed in as the delegate.
		ContentBundle.check_server_content_bundle(ContentBundle.get_saved_served_content_bundle_info(), delegate);
	}
	
	/**
	 * Retrieves the string for the saved XML that was generated when the last view on the view stack was taken.
	 * 
	 * @return The saved XML as a String object or null if no view XML was previously saved.
	 */
	static public String get_preserved_screen_stack_XML()
	{
		String xml = null;
		
		try
		{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String query = "SELECT xml FROM saved_screen_stack";
			Cursor cursor = database.rawQuery(query, null);
			
			// There is only 1 or 0 matching rows.
			if (cursor.moveToFirst() == true)
			{
				xml = cursor.getString(0);
			}
			
			cursor.close();
			dbHelper.close();
		}
		catch (Exception e)
		{
			ErrorHandler.fatalError(28, StringTable.stringForKey("FatalUnableToReadFileMsg"));
		}
		
		return xml;
	}
	
	/**
	 * Records the XML string that was generated when the last view on the view stack was removed, so that when
	 * The TRC application is launched again, it can pick up right where it left off.
	 * 
	 * @param serializedXML A string of the UTF-8 encoded XML that holds information for the view that was in front on the view stack.
	 */
	static public void set_preserved_screen_stack_XML(String serializedXML)
	{
		// Clearing first keeps at most one row, which get_preserved_screen_stack_XML reads with
		// moveToFirst.
		clear_preserved_screen_stack_XML();
				
		dbHelper.execWriteSQL("INSERT INTO saved_screen_stack (xml) VALUES ('" + escape_sql(serializedXML) + "')");
	}
	
	/**
	 * Deletes any previously saved view stack XML for the purpose of deleting a stale entry
	 * and having it auto incrememnt the next time its updated.
	 */
	static public void clear_preserved_screen_stack_XML()
	{
		// The serial column keeps counting after rows are deleted, as AUTOINCREMENT never reuses
		// values.
		dbHelper.execWriteSQL("DELETE FROM saved_screen_stack");
	}
	
	static public void save_adverse_event_xml(String info)
	{
		ContentValues values = new ContentValues(1);
		values.put("info", info);
		
		// Unlike the other writes, this one leaves the helper open.
		dbHelper.getWritableDatabase().insert("AdverseEventInfo", null, values);
	}
	
	static public void save_google_analytics_item(String pageView, String category, String action, String label, Long value)
	{
		// The column list and the value list are built side by side and joined at the end.
		String 	stmt = "INSERT INTO Analytics(";
		String	values = " VALUES (";
		List<Object> args = new ArrayList<Object>();
				
		// Each column after the first needs a comma before it, in both the column list and the
		// value list.
		boolean hasCommaBefore = false;
		
		if (pageView != null)
		{
			stmt += "pageView";
			values += "?";
			args.add(pageView);
			hasCommaBefore = true;
		}
		
		if (category != null)
		{
			if (hasCommaBefore == true)
			{ 
				stmt += ", "; 
				values += ", "; 
			}
			
			stmt += "category";
			values += "?";
			args.add(category);
			hasCommaBefore = true;
		}
		
		if (action != null)
		{
			if (hasCommaBefore == true)
			{ 
				stmt += ", "; 
				values += ", "; 
			}
			
			stmt += "action";
			values += "?";
			args.add(action);
			hasCommaBefore = true;
		}
		
		if (label != null)
		{
			if (hasCommaBefore == true)
			{ 
				stmt += ", "; 
				values += ", "; 
			}
			
			stmt += "label";
			values += "?";
			args.add(label);
			hasCommaBefore = true;
		}
		
		// -1 is treated as "no value", matching the column default, so the column is left out and
		// the default applies. For pageView "Home" and value 5 the result is "INSERT INTO
		// Analytics(pageView, value) VALUES (?, 5)" with args ["Home"].
		if ( (value != null) && (value != -1) )
		{
			if (hasCommaBefore == true)
			{ 
				stmt += ", "; 
				values += ", "; 
			}
			
			stmt += "value";
			// The long is written straight into the statement. Only the text values are bound as
			// arguments.
			values += Long.toString(value);
			hasCommaBefore = true;
		}
		
		stmt += ")";
		values += ")";
		stmt += values;
		
		Debug.log("DB", "Storing analytics event with following query: [" + stmt + "]");
		exec_write_sql(stmt, args.toArray());
	}
	
	static public void reproduce_and_dispatch_stored_items(Tracker dispatch)
	{
		Debug.log("DB", "Reproducing and dispatching stored analytics items:");
		
		try
		{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String query = "SELECT pageView, category, action, label, value FROM Analytics";
			Cursor cursor = database.rawQuery(query, null);
			
			// Read the first stored item.
			if (cursor.moveToFirst() == true)
			{
				String pageView = cursor.isNull(0) ? null : cursor.getString(0);
				String category = cursor.isNull(1) ? null : cursor.getString(1);
				String action = cursor.isNull(2) ? null : cursor.getString(2);
				String label = cursor.isNull(3) ? null : cursor.getString(3);
				// Rows stored without a value hold the column default of -1.
				Long value = cursor.getLong(4);
								
				if (pageView != null)
				{
					Debug.log("DB", "- Page view: " + pageView);
				}
				else if (category != null)
				{
					Debug.log("DB", "- Event: category = " + category + ", action = " + action + ", label = " + label + ", value = " + Long.toString(value));
				}
			}
			
			cursor.close();
			dbHelper.close();
		}
		catch (Exception e)
		{
			Debug.log("DB", "Fata error reading analytics rows from user DB: " + e.getLocalizedMessage());
        	ErrorHandler.fatalError(700, StringTable.stringForKey("FatalUnableToReadFileMsg"));
        	// Returning here means the rows are deleted only when they were read without an error.
        	return;
		}
		
		// Delete the stored entries, they have been consumed.
		dbHelper.execWriteSQL("DELETE FROM Analytics");
	}
}
