package com.obnezo.javamappy.test;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MicroEmulator once per test JVM, without a window, so that tests can use the MIDP API
 * (Image, Graphics, TiledLayer, resources through Image.createImage).
 */
public final class Emulator {

	/** The MIDlet the emulator runs: it does nothing. */
	public static final class Idle extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	private Emulator() {
	}

	/**
	 * Being synchronized, together with the null check, means only one emulator starts per JVM. A
	 * MIDlet already running, such as FearOfTheDarkMIDlet, counts as started.
	 */
	public static synchronized void start() {
		// With the system class loader, Image.createImage also finds the main resources
		// (target/classes), not only those beside the Idle class (target/test-classes).
		if (MIDletBridge.getCurrentMIDlet() == null)
			Headless.main(new String[] { "--usesystemclassloader", Idle.class.getName() });
	}
}
