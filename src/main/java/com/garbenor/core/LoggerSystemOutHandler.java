/*
 * A java.util.logging Handler whose publish formats each record as date, level name and message,
 * then prints it. WARNING and SEVERE records are also appended to a file, which is opened and
 * closed for each record.
 */
package com.garbenor.core;

import android.content.Context;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Prints the framework logger's records to System.out; while WARNING_FILE is set, warnings and
 * worse are also appended to the app's private file "warning.log".
 */
public class LoggerSystemOutHandler extends Handler {

	public static boolean WARNING_FILE = true;

	@Override
	public void publish(LogRecord record) {
		String line = new StringBuilder().append(new Date(record.getMillis())).append(' ')
				.append(record.getLevel().getName()).append(": ").append(record.getMessage()).toString();
		System.out.println(line);
		XApplication app = XApplication.getApplication();
		// The app check skips file writing before the application object exists. WARNING is 900
		// and SEVERE 1000, so INFO (800) goes to the console only.
		if (WARNING_FILE && app != null && record.getLevel().intValue() >= Level.WARNING.intValue()) {
			try {
				FileOutputStream fos = app.openFileOutput("warning.log", Context.MODE_APPEND);
				try {
					fos.write((line + "\n").getBytes("UTF-8"));
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				// A failed file write is only printed, so logging never throws to its caller.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void flush() {
		System.out.flush();
	}

	@Override
	public void close() {
	}
}
