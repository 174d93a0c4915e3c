/*
 * Holds an image's path, fixed at construction, and a checked flag that starts false and changes
 * only through setSelected.
 */
package com.zenratec.model;

/**
 * One device image: its file path and whether the user has checked it.
 */
public class ImageBean {
	private String path;
	private boolean selected = false;

	public ImageBean(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
