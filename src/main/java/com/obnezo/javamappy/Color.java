package com.obnezo.javamappy;

/**
 * <code>Color</code> represents an ARGB color component. Each component must
 * be in the range 0 to 255.
 * 
 */
public final class Color {

	/**
	 * Constructs a new <code>Color</code> value with the specified RGB values
	 * and the alpha color component set to 255.
	 * 
	 * @param intRed
	 *                The red color component
	 * @param intGreen
	 *                The green color component
	 * @param intBlue
	 *                The blue color component
	 * @throws IllegalArgumentException
	 *                 If any of the component's are not within the range 0 to
	 *                 255
	 */
	public Color(int intRed, int intGreen, int intBlue)
			throws IllegalArgumentException {

		// Alpha is fixed at 255, so every public Color is fully opaque.
		this(255, intRed, intGreen, intBlue);
	}

	/**
	 * Constructs a new <code>Color</code> value with the specified argb
	 * values
	 * 
	 * @param intAlpha
	 *                The alpha transparency component
	 * @param intRed
	 *                The red color component
	 * @param intGreen
	 *                The green color component
	 * @param intBlue
	 *                The blue color component
	 * @throws IllegalArgumentException
	 *                 If any of the component's are not within the range 0 to
	 *                 255
	 */
	private Color(int intAlpha, int intRed, int intGreen, int intBlue)
			throws IllegalArgumentException {

		// Check each color component for validity, throwing an exception for
		// any invalid values
		if ((intAlpha < 0) || (intAlpha > 255)) {
			// Components are checked in the order alpha, red, green, blue. Only the first one out
			// of the inclusive range 0 to 255 is reported, and nothing is assigned unless all four
			// pass.
			throw new IllegalArgumentException(
					"Input parameter [intAlpha] should between 0 and 255 :: "
							+ "intAlpha=["
							+ intAlpha
							+ "]");
		}

		if ((intRed < 0) || (intRed > 255)) {
			throw new IllegalArgumentException(
					"Input parameter [intRed] should between 0 and 255 :: "
							+ "intRed=["
							+ intRed
							+ "]");
		}

		if ((intGreen < 0) || (intGreen > 255)) {
			throw new IllegalArgumentException(
					"Input parameter [intGreen] should between 0 and 255 :: "
							+ "intGreen=["
							+ intGreen
							+ "]");
		}

		if ((intBlue < 0) || (intBlue > 255)) {
			throw new IllegalArgumentException(
					"Input parameter [intBlue] should between 0 and 255 :: "
							+ "intBlue=["
							+ intBlue
							+ "]");
		}

		// Set each color component
		this.alpha = intAlpha;
		this.red = intRed;
		this.green = intGreen;
		this.blue = intBlue;
	}

	/**
	 * Returns the alpha color component.
	 * 
	 * @return int The alpha channel in the range 0 to 255
	 */
	public final int getAlpha() {

		return this.alpha;
	}

	/**
	 * Returns the red color component.
	 * 
	 * @return int The red channel in the range 0 to 255
	 */
	public final int getRed() {

		return this.red;
	}

	/**
	 * Returns the green color component.
	 * 
	 * @return int The green channel in the range 0 to 255
	 */
	public final int getGreen() {

		return this.green;
	}

	/**
	 * Returns the blue color component.
	 * 
	 * @return int The blue channel in the range 0 to 255
	 */
	public final int getBlue() {

		return this.blue;
	}

	/**
	 * Converts the current color into int argb representation.
	 * 
	 * @return The integer argb representation of this color
	 */
	public final int toArgb() {

		// Packs the components into bytes 3 to 0. For example, alpha 255, red 16, green 32 and
		// blue 48 give 0xFF102030. Any alpha of 128 or more makes the int negative.
		return (this.alpha << 24) | (this.red << 16) | (this.green << 8)
				| (this.blue);
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer("0x");

		// Values 0 to 15 give a single hex digit, so a leading 0 keeps every component two digits
		// wide. For example, opaque red 255, green 0, blue 10 prints as 0xffff000a.
		buffer.append(alpha > 15 ? "" : "0");
		buffer.append(Integer.toHexString(alpha));
		buffer.append(red > 15 ? "" : "0");
		buffer.append(Integer.toHexString(red));
		buffer.append(green > 15 ? "" : "0");
		buffer.append(Integer.toHexString(green));
		buffer.append(blue > 15 ? "" : "0");
		buffer.append(Integer.toHexString(blue));
		return buffer.toString();
	}

	// The color channel values
	private int alpha, red, green, blue;
}
