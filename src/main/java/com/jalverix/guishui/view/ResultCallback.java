/*
 * Callback for a selection: onSelected delivers chosen strings, onCancel none.
 */
package com.jalverix.guishui.view;

import java.util.List;

public interface ResultCallback {
    void onSelected(List<String> results);
    void onCancel();
}
