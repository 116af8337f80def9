package com.obnezo.javamappy;

/**
 * 
 * <code>MappyException</code> is thrown when Mappy encounters an error.
 * 
 */
public class MappyException extends RuntimeException {

	// The cause of the exception
	private Exception cause;

	/**
	 * Constructs a <code>MappyException</code> with the specified message
	 * 
	 * @param message
	 *                The message to display
	 */
	public MappyException(String message) {
		super(message);
	}

	/**
	 * Constructs a <code>MappyException</code> based upon the specified
	 * descriptive message and the original exception that caused this
	 * exception
	 * 
	 * @param message
	 *                The descriptive message
	 * @param cause
	 *                The original cause of this exception
	 */
	public MappyException(String message, Exception cause) {
		// The cause is not passed to the superclass. It is kept in this class's own field and only
		// appears through getMessage.
		this(message);
		this.cause = cause;
	}

	/**
	 * Overrides the default implementation, appending the cause exception if
	 * present.
	 * 
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		// With a cause, the message gains a second line. For example, "Bad map" becomes "Bad
		// map\nNested Exception :: java.io.IOException - eof".
		String message = super.getMessage();
		if (this.cause != null) {
			message = message + "\nNested Exception :: "
					+ this.cause.getClass().getName() + " - "
					+ this.cause.getMessage();
		}
		return message;
	}

}
