/*
 * Paged news-notice list with pull-to-refresh and automatic load-more. Both gestures ask
 * HomeManager for a page, and results come back as sticky NewsListEvents on the main thread.
 * There, page 1 replaces the adapter data and later pages append to it. The page field records the
 * last page that loaded, so load-more always asks for the next one, and a failed first page falls
 * back to HomeManager's local query. Tapping a row opens its detail URL in WebviewActivity.
 */
package com.jalverix.guishui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseEventActivity;
import com.jalverix.guishui.util.log.Logger;
import com.jalverix.guishui.util.CommonAdapter;
import com.jalverix.guishui.util.ViewHolder;
import com.jalverix.guishui.home.ApiUrls;
import com.jalverix.guishui.home.HomeManager;
import com.jalverix.guishui.home.event.NewsListEvent;
import com.jalverix.guishui.home.struct.NewsItem;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.loadmore.LoadMoreContainer;
import in.srain.cube.views.ptr.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息公告
 */
public class NewsListAct extends BaseEventActivity {
    private static Logger logger = Logger.getLogger(NewsListAct.class);
    private CommonAdapter<NewsItem> adapter;
    /**
     * Last page that loaded successfully; reset to 1 on refresh and advanced only from a
     * successful event.
     */
    private int page = 1;
    private ListView listView;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_newslist);
        setTitle(R.string.title_news);
        initViews();

        // Starts a refresh without a pull, which runs onRefreshBegin and fetches page 1 as soon as
        // the screen opens.
        refreshLayout.autoRefresh(true, 200);
    }

    private void initViews() {
        listView = findViewById(R.id.list);
        refreshLayout = findViewById(R.id.rotate_header_web_view_frame);
        loadMoreContainer = findViewById(R.id.load_more);
        adapter = new CommonAdapter<NewsItem>(this, new ArrayList<NewsItem>(), R.layout.item_news) {

            @Override
            protected void convert(ViewHolder holder, NewsItem bean, int position) {
                holder.setText(R.id.news_subject, bean.getTitle())
                        .setText(R.id.date, bean.getDate())
                        .setText(R.id.scoure, bean.getSource())
                        .setImageUrl(R.id.news_pic, bean.getImage());
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns Object, so the cast and the id lookup are wrapped; any failure
                // is logged instead of crashing the tap.
                try {
                    openNewsDetail(((NewsItem) adapter.getItem(position)).getId());
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        });

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the list itself, so pull-to-refresh starts only when the list is scrolled
                // to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                logger.debug("onRefreshBegin");
                page = 1;
                HomeManager.getInstance().queryFinancialRemote(NewsListAct.this, page);
            }
        });

        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setShowLoadingForFirstPage(true);
        loadMoreContainer.setAutoLoadMore(true);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                logger.debug("onLoadMore");
                // Asks for page + 1 without changing page. page moves only when the result
                // succeeds, so a failed load retries the same page.
                HomeManager.getInstance().queryFinancialRemote(NewsListAct.this, page + 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHomeEvent(NewsListEvent event) {
        logger.debug("onHomeEvent --> EventFinancialInfo %s %s %d",event.success, event.message,event.page);
        // Only the page 1 response ends the pull-to-refresh spinner, whether it succeeded or not.
        if (event.page==1){
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
        }
        if (event.success) {
            if (event.page == 1) {
                adapter.setData(event.newsItems);
            } else {
                adapter.addData(event.newsItems);
            }
            page = event.page;
            // Page size is taken as 10: a full page of 10 reports more data, while for example 7
            // items marks the last page. Zero items is reported as an empty result.
            loadMoreContainer.loadMoreFinish(event.newsItems.isEmpty(),  event.newsItems.size()==10?true : false);
        } else {
            // A failed first page falls back to the locally held data instead of showing an error.
            if (1==event.page) {
                HomeManager.getInstance().queryFinancialLocal(this);
            } else {
                // A failed later page ends the loading state and replaces the footer text with
                // 没有更多了.
                loadMoreContainer.loadMoreFinish(true, true);
                loadMoreContainer.setText("没有更多了");
            }
        }
        // Cleared so the same sticky result is not replayed on the next subscription.
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);
    }

    protected void openNewsDetail(String id) {
        logger.debug("switchToAdCaisui");
        Intent intent = new Intent(this, WebviewActivity.class);
        // newsDetailUrl is a format string: the item id fills its placeholder, and the result is
        // passed as the href extra.
        intent.putExtra("href", String.format(ApiUrls.newsDetailUrl, id));
        startActivity(intent);
    }

}
