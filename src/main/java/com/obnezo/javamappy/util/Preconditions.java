/*
 * Validates arguments and throws IllegalArgumentException whose message names the parameter and,
 * for bounds, the rejected value. checkRange runs the inclusive lower check, then the inclusive
 * upper check.
 */
package com.obnezo.javamappy.util;

/**
 * Argument checks throwing {@link IllegalArgumentException}.
 */
public final class Preconditions {

    /**
     * No instances are needed, since every member is static.
     */
    private Preconditions() {
    }

    public static final void checkNotNull(final Object value, final String paramName) throws IllegalArgumentException {
        if (null == value) {
            throw new IllegalArgumentException("Input parameter [" + paramName + "] cannot be null");
        }
    }

    public static final void checkMin(final int value, final String paramName, final int minValue) throws IllegalArgumentException {
        // Inclusive bound: a value equal to minValue passes, so 0 is accepted when minValue is 0.
        if (value < minValue) {
            throw new IllegalArgumentException("Input parameter [" + paramName + " :: " + value + "] was out of bounds - " + paramName
                + " should be greater than or equal to " + minValue);
        }
    }

    private static void checkMax(final int value, final String paramName, final int maxValue) throws IllegalArgumentException {
        if (value > maxValue) {
            throw new IllegalArgumentException("Input parameter [" + paramName + " :: " + value + "] was out of bounds - " + paramName
                + " should be less than or equal to " + maxValue);
        }
    }

    public static final void checkRange(final int value, final String paramName, final int minValue, final int maxValue)
        throws IllegalArgumentException {
        // The lower check runs first, so in range 1..3 a value of 0 reports "greater than or equal
        // to 1".
        checkMin(value, paramName, minValue);
        checkMax(value, paramName, maxValue);
    }

}
