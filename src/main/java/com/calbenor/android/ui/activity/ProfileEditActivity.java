/*
 * Lets the signed-in user edit their profile and submit it through the user manager. onCreate
 * loads the current User once, fills the form from it and wires the listeners. isProfileChanged
 * later compares every form field and the avatar flag against that same User, to decide whether to
 * save or to show the discard prompt. Saving validates nickname and email and shows a loading
 * dialog. It may fetch a new avatar URL on a worker thread, then calls register, which either
 * finishes the screen or marks the rejected fields. Avatar picking runs through onActivityResult,
 * and a location request gated by a stored counter may prefill the address and upload the resolved
 * region.
 */
package com.calbenor.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ali.android.record.bridge.material.MaterialApi;
import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseActivity;
import com.calbenor.android.ui.widgets.edit.TextWidthWatcher;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.avatar.AvatarChooser;
import com.calbenor.android.avatar.AvatarPicker;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.MonkeyChecker;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.AvatarResponse;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.LocationResponse;
import com.calbenor.base.permission.PermissionFlow;
import com.calbenor.base.permission.component.callback.PermissionDialogCallback;
import com.calbenor.base.util.codec.Base64Util;
import com.calbenor.base.util.KeyboardUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.LocationUtil;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.pickerview.TimePickerView;
import com.calbenor.base.widget.swipeback.SwipeBackLayout;
import com.calbenor.base.widget.swipeback.SwipeBackManager;
import com.calbenor.base.widget.swipeback.core.SwipeBackTouchHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The User is read once in onCreate. Both the initial form values and every change check in
     * isProfileChanged compare against this object, and nothing here refreshes it while editing.
     */
    private User user;
    private TimePickerView datePicker;
    private TextView birthdayText;
    private EditText addressEdit;
    private EditText nicknameEdit;
    private EditText emailEdit;
    private EditText whatsAppEdit;
    private EditText instagramEdit;
    private View emailErrorLayout;
    private View emailDivider;
    private View profileErrorLayout;
    private EditText biographyEdit;
    private ImageView avatarImage;
    private TextView saveButton;
    /**
     * Holds the current gender selection. Only setGender writes it, and only for the male and
     * female constants.
     */
    private int gender;
    /**
     * Set once a cropped avatar bitmap is shown. It makes isProfileChanged return true and makes
     * saveProfile fetch a new avatar URL, and it is cleared only after a successful update.
     */
    private boolean avatarChanged;
    private TextView nicknameErrorTip;
    private View nicknameDivider;
    private View nicknameErrorLayout;
    private TextView profileErrorTip;
    private HeaderView titleBar;
    private Dialog loadingDialog;
    private RadioGroup sexualRadioGroup;
    private View sexualLayout;
    /**
     * Stops saveProfile from submitting twice while a request is pending. It is reset on a
     * validation failure and in both register callbacks.
     */
    private boolean saving = false;
    /**
     * Detail value for the exit analytics event. It stays system for the hardware back key and
     * becomes button once the header back arrow is used.
     */
    private String backSource = "system";
    private LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        // Without a user there is nothing to edit or compare against, so the screen closes before
        // any view is touched.
        user = ServiceRegistry.getUserManager().getUser();
        if(user == null) {
            finish();
            return;
        }

        // Views must be looked up before bindUserData fills them. Listeners are attached
        // afterwards, so the initial setText and check calls do not fire the text watchers or the
        // gender listener.
        initTitleBar();
        initViews();
        bindUserData();
        bindListeners();
        initBirthPicker();
        // Swipe-back exits are reported with the same exit event as the back paths, with slide as
        // the detail.
        SwipeBackManager.getInstance().getSwipeBackLayout(this).setSlideCallback(new SwipeBackLayout.SlideCallback() {

            @Override
            public void onSlide(SwipeBackTouchHelper.DragType slideType) {
                ClickEvent clickEvent = new ClickEvent();
                clickEvent.setActionAndRecord("exit");
                clickEvent.setModuleAndRecord("top");
                clickEvent.addArg("action_detail", "slide");
                AnalyticsReporter.reportTask(clickEvent);
            }
        });

        requestLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page reporting comes in a pair: a page-view call here, and a PageViewEvent with the same
        // page name in onPause.
        AnalyticsReporter.reportPageView("myedit");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageViewEvent pageViewEvent = new PageViewEvent();
        pageViewEvent.setPage("myedit");
        AnalyticsReporter.report(pageViewEvent);
    }

    private void initTitleBar() {
        titleBar = (HeaderView) findViewById(R.id.title_bar);
        // Sends the arrow through onBackPressed after tagging the source, so it gets the same
        // unsaved-changes prompt as the system back key.
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backSource = "button";
                ProfileEditActivity.this.onBackPressed();
            }
        });
        titleBar.setTitle(getString(R.string.ugc_me_profile_edit));
        titleBar.setRightLayout(R.layout.me_profile_edit_title_right);

        saveButton = (TextView) titleBar.findViewById(R.id.save);
        saveButton.setOnClickListener(view -> {
            // During monkey test runs the profile cannot be edited; the click is logged and
            // ignored.
            if(MonkeyChecker.logIfMonkeyRun("Test version disable edit profile."))
                return;
            // Saving happens only when something differs from the loaded user. An unchanged form
            // just closes, but the save click is still reported.
            if(isProfileChanged()){
                saveProfile();
            }else {
                finish();
                trackSaveClick();
            }

        });
    }

    private void bindUserData() {
        // The avatar is requested as a square image 80dp wide in pixels, with the default header
        // drawable shown until it loads. An empty URL leaves the layout's own image in place.
        if (!TextUtils.isEmpty(user.getAvatarUrl())) {
            ImageBinder.bindUrlWithPlaceholder(avatarImage, ImageUrlBuilder.buildSquareUrl(user.getAvatarUrl(), ScreenUtils.dpToPx(80.0F)), R.drawable.home_user_header_default);
        }

        avatarImage.setOnClickListener(this);
        setGender(user.getGender());
        nicknameEdit.setText(user.getNickname());
        // Nicknames that start with Guest are selected in full and focused, so typing replaces
        // them, and the root layout is made non-focusable in touch mode. In every other case the
        // root is focusable and the caret goes to the end of the name.
        if(!TextUtils.isEmpty(user.getNickname()) && user.getNickname().startsWith("Guest")) {
            nicknameEdit.setSelection(0, nicknameEdit.getText().length());
            rootLayout.setFocusableInTouchMode(false);
            nicknameEdit.requestFocus();
        }else {
            rootLayout.setFocusableInTouchMode(true);
            nicknameEdit.setSelection(nicknameEdit.getText().length());
        }

        biographyEdit.setText(user.getBiography());
        birthdayText.setText(user.getBirthday());
        // Newlines are stripped from the address for display, as they are before saving. A null
        // address shows as empty.
        addressEdit.setText(user.getAddress() == null ? "" : user.getAddress().replaceAll("\n", ""));
        emailEdit.setText(user.getEmail());
        whatsAppEdit.setText(user.getWhatsAccount());
        instagramEdit.setText(user.getInsAccount());

    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.profile_root);

        avatarImage = (ImageView) findViewById(R.id.iv_user_header);
        nicknameEdit = (EditText) findViewById(R.id.name_edit);
        nicknameDivider = findViewById(R.id.nickname_divider);
        nicknameErrorLayout = findViewById(R.id.nickname_err_tis_layout);
        nicknameErrorLayout.setVisibility(View.GONE);
        nicknameErrorTip = (TextView) findViewById(R.id.nickname_err_tis_tx);
        sexualLayout = findViewById(R.id.sexual_layout);
        sexualRadioGroup = (RadioGroup) findViewById(R.id.sexual_radio_group);
        addressEdit = (EditText) findViewById(R.id.home_edit);
        // Only the address and email fields get a TextWidthWatcher tied to this activity.
        addressEdit.addTextChangedListener(new TextWidthWatcher(this,addressEdit));

        emailEdit = (EditText) findViewById(R.id.email_edit);
        emailEdit.addTextChangedListener(new TextWidthWatcher(this,emailEdit));

        whatsAppEdit = (EditText) findViewById(R.id.whatsApp_edit);

        instagramEdit = (EditText) findViewById(R.id.instagram_edit);
        emailErrorLayout = findViewById(R.id.email_err_tis_layout);
        emailDivider = findViewById(R.id.email_divider);
        birthdayText = (TextView) findViewById(R.id.birth);
        biographyEdit = (EditText) findViewById(R.id.profile_edit);
        profileErrorLayout = findViewById(R.id.profile_err_tis_layout);
        profileErrorTip = (TextView) findViewById(R.id.profile_err_tis_tx);
    }

    private void initBirthPicker() {
        // The picker starts at the stored birthday parsed as yyyy-MM-dd, or at 1 January 1900 when
        // none is stored. If parsing fails, the calendar stays at the current date. Months are
        // zero-based, so 0 means January.
        Calendar selectedDate = Calendar.getInstance();
        if (!TextUtils.isEmpty(user.getBirthday())) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                selectedDate.setTime(formatter.parse(user.getBirthday()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            selectedDate.set(1900, 0, 1);
        }

        // The selectable range runs from 1 January 1900 to the moment the picker is built, so a
        // future birthday cannot be chosen.
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        // The chosen date is written back as yyyy-MM-dd text. isProfileChanged compares that text
        // with the stored birthday string, so picking the same day as a stored 1990-05-04 counts
        // as no change.
        datePicker = new TimePickerView.Builder(ProfileEditActivity.this, (date, v) -> {
            String text = formatDate(date);
            birthdayText.setText(text);
            onInputChanged();

        })
                .setType(new boolean[]{true, true, true})
                .setLabel("", "", "")
                .setCenterLabel(false)
                .setOffset(0)
                .setContentSize(16)
                .setDate(selectedDate)
                .setTitleText(getResources().getString(R.string.ugc_me_profile_choose_birth_day))
                .setRangeDate(startDate, endDate)
                .setBackgroundId(0)
                .setDecorView((ViewGroup) null)
                .setSubmitColor(getResources().getColor(R.color.C1))
                .setCancelColor(getResources().getColor(R.color.C7))
                .setTitleBgColor(getResources().getColor(R.color.C2))
                .setBgColor(getResources().getColor(R.color.C3))
                .setLineSpacing(3.0f)
                .setOutSideCancelable(true)
                .build();
    }

    /**
     * Locale.US keeps the digits and pattern the same as the yyyy-MM-dd strings parsed in
     * initBirthPicker, whatever the device locale.
     */
    private  String formatDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return  formatter.format(date);
    }

    private void bindListeners() {
        sexualLayout.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
            }
        });
        biographyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
            }
        });

        // Only the male and female buttons map to a gender. Any other checked id leaves the
        // current value as it is.
        sexualRadioGroup.setOnCheckedChangeListener((group, id) -> {
            if (id == R.id.sexual_male) {
                setGender(User.GENDER_MALE);
            } else if (id == R.id.sexual_female) {
                setGender(User.GENDER_FEMALE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits a confirm dialog appears instead of leaving. Its left button only
        // reports cancel and stays, and its right button reports the action name save and finishes
        // without sending the edits. With no edits, the exit is reported with backSource and the
        // default back handling runs.
        if (isProfileChanged()) {
            CommonDialog.create(this)
                    .setContentRes(R.string.ugc_me_profile_save_quit_tip)
                    .setRightTextRes(R.string.g_quit)
                    .setListener(new CommonDialog.Listener() {
                        @Override
                        public void onLeftClick() {
                            trackAction("cancel");
                        }

                        @Override
                        public void onRightClick() {
                            trackAction("save");
                            finish();
                        }

                        @Override
                        public void onSingleButtonClick() {

                        }

                        @Override
                        public void onDismiss(boolean rightClicked) {

                        }
                    })
                    .show();
        } else {
            trackExit(backSource);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Editing the avatar needs storage permission, and the chooser opens only when it is
            // granted. The avatar click is reported either way.
            case R.id.iv_user_header: {
                PermissionFlow.requestStorage(this, new PermissionDialogCallback() {
                    @Override
                    public void onGranted() {
                        AvatarChooser.show(ProfileEditActivity.this);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                trackPage("top", "avatar");
                break;
            }
            case R.id.birth:
                if (datePicker != null) {
                    datePicker.show();
                }
                break;
        }
    }

    /**
     * Updates the radio group and the gender field together, so isProfileChanged sees the new
     * value. Any value other than male or female is ignored and leaves both unchanged.
     */
    private void setGender(int gender) {
        if (gender == User.GENDER_MALE) {
            sexualRadioGroup.check(R.id.sexual_male);
            this.gender = User.GENDER_MALE;
        } else if (gender == User.GENDER_FEMALE) {
            sexualRadioGroup.check(R.id.sexual_female);
            this.gender = User.GENDER_FEMALE;
        }
    }

    /**
     * Treats null and empty as the same value. Null against empty is unchanged, and empty against
     * text is changed. Two non-empty strings are compared exactly, so Tom against Tom with a
     * trailing space counts as changed.
     */
    private boolean isFieldChanged(String srcValue, String destValue) {
        boolean changed = false;
        if (TextUtils.isEmpty(srcValue) && TextUtils.isEmpty(destValue)) {
        } else if (!TextUtils.isEmpty(srcValue) && !TextUtils.isEmpty(destValue)) {
            if (!srcValue.equals(destValue)) {
                changed = true;
            }
        } else {
            changed = true;
        }
        return changed;
    }

    /**
     * Stops at the first difference: the avatar flag, then nickname, gender and the text fields.
     * Each edit's text is compared untrimmed against the loaded user.
     */
    private boolean isProfileChanged() {

        return avatarChanged
                || isFieldChanged(user.getNickname(), nicknameEdit.getText().toString())
                || user.getGender() != gender
                || isFieldChanged(user.getBiography(), biographyEdit.getText().toString())
                || isFieldChanged(user.getBirthday(), birthdayText.getText().toString())
                || isFieldChanged(user.getAddress(), addressEdit.getText().toString())
                || isFieldChanged(user.getEmail(), emailEdit.getText().toString())
                || isFieldChanged(user.getWhatsAccount(), whatsAppEdit.getText().toString())
                || isFieldChanged(user.getInsAccount(), instagramEdit.getText().toString())
                ;
    }

    private void onInputChanged() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed picks are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        // A gallery result carries a content URI and goes to cropping tagged gallery. A camera
        // result is read from the file AvatarPicker wrote and cropped tagged camera. Request 103
        // loads the cropped bitmap into the header and flags the avatar as changed.
        switch (requestCode) {
            case 101: {
                if (data != null && data.getData() != null) {
                    AvatarPicker.openCrop(this, data.getData(), "gallery");
                }
                break;
            }
            case 102: {
                File avatarFile = AvatarPicker.getAvatarFile();
                if (avatarFile != null && avatarFile.isFile()) {
                    AvatarPicker.openCrop(this, FileUtils.getUri(avatarFile), "camera");
                }
                break;
            }
            case 103: {
                if (avatarImage != null) {
                    avatarImage.setImageBitmap(AvatarPicker.loadAvatarBitmap());
                    avatarChanged = true;
                }
                onInputChanged();
                break;
            }
        }
    }

    private void saveProfile() {
        // The keyboard is hidden first so the error tips and loading dialog can be seen. The
        // network check runs before the saving flag is set, so an offline attempt leaves saving
        // false and can be retried.
        KeyboardUtils.hideKeyboardFromActivity(this);
        if(!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastRes(R.string.g_network_error);
            return ;
        }

        // Ignores repeated taps while a save is pending.
        if(saving) {
            return;
        }

        saving = true;

        trackSaveClick();

        // The nickname is sent untrimmed and is only checked for being blank after trimming; the
        // email is trimmed before it is checked and sent. For example, a nickname of space, Ann,
        // space is accepted and saved with its spaces.
        final String nickname = nicknameEdit.getText().toString();
        final String email = emailEdit.getText().toString().trim();

        if(TextUtils.isEmpty(nickname.trim())) {
            nicknameDivider.setBackgroundColor(getResources().getColor(R.color.app_red));
            nicknameErrorLayout.setVisibility(View.VISIBLE);
            nicknameErrorTip.setText(R.string.ugc_me_profile_name_blank_tip);
            saving = false;
        } else if(!TextUtils.isEmpty(emailEdit.getText().toString().trim()) && !isValidEmail((emailEdit.getText().toString().trim()))) {
            saving = false;
            emailErrorLayout.setVisibility(View.VISIBLE);
            emailDivider.setBackgroundColor(getResources().getColor(R.color.app_red));
        } else {

            final String whatsApp = whatsAppEdit.getText().toString().trim();
            final String ins = instagramEdit.getText().toString().trim();
            final String birthday = birthdayText.getText().toString();
            final String biography = biographyEdit.getText().toString();

            // Clears the nickname and biography error states left by an earlier failed attempt
            // before sending.
            nicknameDivider.setBackgroundColor(getResources().getColor(R.color.divider));
            nicknameErrorLayout.setVisibility(View.GONE);
            nicknameErrorTip.setText("");
            profileErrorLayout.setVisibility(View.GONE);
            profileErrorTip.setText("");
            biographyEdit.setBackgroundResource(R.drawable.me_profile_edit_text_bg);

            // Newlines are removed from the address before sending, as they are for display.
            final String address = addressEdit.getText().toString().replaceAll("\n", "");

            loadingDialog = DialogHelper.showLoading(this, false, null);

            // With a new avatar, the avatar lookup runs on a new thread. Its URL is used when the
            // response and its data are present; otherwise the current avatar URL is kept. Without
            // a new avatar, the existing URL is sent directly on the calling thread.
            if(avatarChanged) {
                new Thread(() -> {
                    String avatarUrl = user.getAvatarUrl();
                    avatarResponse = ServiceRegistry.getUserManager().getAvatar();

                    updateProfile(nickname, email, whatsApp, ins,birthday, biography, address,
                            avatarResponse != null && avatarResponse.getData() != null ? avatarResponse.getData().getAvatarUrl() : avatarUrl);

                }).start();
            } else {
                updateProfile(nickname, email, whatsApp, ins,birthday, biography, address, user.getAvatarUrl());
            }
        }
    }

    /**
     * Sends every profile field plus the current gender through the user manager's register call.
     * Both callbacks clear saving first and stop if the activity is finishing. Success dismisses
     * the loading dialog and closes the screen; failure dismisses it and passes the code to
     * showUpdateError.
     */
    private void updateProfile(String nickname, String email, String whatsApp,String ins ,String birthday, String biography, String address, String avatarUrl) {
        ServiceRegistry.getUserManager().register(nickname, gender, biography, birthday, address, avatarUrl,email, whatsApp,ins,new IUserManager.LoginCallback() {
            @Override
            public void onSuccess() {
                saving = false;
                if(isFinishing()) {
                    return;
                }
                avatarChanged = false;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                finish();
            }

            @Override
            public void onFailure(int ret) {
                saving = false;
                if(isFinishing()) {
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                showUpdateError(ret);
            }
        });
    }

    /**
     * Positive codes are read by their two lowest bits: 1 flags the nickname, 2 the biography and
     * 3 both, while 0 falls to the network error toast. For example, ret 5 gives 5 & 3 = 1, the
     * nickname only, and ret 4 gives 0, a toast. Zero or negative codes always show the toast.
     */
    private void showUpdateError(int ret) {
        if(ret > 0) {
            switch(ret & 0x00000003) {
                case 1: {
                    nicknameErrorTip.setText(R.string.ugc_me_profile_name_sensitive_tip);
                    nicknameErrorLayout.setVisibility(View.VISIBLE);
                    nicknameDivider.setBackgroundColor(getResources().getColor(R.color.app_red));
                    nicknameEdit.requestFocus();
                    break;
                }
                case 2: {
                    profileErrorLayout.setVisibility(View.VISIBLE);
                    profileErrorTip.setText(R.string.ugc_me_profile_profile_sensitive_tip);
                    biographyEdit.requestFocus();
                    biographyEdit.setBackgroundResource(R.drawable.me_profile_edit_text_sensitive_bg);
                    break;
                }
                case 3: {
                    nicknameErrorTip.setText(R.string.ugc_me_profile_name_sensitive_tip);
                    nicknameErrorLayout.setVisibility(View.VISIBLE);
                    nicknameDivider.setBackgroundColor(getResources().getColor(R.color.app_red));
                    nicknameEdit.requestFocus();
                    profileErrorLayout.setVisibility(View.VISIBLE);
                    profileErrorTip.setText(R.string.ugc_me_profile_profile_sensitive_tip);
                    biographyEdit.setBackgroundResource(R.drawable.me_profile_edit_text_sensitive_bg);
                    break;
                }
                default: {
                    ToastUtils.showToastRes(R.string.g_network_error);
                }
            }
        } else {
            ToastUtils.showToastRes(R.string.g_network_error);
        }
    }

    /**
     * Holds the avatar response from the latest save that had a changed avatar. It is written on
     * the worker thread in saveProfile.
     */
    AvatarResponse avatarResponse;

    /**
     * Save clicks are reported as action save in module top, both from saveProfile and from the
     * save button when nothing changed.
     */
    private void trackSaveClick() {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setActionAndRecord("save");
        clickEvent.setModuleAndRecord("top");
        AnalyticsReporter.reportTask(clickEvent);
    }

    /**
     * Exit event in module top, with the back source or slide as its detail.
     */
    private void trackExit(String detail) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setActionAndRecord("exit");
        clickEvent.setModuleAndRecord("top");
        clickEvent.addArg("action_detail", detail);
        AnalyticsReporter.reportTask(clickEvent);
    }

    /**
     * Reports a button of the discard dialog under module window.
     */
    private void trackAction(String action) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setActionAndRecord(action);
        clickEvent.setModuleAndRecord("window");
        AnalyticsReporter.reportTask(clickEvent);
    }

    /**
     * Reports a click with a module and action given by the caller. Here it is used for the avatar
     * tap.
     */
    public static void trackPage( String module,String action) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setModuleAndRecord(module);
        clickEvent.setActionAndRecord(action);
        AnalyticsReporter.reportTask(clickEvent);
    }

    public static boolean isValidEmail(String emailStr) {
        Matcher matcher;

        try {
            matcher = Pattern.compile("^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-_]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}").matcher(emailStr);
            return matcher.matches();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The request runs only while the stored counter is zero or below, and the counter is raised
     * first. For example, a stored 0 becomes 1, so later visits skip the request.
     */
    private void requestLocation() {
        int count = AppSettings.getLocationShowCount();
        if( AppSettings.getLocationShowCount() <= 0) {
            count++;
            AppSettings.setLocationShowCount(count);
            PermissionFlow.requestLocation(this,new PermissionDialogCallback() {
                @Override
                public void onGranted() {
                    Location loc = LocationUtil.getLastLocation(ProfileEditActivity.this);
                    if(loc != null) {
                        // Coordinates are scaled by 360000 and cut to whole numbers, so a
                        // longitude of 1.5 becomes lon:540000. The text is then Base64-encoded and
                        // sent with the value from AppSettings.getUtdid.
                        String temp = "lon:" + (long)(loc.getLongitude() * 360000.0) + ";lat:" + (long)(loc.getLatitude() * 360000.0);
                        MaterialApi.fetchLocation(AppSettings.getUtdid(), Base64Util.encode(temp),1, new ResponseCallback<LocationResponse>() {
                            @Override
                            public void onSuccess(LocationResponse response) {
                                if (response == null || response.getData() == null)
                                    return;
                                Logger.error(response.getData().city + "," + response.getData().prov);
                                // The address is filled only when the user left it empty, using
                                // the city or, when the city is empty, the province.
                                if (addressEdit != null && TextUtils.isEmpty(addressEdit.getText())) {
                                    addressEdit.setText(TextUtils.isEmpty(response.getData().city) ? response.getData().prov : response.getData().city);
                                }

                                // The region is uploaded whether or not the address was filled.
                                if (response != null
                                        && response.getData() != null) {
                                    uploadLocation(response.getData().country,response.getData().prov,response.getData().city,response.getData().district);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onDenied() {
                    // Without location permission the lookup still runs, with an empty string in
                    // place of the encoded coordinates. Only the region upload follows, and the
                    // address field is not touched.
                    MaterialApi.fetchLocation(AppSettings.getUtdid(), "",1, new ResponseCallback<LocationResponse>() {
                        @Override
                        public void onSuccess(LocationResponse response) {
                            if (response != null
                                    && response.getData() != null) {
                                uploadLocation(response.getData().country, response.getData().prov, response.getData().city, response.getData().district);
                            }
                        }
                    });
                }
            });
        }
    }


    private void uploadLocation(String country, String prov, String city, String district) {
        GatewayApi.updatePosition(country, prov, city, district);
    }
}
