// Stand-in for the InfiniteIndicator banner library's page click listener.
package cn.lightsky.infiniteindicator.page;

/** Told when a banner page is tapped. */
public interface OnPageClickListener {
    void onPageClick(int position, Page page);
}
