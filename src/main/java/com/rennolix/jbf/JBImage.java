/*
 * Holds an image path and loads the image on request; a failed load is printed and leaves the
 * image null.
 */
package com.rennolix.jbf;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class JBImage {
	private String path;
	private Image image;

	public JBImage(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public Image getImage() {
		return image;
	}

	public void createImage() {
		try {
			image = Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void clearImage() {
		image = null;
	}
}
