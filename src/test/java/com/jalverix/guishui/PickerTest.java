/*
 * Drives the image picker GalleryActivity and the photo viewers PhotoPagerActivityV3 and
 * AlphActivity under Robolectric with native graphics. setUp writes three PNGs into DCIM and lists
 * them through the Media provider with one missing path mixed in. StandInServer serves the one web
 * image. Screens are driven by synthetic touch events from gesture, which advances the paused main
 * looper 16 ms per event. Results are read from result intents, toasts, the image matrix and the
 * pixel a page draws at its centre.
 */
package com.jalverix.guishui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.VelocityTracker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalverix.guishui.activity.PhotoPagerActivityV3;
import com.jalverix.guishui.mine.activity.AlphActivity;
import com.jalverix.guishui.view.PinchImageView;
import com.zenratec.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The image picker (com.zenratec) and the photo viewers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp") // room for two fingers a pinch apart
public class PickerTest {
    /**
     * Extra key for the most images that may be checked; without it the picker allows
     * Integer.MAX_VALUE.
     */
    private static final String LIMIT = "com.ns.zenratec.extra.PHOTO_LIMIT";
    /**
     * Extra key under which the chosen paths come back; viewPhotos reads the viewer's result list
     * under the same key.
     */
    private static final String PATHS = "com.ns.zenratec.extra.PHOTO_PATHS";

    /** The device's media store: the image files it lists (column _data), newest first. */
    public static class Media extends ContentProvider {
        /**
         * Static so that setUp can fill it before Robolectric creates the provider; every instance
         * reads the same list.
         */
        static List<String> paths = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores uri, selection and order, and returns one row per path. Each row holds a single
         * value, so the caller's projection must have exactly one column or addRow throws.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private StandInServer server;
    /**
     * Paths of the three files actually written, p0 to p2; picker results are compared against
     * these.
     */
    private List<String> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        AppTest.initImageLoader(); // the image loader as the splash sets it up, afresh for this test's application
        // Robolectric's pooled VelocityTrackers keep the moves of earlier tests, timed by a clock
        // that has since restarted; take them out so that swipes are measured afresh
        for (int i = 0; i < 4; i++) VelocityTracker.obtain();
        // The public DCIM folder under Robolectric's external storage; mkdirs creates it for each
        // test.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        for (int i = 0; i < 3; i++) {
            File file = new File(dcim, "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Image i is (120 + 40i) × 90 in rgb(60i, 120, 200): widths 120, 160 and 200. So
                // p1 is the 160-wide one viewOneImage waits for, and p0's colour is rgb(0, 120,
                // 200), which viewPhotos reads back.
                out.write(png(120 + 40 * i, 90, Color.rgb(60 * i, 120, 200)));
            }
            photos.add(file.getPath());
        }
        Media.paths = new ArrayList<>(photos);
        // Inserted at index 1, so the provider lists p0, gone, p1, p2, yet the grid must show
        // exactly three.
        Media.paths.add(1, new File(dcim, "gone.png").getPath()); // listed, but no longer on the device
        // Registered under the authority "media", the media store's authority, so the picker's
        // query reaches Media.
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    // ---- pick images ----

    @Test
    public void pickImages() throws Exception {
        GalleryActivity gallery = gallery(new Intent().putExtra(LIMIT, 2));
        GridView grid = gallery.findViewById(com.zenratec.R.id.gridGallery);
        TextView send = gallery.findViewById(com.zenratec.R.id.tv_send);
        assertEquals("发送(0/2)", send.getText().toString());
        assertFalse(send.isEnabled());
        check(grid, 0);
        check(grid, 1);
        check(grid, 2); // over the limit: refused with a toast
        assertEquals("已达到可选图片的数量上限", ShadowToast.getTextOfLatestToast());
        assertEquals("发送(2/2)", send.getText().toString());
        check(grid, 1); // uncheck
        check(grid, 2);
        assertEquals("发送(2/2)", send.getText().toString());

        // a tap on an image previews all images from it; back closes the preview
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ViewPager pager = pager(gallery);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        back(gallery);
        // Back from the preview only hides pic_content; the gallery itself stays open.
        assertFalse(gallery.findViewById(com.zenratec.R.id.pic_content).isShown());
        assertFalse(gallery.isFinishing());

        // preview shows the checked ones
        gallery.findViewById(com.zenratec.R.id.pic_preview).performClick();
        // Two pages, one for each checked image.
        assertEquals(2, pager(gallery).getAdapter().getCount());
        back(gallery);

        assertTrue(send.isEnabled());
        send.performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(Arrays.asList(photos.get(0), photos.get(2)),
                shadowOf(gallery).getResultIntent().getStringArrayListExtra(PATHS));
    }

    /** Without a limit every image can be checked; a check in the preview counts toward the same limit and shows in the grid; preview with none checked stays shut; back closes the screen. */
    @Test
    public void selectionRules() throws Exception {
        GalleryActivity open = gallery(new Intent());
        GridView grid = open.findViewById(com.zenratec.R.id.gridGallery);
        open.findViewById(com.zenratec.R.id.pic_preview).performClick();
        assertFalse(open.findViewById(com.zenratec.R.id.pic_content).isShown());
        for (int i = 0; i < 3; i++) check(grid, i);
        // With no LIMIT extra the label shows Integer.MAX_VALUE, 2147483647, as the limit.
        assertEquals("发送(3/2147483647)", ((TextView) open.findViewById(com.zenratec.R.id.tv_send)).getText().toString());
        // No toast at all here, so all three checks were accepted.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        back(open);
        assertTrue(open.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(open).getResultCode());

        GalleryActivity limited = gallery(new Intent().putExtra(LIMIT, 1));
        grid = limited.findViewById(com.zenratec.R.id.gridGallery);
        // Opens the preview on image 2, whose check mark then checks it within the limit of 1.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        ViewPager pager = pager(limited);
        pageCheck(pager).performClick(); // checks image 2 in the preview
        // Jumps without a smooth scroll, and idle(0) lays the pages out so that current finds page
        // 0 at scrollX.
        pager.setCurrentItem(0, false);
        idle(0);
        pageCheck(pager).performClick(); // over the limit
        assertEquals("已达到可选图片的数量上限", ShadowToast.getTextOfLatestToast());
        back(limited);
        // Back in the grid, the check made in the preview shows as the grey layer on image 2, and
        // the refused one on image 0 does not.
        assertTrue(isChecked(grid, 2));
        assertFalse(isChecked(grid, 0));
        limited.findViewById(com.zenratec.R.id.tv_send).performClick();
        assertEquals(Arrays.asList(photos.get(2)),
                shadowOf(limited).getResultIntent().getStringArrayListExtra(PATHS));
    }

    // ---- view photos ----

    @Test
    public void viewPhotos() throws Exception {
        byte[] web = png(200, 150, Color.RED);
        String url = server.store("picker-web.png", web, "image/png");
        ArrayList<String> array = new ArrayList<>(Arrays.asList(photos.get(0), url));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPagerActivityV3.class)
                .putExtra("rect", new Rect(10, 10, 110, 110)).putStringArrayListExtra("array", array)
                .putExtra("position", 0).putExtra("picType", 0);
        PhotoPagerActivityV3 viewer = Robolectric.buildActivity(PhotoPagerActivityV3.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.photoPager);
        shown(pager);
        // p0 is rgb(60·0, 120, 200), read from the page's centre pixel.
        assertEquals(Color.rgb(0, 120, 200), drawn(current(pager)));

        swipe(pager, 1);
        assertEquals(1, pager.getCurrentItem());
        PinchImageView image = shown(pager);
        assertEquals(Color.RED, drawn(current(pager)));
        float before = scale(image);
        // The fingers move from 0.4 to 0.5 to 0.8 of the half-width apart, ending twice as far
        // apart as they started.
        pinch(pager, 0.4f, 0.5f, 0.8f);
        assertTrue(scale(image) > before * 1.2f);

        longPress(pager);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("保存到手机 |", Screens.texts(menu.getWindow().getDecorView()));
        ListView items = menu.findViewById(R.id.listview);
        // The menu's list fills after the dialog shows, so its child count is polled.
        Async.until(() -> items.getChildCount() == 1);
        items.getChildAt(0).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picker-web.png");
        // The save runs off the test thread; a length equal to the served PNG's shows the whole
        // file was written.
        Async.until(() -> saved.length() == web.length);
        Async.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到"));

        tap(pager);
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(array, shadowOf(viewer).getResultIntent().getStringArrayListExtra(PATHS));
    }

    /** Zoomed, the image takes the swipe until its edge shows; a page swiped back to is shown whole again; picType 1 offers forwarding too. */
    @Test
    public void pagerRules() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPagerActivityV3.class)
                .putExtra("rect", new Rect(0, 0, 50, 50)).putExtra("picType", 1)
                .putStringArrayListExtra("array", new ArrayList<>(photos.subList(1, 3)));
        PhotoPagerActivityV3 viewer = Robolectric.buildActivity(PhotoPagerActivityV3.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.photoPager);
        PinchImageView image = shown(pager);
        float fit = scale(image);
        pinch(pager, 0.4f, 0.5f, 0.8f);
        // Zoomed in, the first swipe is used by the image to pan, so the page stays at 0 and the
        // scale stays above fit.
        swipe(pager, 1);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(scale(image) > fit);
        // With the image's edge now showing, the same swipe moves to page 1.
        swipe(pager, 1);
        assertEquals(1, pager.getCurrentItem());
        swipe(pager, -1);
        assertEquals(0, pager.getCurrentItem());
        // Back on page 0, the image is at its fitted scale again.
        assertEquals(fit, scale(image), 0.001f);

        longPress(pager);
        assertEquals("转发 | 保存到手机 |", Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    // ---- view one image ----

    @Test
    public void viewOneImage() throws Exception {
        AlphActivity alph = Robolectric.buildActivity(AlphActivity.class,
                new Intent().putExtra("bitmap", "file://" + photos.get(1))).setup().get();
        PinchImageView image = alph.findViewById(R.id.iv);
        // A drawable alone is not enough, because AlphActivity shows a default image before
        // loading, as pinchRules relies on; width 160 shows p1 arrived.
        Async.until(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 160);
        tap(image);
        assertTrue(alph.isFinishing());
    }

    /** Pinching zooms between whole (the default head for a missing image) and four times that; a zoomed image pans no further than its edges; a new image is shown whole. */
    @Test
    public void pinchRules() throws Exception {
        AlphActivity alph = Robolectric.buildActivity(AlphActivity.class, new Intent()).setup().get();
        PinchImageView image = alph.findViewById(R.id.iv);
        assertTrue(image.getDrawable() != null);
        float fit = scale(image);
        // Each pinch widens from 0.36 to 0.98, about 2.7 times. Two would pass 7 times, so ending
        // at exactly 4 × fit shows the zoom is capped.
        for (int i = 0; i < 2; i++) pinch(image, 0.36f, 0.45f, 0.98f);
        assertEquals(4 * fit, scale(image), 0.001f);
        // A drag far to the right stops with the image's left edge at 0.
        drag(image, 2000);
        assertEquals(0, matrix(image, Matrix.MTRANS_X), 0.5f);
        drag(image, -4000);
        // A drag far to the left stops with the right edge at the view's right: translation equals
        // width − 4·fit·intrinsic width.
        assertEquals(image.getWidth() - 4 * fit * image.getDrawable().getIntrinsicWidth(), matrix(image, Matrix.MTRANS_X), 0.5f);
        // Pinching in twice would shrink below fit, so ending exactly at fit shows the lower
        // bound.
        for (int i = 0; i < 2; i++) pinch(image, 0.98f, 0.9f, 0.36f);
        assertEquals(fit, scale(image), 0.001f);

        pinch(image, 0.36f, 0.45f, 0.98f);
        image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)); // as the loader sets one
        // A new 100-pixel bitmap is fitted to the view's width, scale width/100, dropping the
        // earlier zoom.
        assertEquals(image.getWidth() / 100f, scale(image), 0.001f);
    }

    // ---- helpers ----

    private static GalleryActivity gallery(Intent extras) {
        // Merges the caller's extras into an explicit intent, then waits until the grid has laid
        // out exactly three cells.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtras(extras);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(com.zenratec.R.id.gridGallery);
        Async.until(() -> grid.getChildCount() == 3); // the missing file left out
        return gallery;
    }

    private static void check(GridView grid, int position) {
        grid.getChildAt(position).findViewById(com.zenratec.R.id.cb_select_tag).performClick();
        // Runs the tasks due now so that the label and any toast are updated before the caller
        // asserts.
        idle(0);
    }

    /** The grid shows a checked image under a grey layer. */
    private static boolean isChecked(GridView grid, int position) {
        Drawable layer = grid.getChildAt(position).findViewById(com.zenratec.R.id.v_selected_frame).getBackground();
        return ((ColorDrawable) layer).getColor() == 0x66000000;
    }

    private static ViewPager pager(Activity gallery) {
        // Runs pending tasks first, then requires pic_content to be visible and takes its first
        // child as the ViewPager.
        idle(0);
        assertTrue(gallery.findViewById(com.zenratec.R.id.pic_content).isShown());
        return (ViewPager) ((ViewGroup) gallery.findViewById(com.zenratec.R.id.pic_content)).getChildAt(0);
    }

    /** The check mark on the preview's shown page. */
    private static View pageCheck(ViewPager pager) {
        return ((ViewGroup) current(pager)).getChildAt(1);
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both down and up are sent because an Activity acts on back when the key is released; the
        // idle then applies the result.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    private static View current(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scrollX; if none
            // matches, as mid-scroll, the lookup fails.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    /** The shown page's image, once loaded. */
    private static PinchImageView shown(ViewPager pager) {
        PinchImageView image = current(pager).findViewById(R.id.image);
        Async.until(() -> image.getDrawable() != null);
        return image;
    }

    /** The colour the page draws at its centre. */
    private static int drawn(View page) {
        // Draws the page offscreen into a bitmap of its own size, which only gives real pixels
        // under NATIVE graphics.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap.getPixel(page.getWidth() / 2, page.getHeight() / 2);
    }

    /** The image's zoom (MSCALE_X) or left edge (MTRANS_X) on screen. */
    private static float matrix(PinchImageView image, int index) {
        float[] values = new float[9];
        // The matrix values come back as a row-major 3×3 array, which MSCALE_X and MTRANS_X index
        // into.
        image.getImageMatrix().getValues(values);
        return values[index];
    }

    private static float scale(PinchImageView image) {
        return matrix(image, Matrix.MSCALE_X);
    }

    private static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs what falls due, which
        // gives gestures their timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A touch gesture, 16 ms a step: each step gives every finger's x, y in the view. The first step
     * puts a finger down, the last lifts it; a step with more fingers than the one before puts the
     * second down, one with more than the next lifts it.
     */
    private static void gesture(View view, float[]... steps) {
        // Every event shares this down time, while each event time is read afresh after the
        // previous step's 16 ms idle.
        long down = SystemClock.uptimeMillis();
        for (int s = 0; s < steps.length; s++) {
            // Only the second finger, index 1, ever goes down or up on its own. For example, a
            // pinch with three spans has six steps of 1, 2, 2, 2, 2, 1 fingers, giving DOWN,
            // POINTER_DOWN, MOVE, MOVE, POINTER_UP, UP.
            int n = steps[s].length / 2, action = s == 0 ? MotionEvent.ACTION_DOWN
                    : s == steps.length - 1 ? MotionEvent.ACTION_UP
                    : n > steps[s - 1].length / 2 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : n > steps[s + 1].length / 2 ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
            for (int i = 0; i < n; i++) {
                props[i] = new MotionEvent.PointerProperties();
                props[i].id = i;
                props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = steps[s][2 * i];
                coords[i].y = steps[s][2 * i + 1];
                coords[i].pressure = coords[i].size = 1;
            }
            // The trailing arguments are meta state 0, button state 0, x and y precision 1, device
            // 0, edge flags 0, a touchscreen source and flags 0.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords,
                    0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            view.dispatchTouchEvent(event);
            // Recycled once dispatched, so nothing may keep the event after dispatchTouchEvent
            // returns.
            event.recycle();
            idle(16);
        }
        for (int frame = 0; frame < 60; frame++) { // the frames a device draws while a page settles
            view.computeScroll();
            idle(16);
        }
    }

    /** One finger at these shares of the view's width, halfway down. */
    private static float[][] finger(View view, float... xs) {
        float[][] steps = new float[xs.length][];
        for (int i = 0; i < xs.length; i++) steps[i] = new float[] {xs[i] * view.getWidth(), view.getHeight() / 2f};
        return steps;
    }

    /** A swipe to the next page (direction 1) or back (-1). */
    private static void swipe(View view, int direction) {
        // Five steps whose last repeats the end so the lift adds no motion; 0.8 to 0.2 of the
        // width is a leftward move that asks for the next page.
        gesture(view, finger(view, direction > 0 ? new float[] {.8f, .6f, .4f, .2f, .2f} : new float[] {.2f, .4f, .6f, .8f, .8f}));
    }

    /** One finger dragged dx pixels across the view. */
    private static void drag(View view, float dx) {
        float w = view.getWidth();
        // Moves by a quarter, a half and then all of dx, repeating the end so that the UP adds no
        // further motion.
        gesture(view, finger(view, .5f, .5f + dx / w / 4, .5f + dx / w / 2, .5f + dx / w, .5f + dx / w));
    }

    private static void tap(View view) {
        // Down and up at the centre with no motion between, 16 ms apart.
        gesture(view, finger(view, .5f, .5f));
    }

    /** A finger held still for 640 ms. */
    private static void longPress(View view) {
        float[][] steps = new float[40][];
        // Arrays.fill puts the same array in every slot; gesture only reads steps, so one array
        // serves all 40.
        Arrays.fill(steps, finger(view, .5f)[0]);
        gesture(view, steps);
    }

    /** Two fingers side by side, halfway down, apart by these shares of the view's width in turn. */
    private static void pinch(View view, float... spans) {
        float cx = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Step 0 is the left finger alone. Steps 1 to k place two fingers at cx·(1 ∓ span). Step
        // k+1 repeats step k so the second finger lifts where it was. Step k+2 is the left finger
        // alone for the final UP.
        float[][] steps = new float[spans.length + 3][];
        for (int i = 0; i < spans.length; i++) steps[i + 1] = new float[] {cx * (1 - spans[i]), y, cx * (1 + spans[i]), y};
        steps[0] = Arrays.copyOf(steps[1], 2);
        steps[spans.length + 1] = steps[spans.length];
        steps[spans.length + 2] = Arrays.copyOf(steps[spans.length], 2);
        gesture(view, steps);
    }

    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills every pixel with the one colour, so any pixel drawn from this image reads it back.
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
