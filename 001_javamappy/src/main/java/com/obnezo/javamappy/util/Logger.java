package com.obnezo.javamappy.util;

/**
 * Minimal console logger, printing only while logging is enabled.
 */
public final class Logger {

    /**
     * Shared by every Logger, so one setEnabled call turns output on or off for all of them at
     * once.
     */
    private static boolean enabled = false;

    private String name = null;

    /**
     * Uses the simple name of the specified class as the logger name.
     *
     * @param clazz
     */
    private Logger(final Class clazz) {
        this.name = clazz.getName();

        int pos = -1;
        // Keeps only the part after the last dot, so "a.b.Foo" becomes "Foo". A name with no dot,
        // or with only a leading dot, stays whole.
        if ((pos = this.name.lastIndexOf('.')) > 0) {
            this.name = this.name.substring(pos + 1);
        }
    }

    /**
     * Uses the specified name as the logger name.
     *
     * @param className
     */
    private Logger(final String className) {
        this.name = className;
    }

    public static Logger getLogger(final Class clazz) {
        if (null == clazz) {
            throw new IllegalArgumentException("Input parameter [clazz] was null.");
        }
        return new Logger(clazz);
    }

    public static Logger getLogger(final String className) {
        if (null == className) {
            throw new IllegalArgumentException("Input parameter [className] was null.");
        }
        return new Logger(className);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(final boolean value) {
        enabled = value;
    }

    public final void debug(final Object object) {
        // toString is called before the enabled check, so a null argument throws
        // NullPointerException even while logging is off.
        log("DEBUG", object.toString());
    }

    public final void info(final Object object) {
        log("INFO", object.toString());
    }

    public final void warn(final Object object) {
        log("WARN", object.toString());
    }

    private void log(final String level, final String text) {
        if (Logger.isEnabled()) {
            final StringBuffer sb = new StringBuffer();
            sb.append("<");
            sb.append(level);
            sb.append(">");

            // Pads the tag to seven characters so "<INFO>" and "<WARN>" line up with "<DEBUG>".
            while (sb.length() < 7) {
                sb.append(" ");
            }

            sb.append(" ");
            sb.append("<");
            sb.append(this.name);
            sb.append(">");
            sb.append(" ");
            sb.append("<");
            sb.append(text);
            sb.append(">");

            System.out.println(sb.toString());
        }
    }

}
