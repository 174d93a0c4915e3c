/*
 * Shows the signed-in user's profile summary and routes taps to the profile, suggestion, about and
 * record pages. onCreateView inflates and binds the layout and fills it from UserInfoStore when
 * logged in. onResume fills it again without a login check and loads the stored photo into the
 * round head image. goOnclick maps each bound row id to a screen, and onActivityResult swaps in a
 * new photo URL returned under the "Back" extra. Every later method uses the context field set in
 * onCreateView, so they depend on onCreateView having run first.
 */
package com.jalverix.guishui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.AboutAct;
import com.jalverix.guishui.activity.SuggestAct;
import com.jalverix.guishui.activity.UserInfoAct;
import com.jalverix.guishui.util.log.Logger;
import com.jalverix.guishui.fragment.base.BaseFragment;
import com.jalverix.guishui.home.ApiUrls;
import com.jalverix.guishui.mallweb.MallActivity;
import com.jalverix.guishui.mallweb.TWebSite;
import com.jalverix.guishui.mine.UserInfoStore;
import com.jalverix.guishui.mine.struct.TUserInfo;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 用户中心
 */
public class MineFragment extends BaseFragment {

    private static Logger logger = Logger.getLogger(MineFragment.class);

    @Bind(R.id.tv_username)
    TextView tvUsername;
    @Bind(R.id.tv_company)
    TextView tvCompany;
    @Bind(R.id.user_head_pic)
    CircleImageView userHeadPic;
    /**
     * Taken from the stored TUserInfo. A value of 1 shows the employer plus department and post, 2
     * shows company name and tax number, and 0 shows only the mobile number. Any other value
     * leaves both texts as they were.
     */
    private int userType;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("Home onCreateView");
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Binding must come before refreshUserInfo, because refreshUserInfo writes into the bound
        // TextViews.
        ButterKnife.bind(this, view);
        context = getActivity();

        if (AppUtils.isLoggedIn(getContext())) {
            logger.debug("Home onDestroyView %s", AppUtils.getLoginState(getContext()));
            refreshUserInfo();
        }
        return view;
    }

    /**
     * Reloads the stored user record on each call and writes it into the two text views, with the
     * branch chosen by userType.
     */
    private void refreshUserInfo() {
        TUserInfo tUserInfo = UserInfoStore.loadUserInfo(context);
        this.userType = tUserInfo.getUserType();
        if (userType == 1) {
            tvCompany.setText(tUserInfo.getEmpName());
            // Cleared first so that a value left from an earlier call doesn't survive when neither
            // department nor post is known.
            tvUsername.setText("");

            if (UserInfoStore.hasEmployeeInfo(context)) {
                // With department "Sales" and post "Clerk" this shows "Sales—Clerk". With only one
                // of them set, that one is shown alone. With neither, the text stays empty.
                if (!tUserInfo.getDeptName().isEmpty() && !tUserInfo.getEmpPost().isEmpty()) {
                    tvUsername.setText(String.format("%s—%s", tUserInfo.getDeptName(), tUserInfo.getEmpPost()));
                } else {
                    if (!tUserInfo.getDeptName().isEmpty()) {
                        tvUsername.setText(String.format("%s", tUserInfo.getDeptName()));
                    } else if (!tUserInfo.getEmpPost().isEmpty()) {
                        tvUsername.setText(String.format("%s", tUserInfo.getEmpPost()));
                    }
                }
            }

            // This branch only ever makes the view visible. When the text is blank, the view keeps
            // whatever visibility it already had.
            if (!tvUsername.getText().toString().trim().isEmpty())
                tvUsername.setVisibility(View.VISIBLE);
        } else if (userType == 2) {
            tvCompany.setText(tUserInfo.getCompanyName());
            tvUsername.setText(tUserInfo.getTaxNum());
        } else if (userType == 0) {
            // Type 0 has no second line, so the username view is hidden and the mobile number
            // takes the company slot.
            tvUsername.setVisibility(View.GONE);
            tvCompany.setText(tUserInfo.getMobile());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("Home onResume");
        // Runs on every return to this fragment, so profile changes saved to UserInfoStore
        // elsewhere appear without recreating the view.
        refreshUserInfo();
        final String icon = UserInfoStore.loadUserInfo(context).getPhoto();
        // A photo string of five characters or fewer counts as no photo, and the head view is left
        // unchanged.
        if (ImageLoader.getInstance() != null && icon.length() > 5) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
            ImageLoader.getInstance().displayImage(icon, this.userHeadPic);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug("Home onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.debug("Home onDestroyView");
        // Clears the bound fields through the binder's unbind. refreshUserInfo must not run after
        // this until onCreateView binds again.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.rl_user_info, R.id.tr_daikai_record, R.id.info_lly, R.id.tr_advise, R.id.tr_about})
    void goOnclick(View view) {
        // info_lly and rl_user_info fall through to the same case and both open UserInfoAct.
        switch (view.getId()) {
            case R.id.info_lly:
            case R.id.rl_user_info:
                startActivity(new Intent(context, UserInfoAct.class));
                break;

            case R.id.tr_daikai_record:
                // The record list opens as a page inside MallActivity, titled by the TWebSite and
                // loaded from ApiUrls.newsListPageUrl.
                Intent intent = MallActivity.createIntent(getActivity(),
                        new TWebSite("代开记录", ApiUrls.newsListPageUrl));
                startActivity(intent);
                break;
            case R.id.tr_advise:
                startActivity(new Intent(context, SuggestAct.class));
                break;
            case R.id.tr_about:
                startActivity(new Intent(context, AboutAct.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result whose Intent carries "Back" changes the picture. requestCode is not
        // checked, so any child activity returning that extra updates the head image.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("Back")) {
                String url = data.getExtras().getString("Back");
                ImageLoader.getInstance().displayImage(url, this.userHeadPic);
            }
        }
    }
}
