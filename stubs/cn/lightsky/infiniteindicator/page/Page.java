// Stand-in for the InfiniteIndicator banner library's page.
package cn.lightsky.infiniteindicator.page;

/** One banner page: its data (the link), the image it shows (res) and its click listener. */
public class Page {
    public final String data;
    public final Object res;
    public final OnPageClickListener listener;

    public Page(String data, Object res, OnPageClickListener listener) {
        this.data = data;
        this.res = res;
        this.listener = listener;
    }
}
