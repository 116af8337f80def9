/*
 * Static argument checks that throw IllegalArgumentException with a message naming the parameter
 * and, for range checks, its value and the limit it broke. All bounds are inclusive. The
 * constructor is private, so the class is used only through these methods.
 */
package com.obnezo.javamappy.util;

public class ParameterChecker {

	private ParameterChecker() {
	}

	public final static void checkNotNull(Object value, String name) {
		if (value == null)
			throw new IllegalArgumentException(
			    new StringBuffer()
			        .append("Input parameter [")
			        .append(name)
			        .append("] cannot be null")
			        .toString());
	}

	/**
	 * A value equal to minValue passes. Example: checkMin(0, "viewWidth", 1) throws "Input
	 * parameter [viewWidth :: 0] was out of bounds - viewWidth should be greater than or equal to
	 * 1".
	 */
	public final static void checkMin(int value, String name, int minValue) {
		if (value < minValue)
			throw new IllegalArgumentException(
			    new StringBuffer()
			        .append("Input parameter [")
			        .append(name)
			        .append(" :: ")
			        .append(value)
			        .append("] was out of bounds - ")
			        .append(name)
			        .append(" should be greater than or equal to ")
			        .append(minValue)
			        .toString());
	}

	public final static void checkMax(int value, String name, int maxValue) {
		if (value > maxValue)
			throw new IllegalArgumentException(
			    new StringBuffer()
			        .append("Input parameter [")
			        .append(name)
			        .append(" :: ")
			        .append(value)
			        .append("] was out of bounds - ")
			        .append(name)
			        .append(" should be less than or equal to ")
			        .append(maxValue)
			        .toString());
	}

	/**
	 * min is checked first, so a value below min reports the minimum message; if min is greater
	 * than max, every value fails one check or the other.
	 */
	public final static void checkMinMax(int value, String name, int min, int max) {
		checkMin(value, name, min);
		checkMax(value, name, max);
	}

}
