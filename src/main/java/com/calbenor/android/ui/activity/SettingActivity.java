/*
 * Settings screen covering language, video bitrate, cache size and clearing, the privacy wallet
 * hint, privacy settings, store page, feedback, about, logout and a home-screen shortcut.
 * initViews wires each row, computes the cache size on a worker thread and hides account rows when
 * no user is signed in. onCreate also fetches privacy flags from the gateway into AppSettings and
 * builds the language name list that the language dialog indexes by position. The language and
 * bitrate dialogs share the dialog field, which their listeners dismiss and onDestroy cancels. Row
 * taps report click analytics through trackEvent.
 */
package com.calbenor.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.ali.android.record.bridge.upload.core.UploadManager;
import com.ali.android.record.shortcut.snapshot.SnapshotShortcut;
import com.ali.android.record.utils.BitrateSettings;
import com.bumptech.glide.Glide;
import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.setting.PrivacyResponse;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.MonkeyChecker;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.language.LanguageManager;
import com.calbenor.base.language.LanguageOption;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.thread.WorkThreadPool;
import com.calbenor.base.widget.dialog.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseFragmentActivity {

    private Context context;

    private TextView cacheSizeView;
    private TextView languageSelectedView;
    private TextView bitrateSelectedView;

    /**
     * Last computed cache size text, set on the main thread by refreshCacheSize and reused in the
     * toast shown after clearing.
     */
    private String cacheSize;
    /**
     * Holds whichever radio dialog was opened last, so the checked listener can dismiss it and
     * onDestroy can cancel it.
     */
    private Dialog dialog;
    private View logoutView;
    /**
     * Display names in LanguageManager order; a name's list index is also its radio id and the
     * index passed to setLanguage.
     */
    private List<String> languages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_settings);
        initHeader();
        initViews();
        fetchPrivacy();
        loadLanguages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    private void initHeader() {
        HeaderView titleBar = (HeaderView) findViewById(R.id.title_bar);
        titleBar.setBackClickListener(v -> finish());
        titleBar.setTitleRes(R.string.me_page_settings);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageViewEvent event = new PageViewEvent();
        event.setPage("setting");
        AnalyticsReporter.report(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language label is refreshed on each resume, so a language change made elsewhere
        // shows when the user returns.
        languageSelectedView.setText(LanguageManager.getInstance().getCurrentName());
        AnalyticsReporter.reportPageView("setting");
    }

    private void initViews() {
        findViewById(R.id.me_settings_language).setOnClickListener(v -> {
            showLanguageDialog();
            trackEvent("language", "content");
        });

        cacheSizeView = (TextView) findViewById(R.id.me_settings_clean_cache_size);
        languageSelectedView = (TextView) findViewById(R.id.me_settings_language_selected);
        refreshCacheSize();

        findViewById(R.id.me_settings_bitrate).setOnClickListener(v -> {
            showBitrateDialog();
        });
        bitrateSelectedView = (TextView) findViewById(R.id.me_settings_bitrate_selected);
        bitrateSelectedView.setText(BitrateSettings.isHighBitrateEnabled() ? R.string.me_page_bitrate_hd : R.string.me_page_bitrate_normal);

        findViewById(R.id.me_settings_clean_cache_container).setOnClickListener(v -> {
            // Deleting files and clearing Glide's disk cache block on I/O, so they run on the
            // worker pool; Glide requires clearDiskCache to be called off the main thread.
            WorkThreadPool.execute(() -> {
                trackEvent("clear", "content");
                FileUtils.deleteDir(StoragePaths.getCachePathRoot());
                Glide.get(this).clearDiskCache();
                refreshCacheSize();
            });
            // The toast uses the size computed before clearing, so it reports how much was freed;
            // the label is blanked until the background recalculation posts the new size.
            cacheSizeView.setText("");
            ToastUtils.showToast(cacheSize + " " + getString(R.string.settings_clean_cache_done));
        });

        SwitchCompat privacyWalletBtnView = (SwitchCompat) findViewById(R.id.switch_show_wallet_hint_btn);
        privacyWalletBtnView.setChecked(AppSettings.isPrivacyWalletHint());
        findViewById(R.id.switch_show_wallet_hint).setOnClickListener(v -> {
            // The stored flag and the switch are both set to the inverse of the current checked
            // state, so they flip together and stay in step.
            AppSettings.setPrivacyWalletHint(!privacyWalletBtnView.isChecked());
            privacyWalletBtnView.setChecked(!privacyWalletBtnView.isChecked());
        });

        final View privacySetting = findViewById(R.id.me_setting_privacy);
        privacySetting.setOnClickListener(v -> {
            NavigationUtils.openPrivacySetting(context);
            trackEvent("privacy", "content");
        });
        // Privacy settings and logout apply only to a signed-in account, so both rows are hidden
        // when nobody is signed in.
        privacySetting.setVisibility(ServiceRegistry.getUserManager().isLoggedIn() ? View.VISIBLE : View.GONE);

        findViewById(R.id.google_play_container).setOnClickListener(v -> {
            NavigationUtils.openMarketListing(this);
            trackEvent("like", "content");
        });

        findViewById(R.id.me_settings_feedback_container).setOnClickListener(v -> {
            // Feedback is skipped when the monkey-run check reports an automated test run.
            if (MonkeyChecker.logIfMonkeyRun("Test version disable feedback.")) {
                return;
            }

            NavigationUtils.openWebView(context, getFeedbackUrl(), getString(R.string.me_page_feedback));
            trackEvent("feedback", "content");
        });

        findViewById(R.id.me_settings_about_us_container).setOnClickListener(v -> {
            NavigationUtils.openAboutUs(context);
            trackEvent("about", "content");
        });

        logoutView = findViewById(R.id.btn_logout);
        if (ServiceRegistry.getUserManager().isLoggedIn()) {
            logoutView.setVisibility(View.VISIBLE);
            logoutView.setOnClickListener(v -> {
                // Logging out is blocked while uploads are pending; the user sees a notice instead
                // of the logout prompt.
                if (hasUploadingTask()) {
                    return;
                }

                showLogoutDialog();
                trackEvent("logout", "content");
            });
        } else {
            logoutView.setVisibility(View.GONE);
        }

        findViewById(R.id.add_short_cut).setOnClickListener(v -> {
            SnapshotShortcut.showShortcut(this, false);
            SnapshotShortcut.logShortcutShow("setting");
        });
    }

    private void showLogoutDialog() {
        CommonDialog.create(this).setContentRes(R.string.logout_prompt).setListener(new CommonDialog.Listener() {
            @Override
            public void onSingleButtonClick() {

            }

            @Override
            public void onLeftClick() {
                trackEvent("cancel", "window");
            }

            @Override
            public void onRightClick() {
                // Confirming logs the user out, hides the logout row and closes the screen;
                // cancelling only reports the click.
                ServiceRegistry.getUserManager().logout();
                logoutView.setVisibility(View.GONE);
                trackEvent("confirm", "window");
                SettingActivity.this.finish();
            }

            @Override
            public void onDismiss(boolean rightClicked) {

            }
        }).show();
    }

    private boolean hasUploadingTask() {
        // Returns true after showing the single-button notice, so the caller stops before opening
        // the logout prompt.
        if (UploadManager.getInstance().hasTasks()) {
            CommonDialog.create(context)
                    .setContentRes(R.string.record_uploading_tips)
                    .setSingleButton(true)
                    .setSingleRightColor(R.color.C7)
                    .setSingleRightTextRes(R.string.g_ok)
                    .show();
            return true;
        }
        return false;
    }

    private String getFeedbackUrl() {
        final String feedbackPrefix = "https://feedback.example/feedback/feedback/index?pf=145&la=";

        // The user language code "in" selects the "id" language parameter and a separate feedback
        // instance name; any other language uses "en" and the default instance.
        String la = AppSettings.getLanguageUser().equals("in") ? "id" : "en";
        String instance = AppSettings.getLanguageUser().equals("in") ? "client_mage_video_feedback_id" : "client_mage_video_feedback";
        String sn = AppSettings.getUtdid();

        return feedbackPrefix + la + "&instance=" + instance + "&sn=" + sn;
    }

    private void refreshCacheSize() {
        WorkThreadPool.execute(() -> {
            // The size is computed on a worker thread and only the field and label are updated on
            // the main thread through postToMain.
            String cacheSize = calculateCacheSize();
            AppContext.postToMain(() -> {
                this.cacheSize = cacheSize;
                cacheSizeView.setText(cacheSize);
            });
        });
    }

    private String calculateCacheSize() {
        String file = StoragePaths.getCachePathRoot();
        // Adds the sizes of Glide's photo cache directory and the app cache root, then formats the
        // total in human-readable units.
        File cacheFolder = new File(TextUtils.isEmpty(file) ? "" : file);
        File cacheDir = Glide.getPhotoCacheDir(this);
        long totalSize = 0;
        if (cacheDir != null) {
            totalSize += FileUtils.getSize(cacheDir.getPath());
        }
        totalSize += FileUtils.getSize(cacheFolder.getAbsolutePath());
        return Formatter.formatFileSize(this, totalSize);
    }

    private void trackEvent(String action, String module) {
        ClickEvent event = new ClickEvent();
        // Module "content" is used for rows on the page and "window" for buttons inside dialogs.
        event.setModuleAndRecord(module);
        event.setActionAndRecord(action);
        event.setPage("setting");
        AnalyticsReporter.reportClick(event);
    }

    private void fetchPrivacy() {
        GatewayApi.getPrivacy(new ResponseCallback<PrivacyResponse>() {
            @Override
            public void onSuccess(PrivacyResponse data) {
                // Privacy flags are stored only when the response has status 0 and a data payload;
                // anything else leaves the current settings as they are.
                if (data != null && (data.getStatus() == 0) && (data.getData() != null)) {
                    AppSettings.setPrivacyFollow(data.getData().getFollowPrivacy());
                    AppSettings.setPrivacyDownload(data.getData().getDownloadPrivacy());
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private void showBitrateDialog() {
        dialog = (CommonDialog.create(context).setTitleRes(R.string.me_page_bitrate)
                .setSingleButton(true).setSingleRightTextRes(R.string.g_cancel)
                .setUseRadioGroup(true).setRadioItems(buildBitrateOptions())
                .setCheckedRadioId(BitrateSettings.isHighBitrateEnabled() ? 0 : 1)
                .setCheckedListener((group, id) -> {
                    dialog.dismiss();
                    // The choice is stored as 1 for id 0 and 2 for id 1, and the label is then
                    // re-read from BitrateSettings.
                    BitrateSettings.setBitrateSetting(id == 0 ? 1 : 2);
                    bitrateSelectedView.setText(BitrateSettings.isHighBitrateEnabled() ? R.string.me_page_bitrate_hd : R.string.me_page_bitrate_normal);
                }))
                .display();
    }

    private void showLanguageDialog() {
        dialog = (CommonDialog.create(context).setTitleRes(R.string.me_page_language)
                .setSingleButton(true).setSingleRightTextRes(R.string.g_cancel)
                .setUseRadioGroup(true).setRadioItems(buildLanguageOptions())
                .setCheckedRadioId(LanguageManager.getInstance().getCurrentIndex())
                .setCheckedListener((group, id) -> {
                    dialog.dismiss();
                    // The chosen index sets the app language, stores that language's code as the
                    // user language and refreshes the label, then sends the new language to the
                    // push service.
                    LanguageManager.getInstance().setLanguage(context, id);
                    AppSettings.setLanguageUser(LanguageManager.getInstance().getLanguageCode(id));
                    languageSelectedView.setText(LanguageManager.getInstance().getCurrentName());
                    syncLanguageSetting();
                }))
                .display();
    }

    private void syncLanguageSetting() {
        // A null callback means the result of the language sync is not handled.
        GatewayApi.submitPushLanguage(null);
    }

    private void loadLanguages() {
        // Filled once in onCreate, after initViews, so the list exists before any language dialog
        // can be opened.
        List<LanguageOption> mLanguageOptions = LanguageManager.getInstance().getLanguages();

        for (LanguageOption option : mLanguageOptions) {
            languages.add(option.getDisplayName());
        }
    }

    private List<CommonDialog.RadioItem> buildBitrateOptions() {
        List<CommonDialog.RadioItem> options = new ArrayList<>();
        CommonDialog.RadioItem high = new CommonDialog.RadioItem();
        high.text = getString(R.string.me_page_bitrate_hd);
        high.id = 0;
        options.add(high);

        CommonDialog.RadioItem normal = new CommonDialog.RadioItem();
        normal.text = getString(R.string.me_page_bitrate_normal);
        normal.id = 1;
        options.add(normal);
        return options;
    }

    private List<CommonDialog.RadioItem> buildLanguageOptions() {
        List<CommonDialog.RadioItem> languages = new ArrayList<>();
        // Radio ids follow list positions, which keeps them aligned with LanguageManager's indexes
        // and with getCurrentIndex used as the checked id.
        for (int i = 0; i < this.languages.size(); i++) {
            CommonDialog.RadioItem item = new CommonDialog.RadioItem();
            item.text = this.languages.get(i);
            item.id = i;
            languages.add(item);
        }
        return languages;
    }
}
