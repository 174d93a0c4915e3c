/*
 * Builds the start page: a pull-to-refresh frame holding an image banner, a short news list and
 * two invoice-total rows. Loading is chained through sticky EventBus events handled on the main
 * thread. Creating the view or pulling to refresh asks HomeManager for adverts. A successful
 * AdvertEvent then requests news and, for a logged-in user, records, and each result event fills
 * the UI and is removed from the sticky cache. Failed advert or news results fall back to the
 * local queries. The checkbox decides whether the money fields show amounts or a mask, and two of
 * the three buttons send a logged-out user to login first.
 */
package com.jalverix.guishui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.page.OnPageClickListener;
import cn.lightsky.infiniteindicator.page.Page;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.LoginActivity;
import com.jalverix.guishui.activity.NewsListAct;
import com.jalverix.guishui.activity.WebviewActivity;
import com.jalverix.guishui.activity.base.BaseActivity;
import com.jalverix.guishui.util.CommonAdapter;
import com.jalverix.guishui.util.UniversalImageLoader;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.util.ViewHolder;
import com.jalverix.guishui.util.log.Logger;
import com.jalverix.guishui.fragment.base.BaseEventFragment;
import com.jalverix.guishui.home.HomeManager;
import com.jalverix.guishui.home.ApiUrls;
import com.jalverix.guishui.home.event.AdvertEvent;
import com.jalverix.guishui.home.event.NewsListEvent;
import com.jalverix.guishui.home.event.RecordListEvent;
import com.jalverix.guishui.home.struct.NewsItem;
import com.jalverix.guishui.home.struct.RecordItem;
import com.jalverix.guishui.mallweb.MallActivity;
import com.jalverix.guishui.mallweb.TWebSite;
import com.jalverix.guishui.view.CustomListView;
import com.jalverix.guishui.view.ResultCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StartPageFragmentV2 extends BaseEventFragment implements View.OnClickListener {
    private static Logger logger = Logger.getLogger(StartPageFragmentV2.class);

    private InfiniteIndicator indicator;
    private CustomListView listView;
    private CheckBox showCheckBox;
    private CommonAdapter<NewsItem> adapter;
    private LinearLayout recordList;
    private PtrClassicFrameLayout ptrFrame;
    private TextView recordSubject, recordTime, recordTotal;
    private TextView recordSubject2, recordTime2, recordTotal2;
    /**
     * Backing list for the news adapter. It holds at most four items and is refilled in place by
     * the NewsListEvent handler, so the adapter keeps the same reference.
     */
    private List<NewsItem> financialItems = new ArrayList<>();
    /**
     * Records from the last successful RecordListEvent, kept so the checkbox can redraw the totals
     * without a new query.
     */
    private List<RecordItem> records = new ArrayList<>();
    /**
     * Host activity captured in initView. The adapter and the intents below use it, so it is null
     * until initView runs.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        logger.debug("Home onCreateView");

        View root = inflater.inflate(R.layout.fragment_startpage_old, container, false);
        // initView must run first, because it sets context and listView, which initAdapter reads.
        initView(root);
        initAdapter();

        return root;
    }

    private void initAdapter() {
        // The adapter is built once per fragment instance, and the item click listener and
        // setAdapter sit inside the same guard.
        if (adapter == null) {
            adapter = new CommonAdapter<NewsItem>(context, financialItems, R.layout.item_gridview) {
                @Override
                public void convert(ViewHolder helper, NewsItem newsItem, int position) {
                    // Each row binds the image URL, title and date of the NewsItem at that
                    // position.
                    helper.setImageUrl(R.id.imageView_item, newsItem.getImage())
                            .setText(R.id.textView_item, newsItem.getTitle())
                            .setText(R.id.textView_time, newsItem.getDate());
                }
            };

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes financialItems, the list the adapter draws, so the tapped
                    // row's id builds the detail URL.
                    openHrefPage(financialItems.get(position).getId());
                }
            });

            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug("Home onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("Home onResume");

        // Visibility is rechecked on every resume, so logging in or out elsewhere shows or hides
        // the record rows when the page returns. A logged-in user also gets a fresh record query,
        // which the RecordListEvent handler answers.
        if (!AppUtils.isLoggedIn(getContext())) {
            recordList.setVisibility(View.GONE);
        } else {
            recordList.setVisibility(View.VISIBLE);

            HomeManager.getInstance().queryRecordRemote(AppUtils.getUserId(getActivity()));
        }
    }

    private void initView(View root) {

        logger.debug("initView");

        context = getActivity();

        ptrFrame = root.findViewById(R.id.rotate_header_web_view_frame);
        indicator = root.findViewById(R.id.infinite_anim_circle);
        listView = root.findViewById(R.id.lv_listview);

        recordSubject = root.findViewById(R.id.record_subject);
        recordTime = root.findViewById(R.id.record_time);
        recordTotal = root.findViewById(R.id.record_total);

        recordSubject2 = root.findViewById(R.id.record_subject2);
        recordTime2 = root.findViewById(R.id.record_time2);
        recordTotal2 = root.findViewById(R.id.record_total2);

        showCheckBox = root.findViewById(R.id.isshow_checkBox);

        recordList = root.findViewById(R.id.my_record_list);

        root.findViewById(R.id.more_caishui_btn).setOnClickListener(this);
        root.findViewById(R.id.search).setOnClickListener(this);
        root.findViewById(R.id.search_list).setOnClickListener(this);

        // Starts the chain: the AdvertEvent that answers this query triggers the news and record
        // queries.
        HomeManager.getInstance().queryAdvertRemote(getContext());

        // Horizontal swipes on the banner must not start a refresh.
        ptrFrame.disableWhenHorizontalMove(true);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                logger.debug("onRefreshBegin");

                // A refresh only re-queries adverts. The spinner stops in the NewsListEvent
                // handler once news arrives.
                HomeManager.getInstance().queryAdvertRemote(getContext());
            }
        });

        indicator.setStopScrollWhenTouch(true);

        showCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked shows the amounts: both totals first read "0.00", then each record
                // writes its money into the first row when its type is "month" and into the second
                // otherwise. A type with no record stays at "0.00", and a repeated type keeps the
                // last record's amount. Unchecked masks both with "****".
                if (isChecked) {
                    recordTotal.setText("0.00");
                    recordTotal2.setText("0.00");

                    for (int i = 0; i < records.size(); i++) {
                        RecordItem tRecord = records.get(i);

                        if (records.get(i).getType().equals("month")) {
                            recordTotal.setText(tRecord.getMoney());
                        } else {
                            recordTotal2.setText(tRecord.getMoney());
                        }
                    }
                } else {
                    recordTotal.setText("****");
                    recordTotal2.setText("****");
                }
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHomeEvent(AdvertEvent event) {
        logger.debug("onHomeEvent --> EventAdvertInfo %s %s", event.success, event.message);

        // On success the news and record queries follow and the banner is rebuilt from the event's
        // parallel URL lists. On failure only the local advert query runs.
        if (event.success) {
            HomeManager.getInstance().queryFinancialRemote(getContext(), 1);

            if (AppUtils.isLoggedIn(getContext())) {

                recordList.setVisibility(View.VISIBLE);

                HomeManager.getInstance().queryRecordRemote(AppUtils.getUserId(getActivity()));
            } else {
                recordList.setVisibility(View.GONE);
            }

            resetAdvertInfo(event.imageUrls, event.linkUrls);
        } else {
            HomeManager.getInstance().queryAdvertLocal(getContext());
        }

        // Sticky events stay cached in EventBus until removed, so removing this one stops it from
        // being delivered again to a later subscriber.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHomeEvent(NewsListEvent event) {
        logger.debug("onHomeEvent --> EventFinancialInfo %s %s", event.success, event.message);

        if (event.success) {
            financialItems.clear();

            // Caps the list at four items. For example, 3 or 4 items are all added through the
            // first branch, and 7 items give items 0 to 3. A null list leaves the list empty.
            if (event.newsItems != null && event.newsItems.size() < 5) {
                financialItems.addAll(event.newsItems);
            } else if (event.newsItems != null) {
                for (int i = 0; i < 4; i++) {
                    financialItems.add(event.newsItems.get(i));
                }
            }

            // This runs even when nothing was added, so the list can redraw empty.
            adapter.notifyDataSetChanged();

            // Ends a pull-to-refresh begun in onRefreshBegin. Only a successful news result
            // reaches this point.
            if (ptrFrame.isRefreshing()) {
                ptrFrame.refreshComplete();
            }
        } else {
            HomeManager.getInstance().queryFinancialLocal(getContext());
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHomeEvent(RecordListEvent event) {
        logger.debug("onHomeEvent --> EventRecordInfo %s %s", event.success, event.message);

        // A failed result leaves the previous rows and stored records untouched.
        if (event.success) {
            records.clear();
            records.addAll(event.records);

            for (int i = 0; i < records.size(); i++) {
                RecordItem tRecord = records.get(i);

                // Routes by type: "month" fills the first row and any other type fills the second.
                // The amount follows the checkbox state at the moment the event arrives.
                if (records.get(i).getType().equals("month")) {
                    recordSubject.setText("本月代开发票金额");
                    recordTime.setText(tRecord.getPeriod());

                    if (showCheckBox.isChecked()) {
                        recordTotal.setText(tRecord.getMoney());
                    } else {
                        recordTotal.setText("****");
                    }

                } else {
                    recordSubject2.setText("本年代开发票金额");
                    recordTime2.setText(tRecord.getPeriod());

                    if (showCheckBox.isChecked()) {
                        recordTotal2.setText(tRecord.getMoney());
                    } else {
                        recordTotal2.setText("****");
                    }
                }
            }
        }

        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three buttons registered in initView; any other id is ignored.
        switch (v.getId()) {
            case R.id.search:
                switchToInvoiceQuery();
                break;

            case R.id.search_list:
                switchToRecordList();
                break;

            case R.id.more_caishui_btn:
                switchToNewMore();
                break;

            default:
                break;
        }
    }

    /**
     * urls and hrefs are parallel lists: page i pairs hrefs.get(i) with urls.get(i). hrefs must be
     * at least as long as urls.
     */
    protected void resetAdvertInfo(final List<String> urls, final List<String> hrefs) {
        logger.debug("resetAdvertInfo");

        // One Page is made per image URL, so the banner's length follows urls, not hrefs.
        List<Page> pages = new ArrayList<>();

        for (int i = 0; i < urls.size(); i++) {
            pages.add(new Page(hrefs.get(i), urls.get(i), new OnPageClickListener() {
                @Override
                public void onPageClick(int position, Page page) {
                }
            }));

        }

        indicator.setImageLoader(UniversalImageLoader.create(getContext()));
        indicator.addPages(pages);
        indicator.setPosition(InfiniteIndicator.IndicatorPosition.Center_Bottom);
        indicator.start(2000);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // disable pull-to-refresh while the banner is being dragged
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    ptrFrame.setEnabled(false);
                } else {
                    // Refresh is enabled again for every other state, so it works once the
                    // finger leaves the banner.
                    ptrFrame.setEnabled(true);
                }
            }
        });
    }

    protected void switchToInvoiceQuery() {
        logger.debug("switchToFapiaoChaxun");

        // Both this and switchToRecordList send a logged-out user to login and return, so the
        // requested screen is not opened by this call.
        if (!AppUtils.isLoggedIn(getContext())) {
            startActivity(LoginActivity.createIntent(context));

            return;
        }

        // For a logged-in user, the camera permission flow decides what happens next.
        requestCameraPermission();
    }

    protected void switchToRecordList() {
        logger.debug("switchToRecordList");

        if (!AppUtils.isLoggedIn(getContext())) {
            startActivity(LoginActivity.createIntent(context));

            return;
        }

        // Opens the record list as a web page in MallActivity, titled by the first TWebSite
        // argument.
        Intent intent = MallActivity.createIntent(getActivity(), new TWebSite("代开记录", ApiUrls.newsListPageUrl));
        startActivity(intent);

    }

    protected void switchToNewMore() {
        logger.debug("switchToNewMore");

        // No login check here: the news list opens for any user.
        Intent intent = new Intent(context, NewsListAct.class);

        startActivity(intent);
    }

    protected void openHrefPage(String id) {
        Intent intent = new Intent(context, WebviewActivity.class);

        // newsDetailUrl is a format string, and the item id fills its placeholder.
        intent.putExtra("href", String.format(ApiUrls.newsDetailUrl, id));

        startActivity(intent);
    }

    private void requestCameraPermission() {
        List<String> permissions = new ArrayList<>();
        List<String> notes = new ArrayList<>();

        permissions.add(Manifest.permission.CAMERA);
        notes.add("相机");

        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        BaseActivity baseActivity = (BaseActivity) getActivity();

        // The permission list and the note list are parallel, one note per permission. The
        // viewIndexUrl page is started from the callback's onCancel path.
        baseActivity.checkPermissions(new ResultCallback() {
            @Override
            public void onSelected(List<String> permissions) {
            }

            @Override
            public void onCancel() {
                Intent intent = MallActivity.createIntent(getActivity(), new TWebSite("国税代开", ApiUrls.viewIndexUrl));

                startActivity(intent);
            }
        }, permissions, notes);
    }

}
