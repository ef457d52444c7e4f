/*
 * Keeps an in-memory debug log that is mirrored to the Android log and to a timestamped text file,
 * and lets the user mail that log, alone or with a stack trace, through a mail chooser. log() is
 * the single entry point: it appends to the shared debugLog buffer, trims it when it grows past
 * its limit, and then calls logToFile(), which opens one file per process on first use and appends
 * each line to it. The mail methods read debugLog directly, so they send whatever log() has
 * gathered so far.
 */
package trc.common.debug;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import trc.common.Publications;
import trc.common.database.ContentBundle;

public class Debug {
	
	/**
	 * Trimming starts once the counted lines pass this limit; 5000 of them are then dropped.
	 */
	private static final int MAX_LINES = 10000;
	
	/**
	 * Synchronized on the class, so the buffer, lineCount and the file writer, which the private
	 * logToFile() touches only from here, change on one thread at a time.
	 */
	public synchronized static void log(String topic, String content) {
	
		if (debugLog == null) {
			// The first call seeds the buffer with the line itself and leaves lineCount at 0, so
			// the count runs one below the stored lines.
			debugLog = new StringBuilder(content);
			lineCount = 0;
			
		} else if (lineCount > MAX_LINES) {
			// Drop the first 5000 lines and keep the rest:
			String[] lines = debugLog.toString().split("\n");
			
			debugLog = new StringBuilder("DUMPED 5000 LINES FROM THE LOG BEFORE THIS LINE\n");
			// Example: when lineCount reaches 10001 the buffer holds 10002 lines; indices 5000 to
			// 10001 are kept, so 5002 old lines follow the marker line.
			for (int i = 5000; i < lines.length; i++) {
				debugLog.append("\n" + lines[i]);
			}
			
			debugLog.append("\n" + content);
			// The count is reset to about the kept size rather than recounted, so the next trim
			// comes after roughly 5000 more calls.
			lineCount = 5000 + 2;
		} else {
			debugLog.append("\n" + content);
			lineCount++;
		}
		
		Log.v(topic, content);
		
		logToFile(content);
	}
	
	private static SimpleDateFormat dateFormat;
	
	private static void logToFile(String content) {
		
		if (dateFormat == null)
			dateFormat = new SimpleDateFormat("[HH:mm:ss] ");
		
		
		// Make a new txt file for each log, in the current content bundle root folder
		if (logFile == null) {
			// Any failure in this block leaves logFile null, so the next call tries to open a file
			// again.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");	// Day of month first, then month and year.
				String fileName = "debug_" + sdf.format(new Date()) + ".txt";
				
				File logDir = new File(ContentBundle.externalStorageFilesDirectory + Publications.currentContentBundleRootFolder());
				logDir.mkdirs();

				logFile = new File(logDir, fileName);
				
				if (logFile.exists()) {
					logFile.delete();
					logFile = new File(logDir, fileName);
				}
				
				logWriter = new FileWriter(logFile);
			}
			catch (Exception e) {
				Log.v("SYSTEM", "Cannot open a new debug.log file to write to.");
				logFile = null;
			}
		}

		
		if (logFile != null) {
			try {
				// Each line gets an [HH:mm:ss] prefix and is flushed at once, so the file is
				// complete up to the last call even if the process dies.
				logWriter.append(dateFormat.format(new Date()) + content + "\n");
				logWriter.flush();
			}
			catch (Exception e) {
				Log.v("SYSTEM", "Cannot write to log file on SD card.");
			}
		}
	}
	
	private static FileWriter logWriter;
	private static File logFile;
	private static int lineCount;
	
	public static StringBuilder debugLog;  // Raw debug log, uploaded with crash reports.
	
	/**
	 * Lets the user e-mail the debug log.
	 * @param ctxt
	 */
	public static void emailLogToRob(Context ctxt) {
		
	    Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    emailIntent.setType("message/rfc822");
	    emailIntent.putExtra(
	    	      Intent.EXTRA_EMAIL,  
	    	      new String[]{"debug@support.example"});
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, 	"Debug log from user");
	    emailIntent.putExtra(Intent.EXTRA_TEXT,    	debugLog.toString());
	    
	    
	    try {
	        ctxt.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	    } 
	    catch (android.content.ActivityNotFoundException ex) {
	        // Shown when no installed activity can handle the send intent.
	        Toast.makeText(ctxt, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	    }
	    
	}
	
	/**
	 * Opens a mail chooser for a crash report.
	 * @param ctxt
	 * @param ex
	 */
	public static void emailLogAndCrashReportToRob(Context ctxt, Throwable ex, String stackTrace) {
		
	    Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    emailIntent.setType("message/rfc822");
	    emailIntent.putExtra(
	    	      Intent.EXTRA_EMAIL,  
	    	      new String[]{"debug@support.example"});
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, 	"Crash report from user");
	    // The stack trace goes ahead of the whole debug log in the message body.
	    emailIntent.putExtra(Intent.EXTRA_TEXT,    	stackTrace + "\n" + debugLog.toString());
	    
	    try {
	    	// The context may be the application's, so the chooser starts as a new task.
	    	if (ctxt != null) {
	    		ctxt.startActivity(Intent.createChooser(emailIntent, "Send mail...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	    	}
	    	else {
	    		log("ERROR", "Context is null in emailLogAndCrashReportToRob() cannot send email.");
	    	}
	    } 
	    catch (android.content.ActivityNotFoundException e2) {
	        Toast.makeText(ctxt, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	    }

	    
	}


	public static void emailLog() {
		
	}
	
}
