/*
 * Bottom sheet for sharing: an optional tab row or descriptive header above one or two grids of
 * share platforms. Callers construct it, set the tab and platform listeners, call bindShareData,
 * setPlatforms and optionally setSecondaryPlatforms, and then show it. The grid heights are
 * computed from the item counts rather than measured, and show adds a margin when the secondary
 * grid is empty.
 */
package com.calbenor.android.manager.share.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.manager.share.ShareHelper;
import com.calbenor.android.manager.share.ShareParams;
import com.calbenor.android.manager.share.SharePlatformAdapter;
import com.calbenor.base.util.ScreenUtils;

import java.util.List;

public class UgcShareDialog extends Dialog {
    private Context context;

    private View tabView;
    /**
     * Set by setTabClickListener and read only when a tab is clicked, not when the tabs are bound.
     */
    private ShareTabListener listener;

    private View tabAskForLike;
    private View tabInviteDuet;

    private View headerView;
    private TextView headerTitle;
    private TextView headerContent;
    private ImageView headerImage;

    private RecyclerView platformList;
    private RecyclerView secondaryList;

    /**
     * show uses secondaryAdapter's item count to tell whether a secondary row was filled.
     */
    private SharePlatformAdapter platformAdapter;
    private SharePlatformAdapter secondaryAdapter;

    @SuppressLint("ClickableViewAccessibility")
    public UgcShareDialog(Context context) {
        super(context, R.style.DialogTransparent);
        this.context = context;

        // Must run before the findViewById calls below, which would otherwise find nothing.
        setContentView(R.layout.ugc_share_dialog);
        // Lets the back key dismiss the dialog.
        setCancelable(true);

        // init tab
        tabView = findViewById(R.id.tab);
        tabAskForLike = findViewById(R.id.tab_ask_for_like);
        tabInviteDuet = findViewById(R.id.tab_invite_duet);
        // init header
        headerView = findViewById(R.id.header);
        headerTitle = findViewById(R.id.header_title);
        headerContent = findViewById(R.id.header_content);
        headerImage = findViewById(R.id.header_img);
        // init list
        platformList = findViewById(R.id.recyclerview1);
        secondaryList = findViewById(R.id.recyclerview2);

        platformAdapter = new SharePlatformAdapter(getContext());
        secondaryAdapter = new SharePlatformAdapter(getContext());

        // getWindow can return null, hence the guard. The width is set to the full screen width so
        // the sheet spans edge to edge. A failure while setting it is printed and ignored, and the
        // gravity and animation are still applied.
        Window window = getWindow();
        if (null != window) {
            try {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.width = ScreenUtils.getScreenWidth();
                window.setAttributes(windowParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Anchors the sheet to the bottom of the screen, with DialogBottomAnim as its enter
            // and exit animation.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogBottomAnim);
        }
    }

    /**
     * Header and tabs are hidden first, then shown by share type; any other type shows neither.
     * Tab clicks call listener, so setTabClickListener must come first. Position 1 is
     * ask-for-like, 2 is invite-duet.
     */
    public void bindShareData(ShareParams shareParams) {
        headerView.setVisibility(View.GONE);
        tabView.setVisibility(View.GONE);

        if (shareParams.getShareType() == ShareHelper.ShareType.VIDEO) {
            tabView.setVisibility(View.VISIBLE);
            // The invite-duet tab shows only when the shared video allows duets; ask-for-like is
            // always shown for a video.
            tabInviteDuet.setVisibility(shareParams.isAllowDuet() ? View.VISIBLE : View.GONE);
            tabAskForLike.setOnClickListener(v -> listener.onTabClick(1, v));
            tabInviteDuet.setOnClickListener(v -> listener.onTabClick(2, v));
        } else if (shareParams.getShareType() == ShareHelper.ShareType.ASK_FOR_LIKE) {
            headerView.setVisibility(View.VISIBLE);
            headerTitle.setText(R.string.share_describe_like_title);
            headerContent.setText(R.string.share_describe_like_content);
            headerImage.setImageResource(R.drawable.img_ask_for_like);
        } else if (shareParams.getShareType() == ShareHelper.ShareType.INVITE_DUET) {
            headerView.setVisibility(View.VISIBLE);
            headerTitle.setText(R.string.share_describe_duet_title);
            headerContent.setText(R.string.share_describe_duet_content);
            headerImage.setImageResource(R.drawable.img_invite_for_duet);
        }
    }

    /**
     * data must not be null. An empty list gives 0 rows and a 16 dp tall grid.
     */
    public void setPlatforms(List<ShareHelper.PlatformType> data) {
        platformAdapter.setPlatforms(data);
        // Four columns, matching the divisor used for the height below.
        platformList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        platformList.setAdapter(platformAdapter);

        // The cast assumes the grid's parent in the layout is a LinearLayout; any other parent
        // throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) platformList.getLayoutParams();

        // Height is rows × 75 dp + 16 dp. Example: 5 platforms, ceil(5/4) = 2 rows, 166 dp.
        double line = Math.ceil(data.size() / 4f);
        float height = (float) (line * 75) + 16;
        // dpToPx converts the dp figure to pixels for this device before it becomes the height.
        params.height = ScreenUtils.dpToPx(height);
        platformList.setLayoutParams(params);
    }

    /**
     * Calling it again with a non-empty list replaces the list and recomputes the height. Calling
     * it with an empty list after a non-empty one keeps the old items.
     */
    public void setSecondaryPlatforms(List<ShareHelper.PlatformType> data) {
        // An empty list leaves the secondary row as the layout defines it and its adapter empty.
        if (data.size() > 0) {
            secondaryList.setVisibility(View.VISIBLE);
            secondaryAdapter.setPlatforms(data);
            secondaryList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            secondaryList.setAdapter(secondaryAdapter);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) secondaryList.getLayoutParams();

            // Same rule with 76 dp rows. Example: 6 platforms, 2 rows, 168 dp.
            double line = Math.ceil(data.size() / 4f);
            float height = (float) (line * 76) + 16;
            params.height = ScreenUtils.dpToPx(height);
            secondaryList.setLayoutParams(params);
        }
    }

    /**
     * Both grids share one listener.
     */
    public void setClickListener(SharePlatformAdapter.PlatformClickListener listener) {
        platformAdapter.setClickListener(listener);
        secondaryAdapter.setClickListener(listener);
    }

    public void setTabClickListener(ShareTabListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // super.show() runs first, so the margin change below is made once the dialog is already
        // showing.
        super.show();
        // With no secondary platforms, an 8 dp bottom margin goes under the primary grid. The
        // params are changed in place, so requestLayout is needed.
        if (secondaryAdapter.getItemCount() == 0) {
            ((ViewGroup.MarginLayoutParams) platformList.getLayoutParams()).bottomMargin = ScreenUtils.dpToPx(8);
            platformList.requestLayout();
        }
    }

    /**
     * position is 1 or 2, as passed by bindShareData, and view is the tab that was tapped.
     */
    public interface ShareTabListener {
        void onTabClick(int position, View view);
    }
}
