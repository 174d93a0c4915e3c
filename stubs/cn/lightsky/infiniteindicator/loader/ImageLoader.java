// Stand-in for the InfiniteIndicator banner library's image loader interface.
package cn.lightsky.infiniteindicator.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one banner page's image (its res) into the page's ImageView. */
public interface ImageLoader {
    void load(Context context, ImageView targetView, Object res);
}
