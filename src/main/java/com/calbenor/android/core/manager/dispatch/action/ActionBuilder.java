/*
 * Turns an incoming deep-link URI or a parameter map into a typed action object that
 * ActionDispatcher later acts on. Both entry points read the "action" and "subaction" keys, tag
 * the parameters with a window_reason ("h5" for URIs, "download" for maps), clear the invite
 * clipboard, and pass the same mutable map to one builder per action type. The duet, invite and
 * like builders return null as soon as a required key is missing or empty, while the wallet
 * builder always returns an action. An empty or unrecognised action name yields null from either
 * entry point.
 */
package com.calbenor.android.core.manager.dispatch.action;

import android.net.Uri;
import android.text.TextUtils;

import com.calbenor.android.wallet.invite.WalletAnalytics;
import com.calbenor.android.wallet.invite.WalletInviteManager;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.StringUtils;
import com.calbenor.base.util.log.Logger;

import java.util.Map;

public class ActionBuilder {

    /**
     * Returns null when the URI has no action parameter or names an unknown action. The puts into
     * the parsed query map must come before the switch, because the builders read those keys back.
     */
    public static BaseAction buildFromUri(Uri uri) {
        BaseAction action = null;
        String actionName = getActionParam(uri);
        String subactionName = getSubactionParam(uri);
        Logger.error("ActionBuilder", "action: " + actionName);
        if (!TextUtils.isEmpty(actionName)) {
            Map<String, String> params = StringUtils.parseQuery(uri.getQuery());
            params.put("window_reason", "h5");
            // 外跳直接清空剪贴板
            WalletInviteManager.clearClipboard();
            switch (actionName) {
                case "duet":
                    // getQueryParameter gives null for an absent subaction, hence the emptiness
                    // check before comparing. Subaction "wallet", in any case, goes to the wallet
                    // builder with extra tracking fields; any other subaction, including none,
                    // builds a plain duet.
                    if (!CollectionUtils.isEmpty(subactionName) && subactionName.equalsIgnoreCase("wallet")) {
                        params.put("from", "external");
                        params.put("trace", AppSettings.getSessionId());
                        // Autoplay cancellation is reported only while the guide-feed flag is
                        // still on, and the flag is then cleared, so repeated wallet links report
                        // it once until something sets the flag again.
                        if (AppSettings.isGuideFeedPlay()) {
                            WalletAnalytics.reportCancelAutoplay();
                        }
                        AppSettings.setGuideFeedPlay(false);
                        action = buildWalletAction(params);
                    } else {
                        action = buildDuetAction(params);
                    }
                    break;
                case "invite":
                    action = buildInviteAction(params);
                    break;
                case "like":
                    action = buildLikeAction(params);
                    break;
                case "wallet":
                    // Unlike the duet/wallet route, no trace is added here, so the action's trace
                    // becomes "" unless the query itself carried one.
                    params.put("from", "external");
                    action = buildWalletAction(params);
                    break;
                default:
                    break;
            }
        }
        return action;
    }

    /**
     * Map counterpart of buildFromUri. It writes window_reason into the caller's map, and it
     * clears the clipboard before checking the action name, so even an empty action clears it.
     */
    public static BaseAction buildFromParams(Map<String, String> params) {
        BaseAction action = null;
        String actionName = getParam(params, "action");
        String subactionName = getParam(params, "subaction");
        params.put("window_reason", "download");
        Logger.error("ActionBuilder", "action:" + actionName);
        // 非外跳direction清空剪贴板
        WalletInviteManager.clearClipboard();
        if (!TextUtils.isEmpty(actionName)) {
            switch (actionName) {
                case "duet":
                    // getParam turns a missing subaction into "", so this call needs no null
                    // check. No from or trace is added on this path; buildWalletAction falls back
                    // to "" for them unless the map already holds them.
                    if (subactionName.equalsIgnoreCase("wallet")) {
                        action = buildWalletAction(params);
                    } else {
                        action = buildDuetAction(params);
                    }
                    break;
                case "invite":
                    action = buildInviteAction(params);
                    break;
                case "like":
                    action = buildLikeAction(params);
                    break;
                case "wallet":
                    action = buildWalletAction(params);
                    break;
                default:
            }
        }
        return action;
    }

    private static String getActionParam(Uri uri) {
        return uri.getQueryParameter("action");
    }

    private static String getSubactionParam(Uri uri) {
        return uri.getQueryParameter("subaction");
    }

    /**
     * Returns "" instead of null when the map is null or the value is absent or empty, so callers
     * can call String methods on the result.
     */
    private static String getParam(Map<String, String> params, String key) {
        String value = null;
        if (params != null) {
            value = params.get(key);
        }
        if (CollectionUtils.isEmpty(value)) {
            value = "";
        }
        return value;
    }

    /**
     * Requires duet_vid, duet_user_name and duet_uid, checked in that order; the first missing or
     * empty one is logged and null is returned. For example {duet_vid=v1, duet_user_name=""} logs
     * "duet_user_name null" and returns null without reading duet_uid.
     */
    private static DuetAction buildDuetAction(Map<String, String> params) {
        DuetAction action = new DuetAction();
        action.setAction("duet");
        action.setAllowDuet(true);
        String duetVid = params.get("duet_vid");
        if (TextUtils.isEmpty(duetVid)) {
            Logger.error("ActionBuilder", "duet_vid null");
            action = null;
        } else {
            action.setDuetVid(duetVid);
            String duetUserName = params.get("duet_user_name");
            if (TextUtils.isEmpty(duetUserName)) {
                Logger.error("ActionBuilder", "duet_user_name null");
                action = null;
            } else {
                action.setDuetUserName(duetUserName);
                String duetUid = params.get("duet_uid");
                if (TextUtils.isEmpty(duetUid)) {
                    Logger.error("ActionBuilder", "duet_uid null");
                    action = null;
                } else {
                    action.setDuetUid(duetUid);
                    String shareSource = params.get("share_source");
                    // A missing share_source becomes "other"; window_reason was put by the calling
                    // entry point, so it is "h5" or "download".
                    action.setShareSource(TextUtils.isEmpty(shareSource) ? "other" : shareSource);
                    action.setWindowReason(params.get("window_reason"));
                }
            }
        }
        return action;
    }

    /**
     * Same pattern as buildDuetAction with two required keys, invite_user_name then invite_uid;
     * either one missing gives null.
     */
    private static InviteAction buildInviteAction(Map<String, String> params) {
        InviteAction action = new InviteAction();
        action.setAction("invite");
        String inviteUserName = params.get("invite_user_name");
        if (TextUtils.isEmpty(inviteUserName)) {
            Logger.error("ActionBuilder", "invite_user_name null");
            action = null;
        } else {
            action.setInviteUserName(inviteUserName);
            String inviteUid = params.get("invite_uid");
            if (TextUtils.isEmpty(inviteUid)) {
                Logger.error("ActionBuilder", "invite_uid null");
                action = null;
            } else {
                action.setInviteUid(inviteUid);
                String shareSource = params.get("share_source");
                action.setShareSource(TextUtils.isEmpty(shareSource) ? "other" : shareSource);
                action.setWindowReason(params.get("window_reason"));
            }
        }
        return action;
    }

    /**
     * Public and never returns null: from and trace default to "", and a missing token is only
     * logged, leaving the token unset. startWalletFlow compares this token with the stored one to
     * detect a repeated request.
     */
    public static WalletAction buildWalletAction(Map<String, String> params) {
        WalletAction action = new WalletAction();
        action.setAction("wallet");
        String token = params.get("token");
        String from = params.get("from");
        String trace = params.get("trace");
        action.setFrom(CollectionUtils.isEmpty(from) ? "" : from);
        action.setTrace(CollectionUtils.isEmpty(trace) ? "" : trace);
        if (TextUtils.isEmpty(token)) {
            Logger.error("ActionBuilder", "token null");
        } else {
            action.setToken(token);
        }
        return action;
    }

    /**
     * Requires like_user_name, like_uid and like_vid in that order and returns null on the first
     * one missing; share_source defaults to "other" as in the other builders.
     */
    private static LikeAction buildLikeAction(Map<String, String> params) {
        LikeAction action = new LikeAction();
        action.setAction("like");
        String likeUserName = params.get("like_user_name");
        if (TextUtils.isEmpty(likeUserName)) {
            Logger.error("ActionBuilder", "like_user_name null");
            action = null;
        } else {
            action.setLikeUserName(likeUserName);
            String likeUid = params.get("like_uid");
            if (TextUtils.isEmpty(likeUid)) {
                Logger.error("ActionBuilder", "like_uid null");
                action = null;
            } else {
                action.setLikeUid(likeUid);
                String likeVid = params.get("like_vid");
                if (TextUtils.isEmpty(likeVid)) {
                    Logger.error("ActionBuilder", "like_vid null");
                    action = null;
                } else {
                    action.setLikeVid(likeVid);
                    String shareSource = params.get("share_source");
                    action.setShareSource(TextUtils.isEmpty(shareSource) ? "other" : shareSource);
                    action.setWindowReason(params.get("window_reason"));
                }
            }
        }
        return action;
    }
}
