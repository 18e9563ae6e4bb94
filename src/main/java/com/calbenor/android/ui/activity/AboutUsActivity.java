/*
 * Shows the about screen: a transparent header with a back button, a version label, rows that open
 * email and two social profiles, and links to privacy and terms pages. onCreate inflates the
 * layout before setupHeader and setupClickListeners, because both look views up by id in it.
 * onClick handles the email and social rows. It tries an app-targeted intent first and falls back
 * to a plainer one when starting it throws. A hidden screen opens from the version label, but only
 * when the shared click guard reports a burst.
 */
package com.calbenor.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.test.activity.EggActivity;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.ClickBurstGuard;

public class AboutUsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Created in setupClickListeners and shared by two listeners: it is attached to the app icon,
     * then queried by the version label's click.
     */
    private ClickBurstGuard clickBurstGuard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupHeader and setupClickListeners, which call findViewById on this
        // layout and would otherwise find no views.
        setContentView(R.layout.about_us_activity);

        setupHeader();
        setupClickListeners();

    }

    private void setupHeader() {
        HeaderView headerView = (HeaderView) findViewById(R.id.title_bar);
        headerView.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Back only finishes this activity; no result is set.
        headerView.setBackClickListener(v -> finish());
        headerView.setTitle(getString(R.string.settings_about_us));
    }

    private void setupClickListeners() {
        // These three rows share this activity as listener, and onClick tells them apart by view
        // id.
        ViewUtils.setOnClickById(this, R.id.rlEmail, this);
        ViewUtils.setOnClickById(this, R.id.rlFacebook, this);
        ViewUtils.setOnClickById(this, R.id.rlInstagram, this);

        clickBurstGuard = new ClickBurstGuard();
        // This callback only shows a toast; the hidden screen is opened by the version label's
        // listener below.
        clickBurstGuard.attach(findViewById(R.id.ivApp), v -> {
            ToastUtils.showToast("egg view about to be opened!");
        });

        // The label reads "Ver." followed by AppSettings.getAppVersion(), so a version of "1.2.0"
        // shows "Ver.1.2.0".
        ViewUtils.setTextById(this, R.id.appVersion, "Ver." + AppSettings.getAppVersion());

        // This asks the guard attached to the app icon, so a tap here opens the hidden mode only
        // when that guard reports a burst; otherwise the tap does nothing.
        ViewUtils.setOnClickById(this, R.id.appVersion, v -> {
            // 检测连击彩蛋
            if (clickBurstGuard.isBurstDetected()) {
                // 检测到连击时打开彩蛋界面
                EggActivity.startEggMode(this);
            }
        });

        // 设置隐私政策点击事件
        ViewUtils.setOnClickById(this, R.id.appPrivacy, v -> {
            // The page opens through NavigationUtils.openWebView, titled with a string resource
            // rather than the page's own title.
            NavigationUtils.openWebView(this, "http://videoapp.example/privacy", getString(R.string.settings_about_privacy));
        });

        // 设置使用条款点击事件
        ViewUtils.setOnClickById(this, R.id.tvTermsOfUse, v -> {
            NavigationUtils.openWebView(this, "http://videoapp.example/terms", getString(R.string.settings_about_terms_of_use));
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlEmail) {
            // ACTION_SENDTO with a mailto URI is answered only by apps that send email.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:support@videoapp.example"));
            try {
                startActivity(intent);
            } catch (Exception e) {
                // Reached when no app could start the intent; the address is copied instead, and
                // the success toast shows only if the copy returned true.
                if (AndroidUtil.copyToClipboard("support@videoapp.example")) {
                    ToastUtils.showToastRes(R.string.ugc_share_copy_success);
                }
            }
        } else if (view.getId() == R.id.rlFacebook) {
            Uri webUri = Uri.parse("https://www.facebook.com/exampleapp/");

            Uri fbUri;
            // With the social app installed, a deep-link URI that wraps the web profile address is
            // used; otherwise the plain web URI is opened.
            if (AndroidUtil.isPackageInstalled(this, "com.facebook.katana")) {
                fbUri = Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/exampleapp/");
            } else {
                fbUri = webUri; // 如果没有安装 FB App，直接用 webUri
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, fbUri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                // 如果打开失败，再降级用网页地址
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp/"));
                // The retry opens the plain web profile address through whatever app handles a
                // view intent for it.
                startActivity(intent);
            }
        } else if (view.getId() == R.id.rlInstagram) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleapp/"));
            // Pinning the package makes the installed app open the profile itself; without it the
            // intent stays generic and the system picks a handler.
            if (AndroidUtil.isPackageInstalled(this, "com.instagram.android")) {
                intent.setPackage("com.instagram.android");
            }
            try {
                startActivity(intent);
            } catch (Exception e) {
                // The retry builds a fresh intent with no package set, so any app that can view
                // the same profile address may take it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleapp/"));
                startActivity(intent);
            }

        }
    }
}
