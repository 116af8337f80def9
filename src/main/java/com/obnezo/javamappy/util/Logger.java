/*
 * Prints one formatted line per call to standard output, tagged with a level and a short source
 * name. A single static switch, shared by every instance, turns that output on or off, and it
 * starts off. Instances come only from createLogger, which takes a class and keeps the part after
 * the last dot, or takes a string as given. debug, info, warn and error all format through log,
 * while trace does nothing. The error methods also print the exception's stack trace, even when
 * logging is off.
 */
package com.obnezo.javamappy.util;

public class Logger {

	private String loggerName;
	/**
	 * Static, so one call to setLoggingEnabled affects every logger; it is false until set, and
	 * nothing prints until then.
	 */
	private static boolean loggingEnabled;

	private Logger(Class< ? > clazz) {
		loggerName = clazz.getName();
		int index;
		// Example: com.obnezo.javamappy.viewer.LayerViewer becomes LayerViewer; a name with no
		// dot, or whose only dot is at index 0, is kept whole.
		if ( (index = loggerName.lastIndexOf('.')) > 0)
			loggerName = loggerName.substring(index + 1);
	}

	private Logger(String className) {
		loggerName = className;
	}

	public static Logger createLogger(Class< ? > clazz) {
		if (clazz == null)
			throw new IllegalArgumentException("Input parameter [clazz] was null.");
		return new Logger(clazz);
	}

	public static Logger createLogger(String className) {
		if (className == null)
			throw new IllegalArgumentException("Input parameter [className] was null.");
		return new Logger(className);
	}

	public static boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	public static void setLoggingEnabled(boolean loggingEnabled) {
		Logger.loggingEnabled = loggingEnabled;
	}

	public void trace(Object message) {
	}

	public void debug(Object message) {
		// A null message throws NullPointerException here, whether or not logging is enabled.
		log("DEBUG", message.toString());
	}

	public void info(Object message) {
		log("INFO", message.toString());
	}

	public void warn(Object message) {
		log("WARN", message.toString());
	}

	public void error(Object message, Exception exception) {
		// Prints two ERROR lines, this message and then the exception's own message, followed by
		// its stack trace.
		log("ERROR", message.toString());
		error(exception);
	}

	public void error(Exception exception) {
		// A null exception message is appended by StringBuffer as the text null.
		log("ERROR", exception.getMessage());
		exception.printStackTrace();
	}

	/*
	 * ======================================== Private Methods
	 */

	private void log(String level, String message) {
		if ( !isLoggingEnabled() )
			return;
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append(level);
		sb.append(">");
		// Pads the bracketed level to 7 characters so source names line up: "<INFO>" gets one
		// space, "<ERROR>" none, giving lines like "<INFO>  <LayerViewer> <text>".
		while (sb.length() < 7)
			sb.append(" ");
		sb.append(" ");
		sb.append("<");
		sb.append(loggerName);
		sb.append(">");
		sb.append(" ");
		sb.append("<");
		sb.append(message);
		sb.append(">");
		System.out.println(sb.toString());
	}

}
