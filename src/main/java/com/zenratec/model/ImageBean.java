package com.zenratec.model;

/**
 * One device image: its file path and whether the user has checked it.
 */
public class ImageBean {
	private String path;
	private boolean seleted = false;

	public ImageBean(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public boolean isSeleted() {
		return seleted;
	}

	public void setSeleted(boolean seleted) {
		this.seleted = seleted;
	}
}
