/*
 * Hosts a two-page album picker, with local videos on the first tab and local pictures on the
 * second, in a ViewPager linked to a custom Tab strip. onCreateView reads the Video from the
 * arguments, and the views are set up later in onActivityCreated. The picture page reports its
 * selection through a callback that fills selectedMedia and shows or hides the complete button.
 * Pressing that button runs MediaProcessor on the selection with a progress overlay, then stores
 * the result on the Video and opens the edit or style-select screen. Tab switches send page-hidden
 * and page-shown analytics around the change of currentTab.
 */
package com.ali.android.record.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ali.android.R;
import com.ali.android.record.bean.LocalMedia;
import com.ali.android.record.helper.MediaProcessor;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.widget.loading.MageLoadingView;
import com.calbenor.base.widget.tab.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地多媒体选择
 * 组件：
 * 1.本地视频-LocalVideoFragment
 * 2.本地图片-LocalPictureFragment
 */

public class VideoAlbumFragment extends android.support.v4.app.Fragment{
    private View rootView;
    private ViewPager viewPager;
    private Tab tabLayout;
    /**
     * Index of the shown tab, 0 for local video and 1 for pictures; the analytics methods read it.
     */
    private int currentTab;
    private FragmentActivity activity;
    private LocalPictureFragment pictureFragment;
    private View backButton;
    private LinearLayout completeButton;
    private BackClickListener backClickListener;
    private MageLoadingView loadingView;
    /**
     * Holds the latest picture selection, and each callback replaces it as a whole.
     */
    private ArrayList<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * The tab text colors are resolved from the application context when the fragment is
     * constructed, so they do not need an attached activity.
     */
    private final int selectedColor = android.support.v4.content.ContextCompat.getColor(AppContext.getAppContext(), R.color.white);
    private final int unselectedColor = android.support.v4.content.ContextCompat.getColor(AppContext.getAppContext(), R.color.white_50_p);
    private Video video;
    /**
     * The video is passed in the arguments bundle under key_video, and onCreateView reads it back
     * from there.
     */
    public static VideoAlbumFragment newInstance(Video video) {
        VideoAlbumFragment fragment = new VideoAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_video", video);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, video stays null.
            video = (Video) bundle.get("key_video");
        }
        rootView = inflater.inflate(R.layout.fragment_video_album, container, false);

        return rootView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();


        bindViews();
        setupTabs();
        setupViewPager();
        setupListeners();
    }


    /**
     * pictureFragment is kept in a field so the selection callback can be attached to it, and the
     * video page receives the Video. The tab strip is linked only after the pager has its adapter.
     */
    private void setupViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        pictureFragment = new LocalPictureFragment();
        fragments.add(LocalVideoFragment.newInstance(video));
        fragments.add(pictureFragment);
        observeSelectedMedia();
        AlbumPagerAdapter albumPagerAdapter =
            new AlbumPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(albumPagerAdapter);
        viewPager.setCurrentItem(0);

        tabLayout.findViewPagerInActivity();
    }

    private void setupTabs() {
        tabLayout.enableBoldText();
        tabLayout.setTabTextSize(14);
        tabLayout.setTextColors(unselectedColor, selectedColor);
    }

    private void bindViews() {
        loadingView = (MageLoadingView) rootView.findViewById(R.id.picture_compress_loading);
        backButton = rootView.findViewById(R.id.id_iv_back);
        viewPager = (ViewPager) rootView.findViewById(R.id.video_album_viewpager);
        completeButton = (LinearLayout) rootView.findViewById(R.id.picture_complete_btn);
        tabLayout = (Tab) rootView.findViewById(R.id.album_tab);
    }

    private void setupListeners() {
        backButton.setOnClickListener(view -> {
            if (backClickListener != null) {
                backClickListener.onBackClick();
            }
        });

        // Reselecting the current tab does nothing, and positions other than 0 and 1 are ignored.
        tabLayout.setTabSelectListener(position -> {
            if (currentTab != position) {
                if (position == 0) {
                    showLocalTab();
                } else if (position == 1) {
                    showPictureTab();
                }
            }
        });

        // Processing starts on the current selection, and the analytics event with the selection
        // count is sent right after startProcessing returns, without waiting for the result.
        completeButton.setOnClickListener(v -> {
            MediaProcessor.startProcessing(selectedMedia, new MediaProcessor.MediaProcessCallback() {
                @Override
                public void onStart() {
                    loadingView.resetProgress();
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgress(int value) {
                    loadingView.setCurProgress(value);
                }

                // onSuccess marks the video as resource type 5 and goes to editing, while
                // onSuccessResult instead stores the output directory and goes to style selection.
                // MediaProcessor decides which one runs.
                @Override
                public void onSuccess(ArrayList<String> result) {
                    loadingView.setCurProgress(100);
                    loadingView.setVisibility(View.GONE);
                    video.setLocalMediaList(result);
                    video.setResType(5);

                    RecordNav.navigateToEdit(activity, RecordNav.EditParam.builder()
                        .video(video)
                        .build());
                }

                @Override
                public void onSuccessResult(String dirPath, ArrayList<String> result) {
                    loadingView.setCurProgress(100);
                    loadingView.setVisibility(View.GONE);
                    video.setPath(dirPath);
                    video.setLocalMediaList(result);
                    RecordNav.navigateToStyleSelect(activity, video);
                }

                // Failure only logs the message, and the loading overlay keeps its current state.
                @Override
                public void onFailure(String message) {
                    Log.e("PictureHandler", "error:" + message);
                }
            });
            RecordAnalytics.reportPicNumEvent("next", String.valueOf(selectedMedia.size()));
        });

    }

    /**
     * Null or empty data clears the selection and hides the complete button. showPictureTab calls
     * this again on every switch to the picture tab.
     */
    private void observeSelectedMedia() {
        if (pictureFragment != null) {
            pictureFragment.setSelectCallback(data -> {
                if (data != null && data.size() > 0) {
                    selectedMedia.clear();
                    selectedMedia.addAll(data);
                    completeButton.setVisibility(View.VISIBLE);
                } else {
                    selectedMedia.clear();
                    completeButton.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The button reappears only if an earlier selection is still held. The hidden report goes out
     * for the old tab before currentTab changes, then the shown report goes out for the new one.
     */
    private void showPictureTab() {
        if (selectedMedia.size() > 0) {
            completeButton.setVisibility(View.VISIBLE);
        }
        reportPageHidden();
        currentTab = 1;
        observeSelectedMedia();
        reportPageShown();
        RecordAnalytics.reportModuleOpen("picture");
    }

    /**
     * The complete button is hidden on the video tab, but the picture selection is kept.
     */
    private void showLocalTab() {
        completeButton.setVisibility(View.GONE);
        reportPageHidden();
        currentTab = 0;
        reportPageShown();
        RecordAnalytics.reportModuleOpen("local");
    }

    /**
     * Both report methods pick their event from currentTab, and any value other than 0 counts as
     * the picture tab.
     */
    public void reportPageShown() {
        if (currentTab == 0) {
            RecordAnalytics.reportRecTypeEvent("rec_local", "local");
        } else {
            RecordAnalytics.reportRecTypeEvent("rec_pic", "picture");
        }
    }

    public void reportPageHidden() {
        if (currentTab == 0) {
            RecordAnalytics.logRecTypeEvent("rec_local", "local");
        } else {
            RecordAnalytics.logRecTypeEvent("rec_pic", "picture");
        }
    }

    /**
     * Serves the fixed list of pages given at construction. Tab titles come from string resources,
     * and getTabTitle returns null.
     */
    class AlbumPagerAdapter extends FragmentPagerAdapter implements Tab.TabAdapter {
        private List<Fragment> fragments;

        public AlbumPagerAdapter(android.support.v4.app.FragmentManager fragmentManager,
            List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getTabTitleResId(int position) {
            // Positions other than 0 and 1 fall back to the local video title.
            int titleResId = R.string.record_album_local_video;
            switch (position) {
                case 0:
                    titleResId = R.string.record_album_local_video;
                    break;
                case 1:
                    titleResId = R.string.record_album_local_picture;
                    break;
            }
            return titleResId;
        }

        @Override
        public String getTabTitle(int i) {
            return null;
        }
    }


    /**
     * Back clicks are forwarded to this listener, and they are ignored while none is set.
     */
    public void setBackClickListener(BackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public interface BackClickListener {
        void onBackClick();
    }


}
