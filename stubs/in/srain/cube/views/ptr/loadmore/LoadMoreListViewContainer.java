// Stand-in for the load-more part of the pull-to-refresh library (not in ultra-ptr 1.0.11):
// wraps the ListView that is its first child and loads the next page at the list's end.
package in.srain.cube.views.ptr.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class LoadMoreListViewContainer extends FrameLayout implements LoadMoreContainer {
    private ListView listView;
    private TextView footer;
    private LoadMoreHandler handler;
    private boolean showLoadingForFirstPage;
    private boolean autoLoadMore = true;
    private boolean hasMore;
    private boolean loading;
    private int lastCount;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (ListView) getChildAt(0);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once per list length, so a failed page is not asked again on every layout.
                if (autoLoadMore && totalItemCount != lastCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    /** Adds the default footer, a line of text under the list that also loads more when tapped. */
    public void useDefaultFooter() {
        // A plain TextView with fixed texts, whereas the library's default footer is its own
        // LoadMoreDefaultFooterView.
        footer = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setGravity(Gravity.CENTER);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        listView.addFooterView(footer);
        footer.setText(showLoadingForFirstPage ? "加载中..." : "");
    }

    @Override
    public void setShowLoadingForFirstPage(boolean show) {
        showLoadingForFirstPage = show;
        if (footer != null) {
            footer.setText(show ? "加载中..." : "");
        }
    }

    @Override
    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.handler = handler;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        loading = false;
        if (!emptyResult) lastCount = -1; // a page came: the list's end may ask again, even at a length seen before (after a reload)
        this.hasMore = hasMore;
        setText(emptyResult ? "暂无数据" : hasMore ? (autoLoadMore ? "上拉加载更多" : "点击加载更多") : "没有更多了");
    }

    public void setText(String text) {
        if (footer != null) {
            footer.setText(text);
        }
    }

    private void loadMore() {
        if (hasMore && !loading && handler != null) {
            loading = true;
            lastCount = listView.getCount();
            setText("加载中...");
            handler.onLoadMore(this);
        }
    }
}
