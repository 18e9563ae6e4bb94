/*
 * Drives the hot-video invite screen: it binds the activity's layout, sends pull-to-refresh to
 * InviteHotVideoActivity.refresh, opens the recorder from the record button and shows an invite
 * page in a web view sized to the screen. showVideos puts the video list fragments in a pager and
 * keeps the scroll layout pointed at the page on screen, while each fragment reports loading back
 * through onLoadingChanged. The host activity must forward resume, pause and destroy so the web
 * view follows its lifecycle, and must call finishRefresh once a refresh it started is done.
 */
package com.calbenor.android.wallet.invitevideo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.userinfo.tab.LoadStateFragment;
import com.calbenor.android.ui.ugc.userinfo.tab.UserInfoListFragment;
import com.calbenor.android.wallet.activity.InviteHotVideoActivity;
import com.calbenor.android.wallet.invite.WalletAnalytics;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.loading.MageLoadingView;
import com.calbenor.base.widget.scrollable.ScrollableLayout;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;

import java.lang.reflect.Field;
import java.util.List;

public class BaseInviteVideoView implements LoadStateFragment.LoadingCallback{

    private Activity activity;

    private ScrollableLayout scrollLayout;

    private final SmartRefreshLayout refreshLayout;

    private final ImageView backButton;

    private ViewPager viewPager;

    /**
     * Index of the selected page; it is kept across showVideos calls, so a new adapter reopens the
     * same tab.
     */
    private int currentPage = 0;

    private List<UserInfoListFragment> videoPages;

    private MageLoadingView loadingView;

    private View recordButton;

    private SimpleWebView webView;

    private String topic;


    public BaseInviteVideoView(Activity activity) {
        this.activity = activity;
        this.scrollLayout = activity.findViewById(R.id.sl_root);
        this.refreshLayout = activity.findViewById(R.id.pf_Layout);
        refreshLayout.c(false);
        this.backButton = this.activity.findViewById(R.id.iv_user_back);
        this.viewPager = activity.findViewById(R.id.sl_vp);
        loadingView = activity.findViewById(R.id.invite_loading);
        recordButton = activity.findViewById(R.id.invite_record_video);
        webView = activity.findViewById(R.id.invite_video_webview);
        // Listeners are bound and the web view resized only here, after every view has been found,
        // since both read those fields.
        bindListeners();
        adjustWebViewSize();
    }

    private void adjustWebViewSize() {
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth();
        // The height keeps a 90:71 width-to-height ratio with integer division, e.g. a 1080 px
        // wide screen gives 1080 * 71 / 90 = 852 px.
        layoutParams.height = ScreenUtils.getScreenWidth() * 71 / 90;
        webView.setLayoutParams(layoutParams);
    }

    private void bindListeners() {
        refreshLayout.a((com.calbenor.base.widget.smartrefreshlayout.c.c) rLayout -> {
            // Refresh goes ahead only when online and only when the host is
            // InviteHotVideoActivity; offline, the refresh layout gets the same call that
            // finishRefresh makes, and a network error toast is shown.
            if (NetworkUtils.isNetworkAvailable()) {
                if (activity instanceof InviteHotVideoActivity) {
                    ((InviteHotVideoActivity)activity).refresh();
                }
            } else {
                if (refreshLayout != null) {
                    refreshLayout.j();
                    ToastUtils.showToastRes(R.string.g_network_error);
                }
            }
        });
        backButton.setOnClickListener(v -> {
            if (activity != null) {
                activity.finish();
            }
        });
        recordButton.setOnClickListener(v -> {
            WalletAnalytics.reportRecordContentClick();
            Video video = new Video();
            // The topic is set only when this value is non-empty, so otherwise the recorder opens
            // with no topic.
            topic = AppSettings.getAdvertisingId();
            if (!CollectionUtils.isEmpty(topic)) {
                video.setTopic(topic);
            }
            video.setResType(1);
            RecordNav.navigateToRecord(activity, ToRecordExtra.builder().video(video).build());
        });
    }

    public void showVideos(List<UserInfoListFragment> videoPages) {
        // A null or empty list is ignored, and the pager keeps whatever it showed before.
        if (videoPages != null && videoPages.size() > 0) {
            this.videoPages = videoPages;
            for (UserInfoListFragment fragment : videoPages) {
                // Each fragment reports its loading state to onLoadingChanged, which toggles the
                // one shared loading view.
                fragment.setCallback(this);
            }
            InviteFragmentAdapter adapter = new InviteFragmentAdapter(((FragmentActivity)activity).getSupportFragmentManager(), videoPages);
            // With the limit equal to the page count, every page stays alive, so switching tabs
            // never rebuilds a list.
            viewPager.setOffscreenPageLimit(videoPages.size());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentPage);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    // The scroll layout must track the visible fragment so scrolling hands off to
                    // the list on screen. The first page is set the same way below, because the
                    // listener is added after setCurrentItem and so gets no call for it.
                    scrollLayout.getHelper().setCurrentScrollable(BaseInviteVideoView.this.videoPages.get(currentPage));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            scrollLayout.getHelper().setCurrentScrollable(videoPages.get(currentPage));
        }

    }

    public void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.j();
        }
    }

    public void loadVideoUrl(String url) {
        if (webView != null) {
            webView.setCacheable(true);
            // The bridge is registered before loadUrl so scripts in the page loaded here can reach
            // it under the name mage.
            webView.addJavascriptInterface(new JsBridge(activity), "mage");
            webView.loadUrl(url);
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onDestroy() {
        if (webView != null) {
            webView.onDestroy();
        }
    }


    private static class InviteFragmentAdapter extends FragmentStatePagerAdapter {

        private List<UserInfoListFragment> fragments;

        public InviteFragmentAdapter(FragmentManager fm, List<UserInfoListFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reflection reads the support Fragment's private saved-state field; any failure is
            // only logged, and the instance is still returned.
            Object obj = super.instantiateItem(container, position);
            // give the fragment's saved state bundle the fragment class loader
            try {
                Field field = Fragment.class.getDeclaredField("mSavedFragmentState");
                field.setAccessible(true);
                Bundle bundle = (Bundle) field.get(obj);
                if (bundle != null) {
                    bundle.setClassLoader(Fragment.class.getClassLoader());
                }
            } catch (Exception e) {
                Logger.error("instantiateItem error" + e.toString());
            }
            return obj;
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // The view is set to GONE rather than INVISIBLE, so it takes no space while idle.
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
