// Stand-in for the InfiniteIndicator banner library's page click listener.
package cn.lightsky.infiniteindicator.c;

/** Told when a banner page is tapped. */
public interface a_2 {
    void a(int position, b_2 page);
}
