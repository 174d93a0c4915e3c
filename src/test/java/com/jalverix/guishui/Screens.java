/*
 * Turns a view tree into text for assertions and debugging. texts walks visible views depth-first,
 * appending each non-empty TextView text and " | ", and trims only the final space. show prints
 * the activity's texts, plus a showing dialog's, and draws the window into a PNG.
 */
package com.jalverix.guishui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** What a screen shows: its visible texts, and a picture of it under target/screens/. */
public final class Screens {

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view skips its whole subtree, not just its own text.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Buttons and EditTexts are TextViews, so their labels and typed input count too.
            if (text != null && text.length() > 0) out.append(text).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Prints the activity's texts (and a showing dialog's) and writes target/screens/NAME.png. */
    public static String show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String shown = activity.getClass().getSimpleName() + ": " + texts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may come from an earlier screen and be closed, so only one still
        // showing is printed.
        if (dialog != null && dialog.isShowing()) {
            shown += "\n  dialog: " + texts(dialog.getWindow().getDecorView());
        }
        System.out.println("[" + name + "] " + shown);
        // Before layout the width and height are 0, so 480x800 is used to keep the bitmap valid.
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        return shown;
    }
}
