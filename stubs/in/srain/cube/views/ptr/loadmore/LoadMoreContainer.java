// Stand-in for the load-more part of the pull-to-refresh library (not in ultra-ptr 1.0.11).
package in.srain.cube.views.ptr.loadmore;

/** A view that asks its handler for more items at the end of its list. */
public interface LoadMoreContainer {
    /**
     * The library's interface also has loadMoreError and setters for the footer view.
     */
    void setShowLoadingForFirstPage(boolean show);

    void setAutoLoadMore(boolean auto);

    void setLoadMoreHandler(LoadMoreHandler handler);

    /** A page has arrived: whether it was empty and whether more pages follow. */
    void loadMoreFinish(boolean emptyResult, boolean hasMore);
}
