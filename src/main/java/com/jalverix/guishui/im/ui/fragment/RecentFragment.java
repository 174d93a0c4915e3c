package com.jalverix.guishui.im.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.MainActivity;
import com.jalverix.guishui.im.imservice.entity.RecentInfo;
import com.jalverix.guishui.im.imservice.event.RecentInfoEvent;
import com.jalverix.guishui.im.imservice.event.UnreadEvent;
import com.jalverix.guishui.im.imservice.manager.IMSessionManager;
import com.jalverix.guishui.im.imservice.manager.IMUnreadMsgManager;
import com.jalverix.guishui.im.ui.recent.RecentInfoAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 消息页：最近会话列表，会话或未读数变化时刷新，并把未读总数显示在消息标签上
 */
public class RecentFragment extends Fragment {
    private RecentInfoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        adapter = new RecentInfoAdapter(getActivity());
        ((ListView) view.findViewById(R.id.recent_list)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        refresh(IMSessionManager.instance().getRecentListInfo());
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecentInfoEvent(RecentInfoEvent event) {
        refresh(event.getRecentInfoList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadEvent(UnreadEvent event) {
        refresh(IMSessionManager.instance().getRecentListInfo());
    }

    private void refresh(List<RecentInfo> list) {
        adapter.setRecentList(list);
        ((MainActivity) getActivity()).setUnreadCount(IMUnreadMsgManager.instance().getTotalUnreadCnt());
    }
}
