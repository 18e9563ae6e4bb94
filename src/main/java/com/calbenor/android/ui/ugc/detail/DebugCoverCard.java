/*
 * Overlays a feed card with its recommendation strategy and debug text when the in-house debug
 * flag is on, and hides the overlay when the flag is off. The overlay lives in a ViewStub that is
 * inflated on the first bind that needs it. Whether the debug text is expanded is stored in the
 * model's custom info, so it follows the data item across rebinds. A click on the tip icon, the
 * strategy text or the content text flips that flag and refreshes the icon and text.
 */
package com.calbenor.android.ui.ugc.detail;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.base.app.DebugSettings;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.model.EntityWrapper;

/**
 * 专门为内测{@link com.calbenor.base.app.DebugSettings#isDebugShowFeedRecInfo()} 显示的卡片
 */
public class DebugCoverCard extends BasePresenter implements View.OnClickListener {

    private TextView strategyText;
    private TextView debugContentText;
    private ImageView tipImage;

    private View debugCoverView;

    @Override
    protected void onBindModel(EntityWrapper model) {
        // Mock cards return before any view work, so the overlay keeps whatever state the reused
        // view last had.
        if (model.getCustomInfo().isMock()) {
            return;
        }

        // Order matters: initDebugViews must inflate the stub before showDebugCover, which only
        // acts once the stub is gone.
        if(DebugSettings.isDebugShowFeedRecInfo()) {
            initDebugViews();
            showDebugCover();
            bindDebugInfo();
        } else {
            hideDebugCover();
        }
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
    }

    private void showDebugCover() {
        ViewStub debugCoverStub = getView().findViewById(R.id.viewstub_debug_cover);

        // After inflate() the stub removes itself, so findViewById returns null for it; null here
        // means the overlay layout exists and debugCoverView can be shown.
        if (debugCoverStub == null) {
            debugCoverView.setVisibility(View.VISIBLE);
        }
    }

    private void hideDebugCover() {
        ViewStub coverStub = getView().findViewById(R.id.viewstub_debug_cover);

        if (coverStub == null) {
            debugCoverView.setVisibility(View.GONE);
        }
    }

    private void initDebugViews() {
        ViewStub coverStub = getView().findViewById(R.id.viewstub_debug_cover);

        if (coverStub != null) {
            // Inflation happens at most once per item view; later binds find no stub and only look
            // up the inflated views.
            coverStub.inflate();
        }

        debugCoverView = getView().findViewById(R.id.layout_debug_cover);

        tipImage = getView().findViewById(R.id.tip_image);
        tipImage.setOnClickListener(this);

        //推荐策略说明
        strategyText = getView().findViewById(R.id.strategy_text);
        strategyText.setOnClickListener(this);

        //推荐策略具体内容
        debugContentText = getView().findViewById(R.id.strategy_content_text);
        // Lets long debug text scroll inside the TextView instead of being cut off.
        debugContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        debugContentText.setOnClickListener(this);
    }

    private void bindDebugInfo() {
        String strategy = getModel().getBaseDetail().getStrategy();
        strategyText.setText(strategy);

        String debugInfo = getModel().getBaseDetail().getDebugInfo();
        debugContentText.setText(debugInfo);

        refreshDebugToggle();
    }

    private void refreshDebugToggle() {
        // Selected icon and visible text when the model flag is set, normal icon and hidden text
        // otherwise.
        if (getModel().getCustomInfo().isDebugContentShow()) {
            tipImage.setImageResource(R.drawable.userinfo_tab_like_selected);
            debugContentText.setVisibility(View.VISIBLE);
        } else {
            tipImage.setImageResource(R.drawable.userinfo_tab_like_normal);
            debugContentText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Flips the flag stored on the model, not on the view, so a recycled card shows the right
        // state for whichever item it binds next.
        getModel().getCustomInfo().setDebugContentShow(!getModel().getCustomInfo().isDebugContentShow());
        refreshDebugToggle();
    }
}
