// Stand-in for the load-more part of the pull-to-refresh library (not in ultra-ptr 1.0.11).
package in.srain.cube.views.ptr.loadmore;

/** Asked for the next page when the list reaches its end. */
public interface LoadMoreHandler {
    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
