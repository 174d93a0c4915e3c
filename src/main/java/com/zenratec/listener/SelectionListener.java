/*
 * Contract a host calls before toggling an image's checked state.
 */
package com.zenratec.listener;

import com.zenratec.model.ImageBean;

/**
 * Asked before an image is checked or unchecked; false refuses the change.
 */
public interface SelectionListener {
	boolean selectImage(ImageBean image);

	boolean deselectImage(ImageBean image);
}
