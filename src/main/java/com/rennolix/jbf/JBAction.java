/*
 * Holds one command: the object that issued it and a value such as "si:/res/intro.png", which
 * JBManager splits on ':'.
 */
package com.rennolix.jbf;

public class JBAction {
	private Object caller;
	private String value;

	public JBAction(Object caller, String value) {
		this.caller = caller;
		this.value = value;
	}

	public Object getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
