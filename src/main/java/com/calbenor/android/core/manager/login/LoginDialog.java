/*
 * Shows a bottom sheet style dialog for guest login, account login and third party platform
 * logins; when a user is already logged in, platform choices bind that platform to the current
 * account instead of logging in. The constructor inflates the layout, captures the bind flag,
 * binds views, builds the policy text, adapts the layout to the login source and then fills the
 * platform grid. Each login click reports an event through LoginTracker, shows a loading dialog
 * and hands innerCallback to the user manager. innerCallback hides the loading dialog and forwards
 * the outcome to the caller's callback, dismissing the dialog only on success.
 */
package com.calbenor.android.core.manager.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.third.AccountPlatform;
import com.calbenor.android.third.FacebookPlatform;
import com.calbenor.android.third.GooglePlatform;
import com.calbenor.android.third.InstagramPlatform;
import com.calbenor.android.third.LinePlatform;
import com.calbenor.android.third.LoginPlatform;
import com.calbenor.android.third.PlatformFactory;
import com.calbenor.android.third.TwitterPlatform;
import com.calbenor.android.ui.activity.LoginByAccountActivity;
import com.calbenor.android.util.PolicySpanFactory;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.manager.IUserManager.LoginCallback;
import com.calbenor.base.manager.IUserManager.LoginSource;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the base LoginDialog interface, which shares this class's simple name and so is
 * written fully qualified.
 */
public class LoginDialog extends Dialog implements com.calbenor.base.manager.LoginDialog {
    private TextView policyText;
    private RecyclerView platformList;
    private View guestButton;
    private View closeButton;
    private View contentView;
    private View accountLoginButton;
    /**
     * The constructor context cast to Activity, so a non-Activity context throws there; it starts
     * activities, owns the loading dialog and is checked for finishing before dismissing.
     */
    private Activity activity;
    private IUserManager userManager;
    /**
     * At most one loading dialog is kept; showLoadingDialog replaces any existing one, and
     * hideLoadingDialog dismisses it without clearing the field.
     */
    private Dialog loadingDialog;
    /**
     * May be null; every forward in innerCallback checks it first.
     */
    private LoginCallback loginCallback;
    // When already logged in, platform logins bind to the current account instead
    private boolean isBind;
    private TextView loginTitle;
    /**
     * Set in applyLoginSource and later read by the platform adapter and passed to every login or
     * bind request.
     */
    private LoginSource loginSource;

    // Sources for which guest and account login are hidden
    private static List<LoginSource> excludedSources = Arrays.asList(
            LoginSource.MESSENGER, LoginSource.REWARD, LoginSource.BIND_TOP_LINK,
             LoginSource.BIND_WALLET_EXCHANGE,LoginSource.BIND_REWARD);


    /**
     * Shared by guest and platform logins. Success hides the loading dialog, dismisses this
     * dialog, forwards to the caller and then may show the guest nickname tip. Failure and cancel
     * hide the loading dialog but keep this dialog open so another option can be tried.
     */
    private LoginCallback innerCallback = new LoginCallback() {
        @Override
        public void onSuccess() {
            hideLoadingDialog();
            dismiss();
            if (loginCallback != null) {
                loginCallback.onSuccess();
            }

            // Runs after the caller's callback, so the tip follows whatever the caller does on
            // success.
            trackNicknameShown();
        }

        @Override
        public void onFailure(int errorCode) {
            hideLoadingDialog();
            if (loginCallback != null) {
                loginCallback.onFailure(errorCode);
            }
        }

        @Override
        public void onCancel() {
            hideLoadingDialog();
            if (loginCallback != null) {
                loginCallback.onCancel();
            }
        }
    };

    @SuppressLint("InflateParams")
    public LoginDialog(Context context, LoginSource loginSource) {
        super(context);
        activity = (Activity) context;
        contentView = ViewUtils.inflate(context, R.layout.dialog_user_login);
        userManager = ServiceRegistry.getUserManager();
        // Read before any view is bound, because the platform click handlers use it to choose
        // between bind and login.
        isBind = userManager.isLoggedIn();
        setContentView(contentView);
        // bindViews must come first because the next calls use the fields it fills.
        // applyLoginSource must precede setupPlatformList because the adapter constructor reads
        // loginSource to decide whether to add the account platform.
        bindViews();
        setupPolicyText(context);
        applyLoginSource(loginSource);
        setupPlatformList();
        configureWindow();
    }

    @Override
    public void setCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    private void applyLoginSource(LoginSource source) {
        loginSource = source;
        // For the excluded sources the divider becomes INVISIBLE, so it keeps its space, while the
        // account row and guest button are removed from the layout entirely.
        if (isExcludedSource(source)) {
            contentView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
            contentView.findViewById(R.id.account_login_ll).setVisibility(View.GONE);
            guestButton.setVisibility(View.GONE);
        }
        // Wallet exchange, REWARD and BIND_REWARD sources get the exchange title; BIND_REWARD is
        // both excluded and titled this way.
        if ((isWalletExchange(source) || isRewardSource(source)) && loginTitle != null) {
            loginTitle.setText(activity.getResources().getString(R.string.wallet_dialog_login_exchange_title));
        }
    }

    private  void configureWindow()
    {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

            // The dialog fills the screen width, takes its content height and sits at the bottom
            // over a half dimmed background.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.dimAmount = 0.5f;
            dialogWindow.setAttributes(layoutParams);
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);

            // Reached only when the dialog has a window, so tap-outside cancelling is enabled only
            // in that case.
            setCanceledOnTouchOutside(true);
        }
    }

    private void bindViews() {
        policyText = contentView.findViewById(R.id.policy);
        platformList = contentView.findViewById(R.id.platform_list);
        loginTitle = contentView.findViewById(R.id.tv_login);
        guestButton = contentView.findViewById(R.id.btn_guest);
        closeButton = contentView.findViewById(R.id.btn_close);
        accountLoginButton = contentView.findViewById(R.id.account_login_tv);

        closeButton.setOnClickListener(v -> dismiss());
        // Dismisses and opens LoginByAccountActivity directly; neither innerCallback nor the
        // caller's callback hears about this path.
        accountLoginButton.setOnClickListener(v -> {
            dismiss();
            LoginTracker.trackAccountLogin();

            Intent intent = new Intent(activity, LoginByAccountActivity.class);
            activity.startActivity(intent);
        });
        // The click is tracked before the network check, so offline taps are counted too.
        guestButton.setOnClickListener(v -> {
            LoginTracker.trackGuestLogin();
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
            } else {
                showLoadingDialog();
                // Calls login directly rather than startLogin, so guest login never binds, even
                // when isBind is true.
                userManager.login(activity, "guest", innerCallback, loginSource);
            }

        });
    }

    private void setupPlatformList() {
        PlatformAdapter adapter = new PlatformAdapter();
        // The column count is the number of available platforms capped at 5: four platforms give 4
        // columns, and six would give 5 columns with a second row. At least one platform must be
        // available, since GridLayoutManager rejects a span count below 1.
        platformList.setLayoutManager(new GridLayoutManager(getContext(),
                Math.min(adapter.platforms.size(), 5)));
        platformList.setAdapter(adapter);
    }

    private void setupPolicyText(Context context) {
        // The listener only reports analytics; the spans built by PolicySpanFactory hold the links
        // themselves.
        policyText.setText(PolicySpanFactory.buildPolicyText(context, new PolicySpanFactory.PolicyClickListener() {
            @Override
            public void onPrivacyClick() {
                LoginTracker.trackPrivacyDialog();
            }

            @Override
            public void onTermsClick() {
                LoginTracker.trackUseDialog();
            }
        }));
        // LinkMovementMethod lets the spans receive taps, and the transparent highlight hides the
        // press background on the tapped span.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));
    }


    @Override
    public void show() {
        // The content slides in from the bottom over 150 ms; the open event is reported on every
        // call to show.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom);
        animation.setDuration(150);
        contentView.startAnimation(animation);
        super.show();

        LoginTracker.trackLoginOpen();
    }

    /**
     * Skips the tip if the activity is gone or finishing, and reports the nickname event only when
     * DialogHelper says the tip was shown.
     */
    private void trackNicknameShown() {
        if (activity != null && !activity.isFinishing()) {
            if (DialogHelper.showGuestLoginTip(activity)) {
                LoginTracker.trackGuestNickname();
            }
        }
    }

    private void showLoadingDialog() {
        // Dismissing the previous loading dialog first keeps repeated taps from stacking several
        // of them; the new one can be cancelled by back or an outside tap.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = DialogHelper.showLoading(activity, false, null);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            // When the activity is finishing the dialog is left alone; the stale reference is
            // dismissed by the next showLoadingDialog.
            if (!activity.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss in this class goes through here, so nothing happens once the activity is
        // finishing or missing, and any exception from the platform dismiss is caught.
        if (activity != null && !activity.isFinishing()) {
            try {
                super.dismiss();
            }
            catch (Exception e) {

            }
        }
    }

    /**
     * Builds its list once, in a fixed order: Facebook, Google, Twitter, Line, then Account unless
     * the source is excluded. Each platform is kept only if it reports itself available at that
     * moment.
     */
    private class PlatformAdapter extends RecyclerView.Adapter<PlatformViewHolder> {
        private List<LoginPlatform> platforms = new ArrayList<>();

        PlatformAdapter() {
            addPlatform(PlatformFactory.Platform.FACEBOOK);
            addPlatform(PlatformFactory.Platform.GOOGLE);
            addPlatform(PlatformFactory.Platform.TWITTER);
            addPlatform(PlatformFactory.Platform.LINE);
            // Relies on loginSource having been set by applyLoginSource before setupPlatformList
            // creates this adapter.
            if (!isExcludedSource(loginSource)) {
                addPlatform(PlatformFactory.Platform.ACCOUNT);
            }
        }

        @Override
        public PlatformViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlatformViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.layout_login_recycleview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PlatformViewHolder holder, int position) {
            holder.bindPlatform(platforms.get(position));
        }

        @Override
        public int getItemCount() {
            return platforms.size();
        }

        private void addPlatform(PlatformFactory.Platform platform) {
            LoginPlatform loginPlatform = PlatformFactory.create(platform, LoginDialog.this.getContext());
            // Availability is checked when the list is built; the Line, Twitter and Google click
            // handlers check again and show a toast if the platform is no longer available.
            if (loginPlatform.isAvailable()) {
                platforms.add(loginPlatform);
            }
        }
    }

    private class PlatformViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;

        public PlatformViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.icon);
        }

        /**
         * Dispatches on runtime type. An unmatched type leaves the recycled holder's icon, title
         * and click listener as they were.
         */
        private void bindPlatform(LoginPlatform loginPlatform) {
            if (loginPlatform instanceof FacebookPlatform) {
                bindFacebook();
            } else if (loginPlatform instanceof GooglePlatform) {
                bindGoogle((GooglePlatform) loginPlatform);
            } else if (loginPlatform instanceof InstagramPlatform) {
                bindInstagram((InstagramPlatform) loginPlatform);
            } else if (loginPlatform instanceof TwitterPlatform) {
                bindTwitter((TwitterPlatform) loginPlatform);
            } else if (loginPlatform instanceof LinePlatform) {
                bindLine((LinePlatform) loginPlatform);
            } else if (loginPlatform instanceof AccountPlatform) {
                bindEmail((AccountPlatform) loginPlatform);
            }
        }

        /**
         * On a click it tracks with the bind flag, checks availability and then the network, and
         * returns with a toast if either fails. Otherwise it shows the loading dialog and logs in
         * or binds with the "line" key.
         */
        private void bindLine(LinePlatform platform) {
            iconView.setImageResource(R.drawable.ic_line);
            titleView.setText(R.string.platform_line);
            itemView.setOnClickListener(v -> {
                LoginTracker.trackLineLogin(isBind);
                if (!platform.isAvailable()) {
                    ToastUtils.showToastRes(R.string.share_platform_not_installed);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToastRes(R.string.g_network_error);
                    return;
                }
                showLoadingDialog();
                startLogin(activity, "line", innerCallback, loginSource);
            });
        }

        /**
         * Follows the same click sequence as Line, using the "twitter" key.
         */
        private void bindTwitter(TwitterPlatform platform) {
            iconView.setImageResource(R.drawable.ic_twiiter);
            titleView.setText(R.string.platform_twitter);
            itemView.setOnClickListener(v -> {
                LoginTracker.trackTwitterLogin(isBind);
                if (!platform.isAvailable()) {
                    ToastUtils.showToastRes(R.string.share_platform_not_installed);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToastRes(R.string.g_network_error);
                    return;
                }
                showLoadingDialog();
                startLogin(activity, "twitter", innerCallback, loginSource);
            });
        }

        /**
         * Unlike Line, Twitter and Google, the click does not re-check availability; only the
         * network is checked before login or bind.
         */
        private void bindFacebook() {
            iconView.setImageResource(R.drawable.ic_facebook);
            titleView.setText(R.string.platform_facebook);
            itemView.setOnClickListener(v -> {
                LoginTracker.trackFacebookLogin(isBind);
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToastRes(R.string.g_network_error);
                    return;
                }
                showLoadingDialog();
                startLogin(activity, "facebook", innerCallback, loginSource);
            });
        }

        /**
         * Follows the same click sequence as Line, using the "google" key.
         */
        private void bindGoogle(GooglePlatform platform) {
            iconView.setImageResource(R.drawable.ic_google);
            titleView.setText(R.string.platform_google);
            itemView.setOnClickListener(v -> {
                LoginTracker.trackGoogleLogin(isBind);
                if (!platform.isAvailable()) {
                    ToastUtils.showToastRes(R.string.share_platform_not_installed);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToastRes(R.string.g_network_error);
                    return;
                }
                showLoadingDialog();
                startLogin(activity, "google", innerCallback, loginSource);
            });
        }

        private void bindInstagram(InstagramPlatform platform) {
            iconView.setImageResource(R.drawable.ic_ins);
            titleView.setText(R.string.platform_instagram);
            itemView.setOnClickListener(v -> {
                LoginTracker.trackInstagramLogin(isBind);

                // An unavailable platform returns silently here, without the toast the other
                // handlers show.
                if (!platform.isAvailable()) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToastRes(R.string.g_network_error);
                    return;
                }
                showLoadingDialog();
                startLogin(activity, "instagram", innerCallback, loginSource);
            });
        }

        /**
         * The click hands off to the account platform and closes the dialog, without a network
         * check, a loading dialog or innerCallback.
         */
        private void bindEmail(AccountPlatform platform) {
            iconView.setImageResource(R.drawable.ic_email_login);
            titleView.setText(R.string.platform_email);
            itemView.setOnClickListener(v -> {
                LoginTracker.trackEmailLogin();
                platform.login(null);
                dismiss();
            });
        }
    }

    /**
     * The account string is the platform key passed through to the user manager; isBind alone
     * decides between binding and logging in.
     */
    private void startLogin(Activity activity, String account, LoginCallback callback, LoginSource source) {
        if (isBind) {
            userManager.bindAccount(activity, account, callback, source);
        } else {
            userManager.login(activity, account, callback, source);
        }

    }

    /**
     * True when the source equals one of the five excluded sources.
     */
    private boolean isExcludedSource(LoginSource loginSource) {
        return CollectionUtils.findFirstEqual(loginSource, excludedSources) != null;
    }

    private boolean isWalletExchange(LoginSource loginSource) {
        return loginSource == LoginSource.BIND_WALLET_EXCHANGE;
    }

    /**
     * Matches both the plain and the bind variants of the reward source.
     */
    private boolean isRewardSource(LoginSource src) {
        return src == LoginSource.REWARD || src == LoginSource.BIND_REWARD;
    }
}
