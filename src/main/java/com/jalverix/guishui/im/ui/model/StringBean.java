/*
 * Serializable holder for a single label string, read through getLabel.
 */
package com.jalverix.guishui.im.ui.model;

import java.io.Serializable;

public class StringBean implements Serializable {
    private String label;

    public String getLabel() {
        return label;
    }
}
