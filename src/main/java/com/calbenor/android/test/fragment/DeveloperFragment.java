/*
 * Builds a developer settings screen whose widgets read debug flags from shared settings classes
 * and write them back from change or click listeners. onCreateView inflates the layout once and
 * keeps it in rootView, so initViews and every setup method run once per fragment instance, each
 * wiring only its own views. Most checkboxes are set from the stored value before their listener
 * is attached, so restoring the state writes nothing back. Several actions, such as switching
 * server, feed URL, utdid or subchannel, only store a value and tell the user a restart is needed.
 */
package com.calbenor.android.test.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ali.android.record.config.RecordConfig;
import com.leak.check.LeakChecker;
import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.calbenor.android.R;
import com.calbenor.android.ui.widgets.InputBar;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.ChannelManager;
import com.calbenor.base.app.DebugSettings;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.log.LogFileWriter;
import com.calbenor.base.util.log.Logger;

import java.io.File;
import java.util.UUID;

public class DeveloperFragment extends Fragment {
    protected View rootView;

    private Dialog filterLogDialog;
    private InputBar countryInput;
    private InputBar feedWaterInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a cached view, a second onCreateView skips both inflation and setup, so existing
        // listeners and field contents stay as they were.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dev, container, false);
            initViews();
        }
        return rootView;
    }

    /**
     * setupDebugSwitches runs first, so the global debug flag is already switched on when the
     * remaining controls are set up.
     */
    private void initViews() {
        getActivity().setTitle("Developer Mode");
        setupDebugSwitches();
        setupServerSwitch();
        setupFilterLogDialog();
        setupThirdPlatform();
        setupFeedUrl();
        setupLeakCheck();

        setupFrameCheck();
        setupFeedDebug();
        setupUtdid();
        setupSaveRecord();
        setupVideoSettings();

        setupCountryInput();
        setupLogLevelRadios();
        setupFeedWater();
        setupLongVideoRecord();

        setupMusicChannel();
        setupSubchannel();
        setupToastHttpResponse();
    }

    /**
     * Maps the four radio buttons to player core values: rb_sys 0, rb_apollo 1, rb_exo 3, rb_def
     * -1. Only a button becoming checked writes; the one being unchecked is ignored, so each
     * change writes exactly once.
     */
    private void setupLogLevelRadios() {
        RadioButton rbApollo = rootView.findViewById(R.id.rb_apollo);
        RadioButton rbExo = rootView.findViewById(R.id.rb_exo);
        RadioButton rbSys = rootView.findViewById(R.id.rb_sys);
        RadioButton rbDef = rootView.findViewById(R.id.rb_def);

        rbApollo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                DebugSettings.setPlayerCoreType(1);
        });

        rbExo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                DebugSettings.setPlayerCoreType(3);
        });

        rbSys.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                DebugSettings.setPlayerCoreType(0);
        });

        rbDef.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                DebugSettings.setPlayerCoreType(-1);
        });

        // The listeners are already attached, so checking the stored button saves the same value
        // again. Example: stored 3 checks rb_exo, whose listener writes 3 back. A value outside
        // -1, 0, 1 and 3 matches no case and leaves every button unchecked.
        int playerType = DebugSettings.getPlayerCoreType();
        switch (playerType) {
            case -1:
                rbDef.setChecked(true);
                break;
            case 0:
                rbSys.setChecked(true);
                break;
            case 1:
                rbApollo.setChecked(true);
                break;
            case 3:
                rbExo.setChecked(true);
                break;
        }
    }

    /**
     * The field is filled from AppSettings.getCountryCode, while Set passes the typed text to
     * DebugSettings.setDebugCountry; these are two different stores.
     */
    private void setupCountryInput() {
        countryInput = new InputBar()
                .bind(rootView.findViewById(R.id.input_country))
                .setInputText(AppSettings.getCountryCode())
                .setButtonText("Set")
                .setSubmitListener(DebugSettings::setDebugCountry);
    }

    private void setupThirdPlatform() {
        CheckBox cbThirdPlatform = rootView.findViewById(R.id.cb_third_platform);
        cbThirdPlatform.setChecked(DebugSettings.isDoNotInitThirdPlatform());
        cbThirdPlatform.setOnCheckedChangeListener((buttonView, isChecked) ->
                DebugSettings.setDoNotInitThirdPlatform(isChecked));
    }

    /**
     * Checked long_video gives a max duration of 60,000, unchecked 15,000; checked
     * horizontal_video gives rotation 90, otherwise 0. Neither box is restored from storage, so
     * the first push uses the layout's default states, and the listeners only react to later
     * changes.
     */
    private void setupVideoSettings() {
        final CheckBox cbLongVideo = rootView.findViewById(R.id.long_video);
        final CheckBox cbHorizontal = rootView.findViewById(R.id.horizontal_video);
        RecordConfig.setMaxDuration(cbLongVideo.isChecked() ? 60_000 : 15_000);
        RecordConfig.setRotation(cbHorizontal.isChecked() ? 90 : 0);
        cbLongVideo.setOnCheckedChangeListener((buttonView, isChecked) ->
                RecordConfig.setMaxDuration(isChecked ? 60_000 : 15_000));
        ((CheckBox) rootView.findViewById(R.id.horizontal_video)).setOnCheckedChangeListener((buttonView, isChecked) ->
                RecordConfig.setRotation(isChecked ? 90 : 0));

        // Each codec button sets one fixed bitrate mode: codec_cq 1, codec_vbr 2, codec_cbr 3.
        // Nothing records or shows which one was chosen.
        rootView.findViewById(R.id.codec_cq).setOnClickListener(v -> CodecFactory.setBitrateMode(1));
        rootView.findViewById(R.id.codec_vbr).setOnClickListener(v -> CodecFactory.setBitrateMode(2));
        rootView.findViewById(R.id.codec_cbr).setOnClickListener(v -> CodecFactory.setBitrateMode(3));
    }

    /**
     * The full-screen dialog is built once here and only opened by btn_filter_log_tag. Picking a
     * radio button stores its log tag through AppContext.setDebugFilterTag and closes the dialog.
     */
    private void setupFilterLogDialog() {
        filterLogDialog = new Dialog(getContext(), R.style.DialogFullscreen);
        filterLogDialog.setContentView(R.layout.fragment_dev_filterlog_dialog);
        filterLogDialog.setCancelable(true);
        filterLogDialog.setCanceledOnTouchOutside(true);
        ((RadioGroup) filterLogDialog.findViewById(R.id.rbg_filter_log)).setOnCheckedChangeListener((group, checkedId) -> {
            // The id is read from the group instead of checkedId; an id with no case still closes
            // the dialog and leaves the tag unchanged.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.rb_http_request:
                    AppContext.setDebugFilterTag("MGHttpLog");
                    break;
                case R.id.rb_image_load:
                    AppContext.setDebugFilterTag("MGImageLog");
                    break;
                case R.id.rb_launch:
                    AppContext.setDebugFilterTag("MGLaunchLog");
                    break;
                case R.id.rb_socket:
                    AppContext.setDebugFilterTag("MGSocket");
                    break;
                case R.id.rb_upload:
                    AppContext.setDebugFilterTag("MG_Upload");
                    break;
            }
            filterLogDialog.dismiss();
        });
        ViewUtils.setOnClickById(rootView, R.id.btn_filter_log_tag, view -> filterLogDialog.show());
    }

    private void setupDebugSwitches() {
        // Debug is forced on each time the screen is built, so cb_debug always starts checked;
        // unchecking it turns debug off until this fragment is set up again.
        final boolean open = true;
        AppContext.setDebug(open);
        CheckBox checkBoxDebug = rootView.findViewById(R.id.cb_debug);
        checkBoxDebug.setChecked(AppContext.isDebug());
        checkBoxDebug.setOnCheckedChangeListener((buttonView, isChecked) -> AppContext.setDebug(isChecked));

        CheckBox checkBoxDebugViewOpen = rootView.findViewById(R.id.cb_debug_log);
        checkBoxDebugViewOpen.setChecked(AppContext.isDebugViewOpen());
        checkBoxDebugViewOpen.setOnCheckedChangeListener((buttonView, isChecked) ->
                AppContext.setDebugViewOpen(isChecked));

        // cb_save_log is not restored and starts at its layout default. Checking it points
        // LogFileWriter at a "vlog" subfolder of the storage log directory before file logging is
        // enabled; unchecking only disables file logging and keeps the last directory.
        CheckBox checkBoxSaveLog = rootView.findViewById(R.id.cb_save_log);
        checkBoxSaveLog.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                LogFileWriter.setLogDir(new File(StoragePaths.getLogDir() + File.separator + "vlog").getAbsolutePath());
            }
            Logger.setFileLogEnabled(isChecked);

        });
    }

    /**
     * The label reflects UrlConfig.isOnlineServer at build time. On click, logout runs before the
     * server flag is changed.
     */
    private void setupServerSwitch() {
        if (UrlConfig.isOnlineServer()) {
            ViewUtils.setTextById(rootView, R.id.tv_server_info, "Server host: current is online server");
        } else {
            ViewUtils.setTextById(rootView, R.id.tv_server_info, "Server host: current is test server");
        }
        ViewUtils.setOnClickById(rootView, R.id.btn_server, view -> {
            //  清空账户
            ServiceRegistry.getUserManager().logout();
            // Toggles the server: when currently online this is false, so the test server is
            // selected, and the message names the server just chosen.
            boolean shouldSetTest = !UrlConfig.isOnlineServer();
            //  切换
            UrlConfig.setOnlineServer(shouldSetTest);
            //  提示重启
            if (shouldSetTest) {
                ViewUtils.setTextById(rootView, R.id.tv_server_info, "change to online server, need reboot");
            } else {
                ViewUtils.setTextById(rootView, R.id.tv_server_info, "change to test server, need reboot");
            }
        });
    }

    /**
     * The field is only filled when a debug feed URL is stored; otherwise the layout text stays.
     * The button saves whatever the field holds, empty text included.
     */
    private void setupFeedUrl() {
        String url = DebugSettings.getDebugFeedUrl();
        if (!CollectionUtils.isEmpty(url)) {
            ViewUtils.setTextById(rootView, R.id.tv_feed_url, url);
        }

        ViewUtils.setOnClickById(rootView, R.id.btn_feed_url, view -> {
            String feedUrl = ViewUtils.getEditTextValue(rootView, R.id.tv_feed_url);
            DebugSettings.setDebugFeedUrl(feedUrl);
            ViewUtils.showToast("Set host url :\n" + feedUrl + "\nneed reboot");
        });
    }

    /**
     * Set stores the edited utdid and Reset stores an empty one; both log the user out and ask for
     * a restart. Random only fills the field and stores nothing until Set is pressed.
     */
    private void setupUtdid() {
        EditText utdidEditText = rootView.findViewById(R.id.input_utdid_edit_text);
        utdidEditText.setText(AppSettings.getUtdid());
        rootView.findViewById(R.id.input_utdid_btn_set).setOnClickListener(v -> {
            AppSettings.setUtdid(utdidEditText.getText().toString());
            ServiceRegistry.getUserManager().logout();
            Toast.makeText(getActivity(), "please reboot", Toast.LENGTH_SHORT).show();
        });
        rootView.findViewById(R.id.input_utdid_btn_reset).setOnClickListener(v -> {
            AppSettings.setUtdid("");
            ServiceRegistry.getUserManager().logout();
            Toast.makeText(getActivity(), "please reboot", Toast.LENGTH_SHORT).show();
        });

        rootView.findViewById(R.id.input_utdid_btn_random).setOnClickListener(v -> {
            // "Mock_" plus a 36-character UUID is 41 characters; keeping the first 24 leaves
            // "Mock_" and the UUID's first 19 characters, e.g. "Mock_1b4e28ba-2fa1-11d2-".
            utdidEditText.setText(("Mock_"+ UUID.randomUUID().toString()).substring(0,24));
        });
    }

    private void setupFeedDebug() {
        CheckBox feedDebug = rootView.findViewById(R.id.feed_debug);
        feedDebug.setChecked(DebugSettings.isDebugShowFeedRecInfo());
        feedDebug.setOnCheckedChangeListener((buttonView, isChecked) ->
                DebugSettings.setDebugShowFeedRecInfo(isChecked));
    }


    /**
     * The checker is switched only through toggle(), so the state comparison keeps the box and
     * LeakChecker aligned; an event that matches the current state changes nothing.
     */
    private void setupLeakCheck() {
        CheckBox cb = rootView.findViewById(R.id.check_leak);
        cb.setChecked(LeakChecker.isEnabled());
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked != LeakChecker.isEnabled()) {
                LeakChecker.toggle();
            }
        });
    }

    /**
     * The first click on btn_check_frame sets the privacy-agreed flag to true, labels the button
     * and replaces its own click listener. Later clicks invert AppSettings.isPrivacyAgreed and
     * relabel the button to match.
     */
    private void setupFrameCheck() {
        ViewUtils.setOnClickById(rootView, R.id.btn_check_frame, view -> {
            AppSettings.setPrivacyAgreed(true);
            final Button keepFrame = rootView.findViewById(R.id.btn_check_frame);
            if (AppSettings.isPrivacyAgreed()) {
                keepFrame.setText("掉帧检测开");
            } else {
                keepFrame.setText("掉帧检测关");
            }

            keepFrame.setOnClickListener(view1 -> {
                boolean isOpenKeepFrame = !AppSettings.isPrivacyAgreed();
                AppSettings.setPrivacyAgreed(isOpenKeepFrame);

                if (isOpenKeepFrame) {
                    keepFrame.setText("掉帧检测开");
                } else {
                    keepFrame.setText("掉帧检测关");
                }
            });
        });
    }

    /**
     * Restored from DebugSettings before the listener is attached, so the initial setChecked
     * stores nothing.
     */
    private void setupSaveRecord() {
        final CheckBox saveRecord = rootView.findViewById(R.id.btn_save_record);
        saveRecord.setChecked(DebugSettings.isSaveRecordVideo());
        saveRecord.setOnCheckedChangeListener((buttonView, isChecked) -> DebugSettings.setSaveRecordVideo(isChecked));
    }

    /**
     * Distinct from the long_video box in setupVideoSettings: this one is stored in and restored
     * from DebugSettings, while that one only drives RecordConfig.
     */
    private void setupLongVideoRecord() {
        final CheckBox longVideoRecord = rootView.findViewById(R.id.cb_long_video_record);
        longVideoRecord.setChecked(DebugSettings.isLongVideoRecord());
        longVideoRecord.setOnCheckedChangeListener((buttonView, isChecked) -> DebugSettings.setLongVideoRecord(isChecked));
    }

    private void setupMusicChannel() {
        final CheckBox musicChannel = rootView.findViewById(R.id.cb_use_music_channel);
        musicChannel.setChecked(DebugSettings.isUseMusicChannel());
        musicChannel.setOnCheckedChangeListener((buttonView, isChecked) -> DebugSettings.setUseMusicChannel(isChecked));
    }

    private void setupToastHttpResponse() {
        final CheckBox cbToastHttpResponse = rootView.findViewById(R.id.cb_toast_http_response_b);
        cbToastHttpResponse.setChecked(DebugSettings.isToastHttpResponse());
        cbToastHttpResponse.setOnCheckedChangeListener((buttonView, isChecked) -> DebugSettings.setToastHttpResponse(isChecked));
    }

    /**
     * The field shows the stored value only when it is above zero; zero or negative shows empty.
     * The hint shows the online config value for comparison.
     */
    private void setupFeedWater() {
        int underWater = DebugSettings.getDebugFeedUnderWater();
        String initText = "";
        if (underWater > 0) {
            // Concatenating onto "" turns the int into text, e.g. 30 becomes "30".
            initText = initText + underWater;
        }

        String hint = "online config =" +  OnlineConfig.getFeedUnderWater();
        feedWaterInput = new InputBar()
                .bind(rootView.findViewById(R.id.input_feed_under_water))
                .setInputText(initText)
                .setHint(hint)
                .setButtonText("Set")
                .setSubmitListener(inputText -> {
                    // Text that is not an int, such as "" or "3.5", throws, is printed and leaves
                    // the stored value unchanged. Zero and negative numbers parse and are stored
                    // as given.
                    try {
                        int newUnderWater = Integer.valueOf(inputText);
                        DebugSettings.setDebugFeedUnderWater(newUnderWater);
                    } catch (NumberFormatException | NullPointerException e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * The field starts from ChannelManager's current subchannel, and Set stores the trimmed text
     * in DebugSettings. Reset stores an empty string and puts "gp" in the field, but does not
     * store "gp".
     */
    private void setupSubchannel(){
        EditText subchannelEditText = rootView.findViewById(R.id.tv_custom_subchannel);
        subchannelEditText.setText(ChannelManager.getSubChannel());

        ViewUtils.setOnClickById(rootView, R.id.btn_subchannel_set, view -> {
            String subChannelText = subchannelEditText.getText().toString().trim();
            DebugSettings.setMusicSubChannel(subChannelText);
            ViewUtils.showToast("Set subChannel :"+subChannelText+" need reboot");
        });
        ViewUtils.setOnClickById(rootView, R.id.btn_subchannel_reset, view -> {
            DebugSettings.setMusicSubChannel("");
            subchannelEditText.setText("gp");
            ViewUtils.showToast("Reset subChannel : gp need reboot");
        });
    }
}
