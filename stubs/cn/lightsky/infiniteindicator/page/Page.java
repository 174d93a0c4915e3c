// Stand-in for the InfiniteIndicator banner library's page.
package cn.lightsky.infiniteindicator.c;

/** One banner page: its data (the link), the image it shows (res) and its click listener. */
public class b_2 {
    public final String data;
    public final Object res;
    public final a_2 listener;

    public b_2(String data, Object res, a_2 listener) {
        this.data = data;
        this.res = res;
        this.listener = listener;
    }
}
