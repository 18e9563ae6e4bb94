/*
 * Groups the wallet's int and String constants: web page types and entry sources, Bundle keys,
 * invite channels, user categories, dialog kinds and an upload failure code. They are plain values
 * rather than an enum, so constants from different groups can share a number. Only the group a
 * value was read from tells them apart.
 */
package com.calbenor.android.wallet.bean;

public class WalletConstants {
    /**
     * Equal numbers across groups, such as WEB_COMMON and WEB_FROM_WALLET at 0, cannot be told
     * apart once stored in an int. Readers must already know which group the value came from.
     */
    public static final int WEB_COMMON = 0;//通用页面
    public static final int WEB_VSHOP = 2;//vshop
    public static final int WEB_FROM_WALLET = 0;//从钱包贴进入
    public static final int WEB_FROM_SEED_USER = 1;//种子用户页
    public static final int WEB_FROM_INVITE_SUC = 2;//邀请成功页面
    public static final int WEB_FROM_OLD_USER = 3;//老用户页面
    public static final int WEB_FROM_EXCHANGE = 4;//兑换详情页

    /**
     * A Bundle key must match exactly on the side that puts an extra and the side that reads it.
     * Renaming one string breaks the hand-off without an error, and the read just returns null.
     */
    public static final String BUNDLE_KEY_WALLET_URL = "url";
    public static final String BUNDLE_KEY_WALLET_INVITE_BEAN = "inviteBean";
    public static final String BUNDLE_KEY_HOT_HASHTAG = "hotHashTag";

    public static final String BUNDLE_KEY_INVITE_FROM = "inviteFrom";
    public static final String TAG = "wallet_log";

    public static final String INVITE_COMMON = "common";//通用邀请
    public static final String INVITE_WHATSAPP = "whatsapp";//whatspp邀请

    public static final String WALLET = "wallet";
    public static final int ACTIVITY_OFFLINE = 100;

    public static final String SUBACTION = "subaction";
    public static final String CLIPBOARD = "clipboard";
    public static final String INTERNAL = "internal";
    public static final String EXTERNAL = "external";


    /**
     * 正常使用用户
     */
    public static final int COMMON_USER = 0;
    /**
     * 种子用户
     */
    public static final int SEED_USER = 1;
    /**
     * 新邀请 用户
     */
    public static final int NEW_INVITED_USER = 2;
    /**
     * 老邀请用户
     */
    public static final int OLD_INVITED_USER = 3;
    /**
     * 不再弹窗
     */
    public static final int BREAK_DIALOG_NO = -1;
    /**
     * 关闭弹窗
     */
    public static final int BREAK_DIALOG_CLOSE = 0;
    /**
     * 种子用户弹框
     */
    public static final int SEED_USER_DIALOG = 1;
    /**
     * 新用户弹框
     */
    public static final int NEW_INVITED_USER_DIALOG = 2;
    /**
     * 老用户弹框
     */
    public static final int OLD_INVITED_USER_DIALOG = 3;
    /**
     * 待结算弹框
     */
    public static final int INVITE_BY_WAIT_SETTLEMENT = 4;
    /**
     * 视频未审弹框
     */
    public static final int INVITE_BY_WAIT_DIALOG = 4;
    /**
     * 视频不合格弹框
     */
    public static final int VIDEO_REFUSED_DIALOG = 5;
    /**
     * 赚钱指导弹窗
     */
    public static final int HOME_WALLET_GUIDE_DIALOG = 6;
    /**
     * 赚钱任务
     */
    public static final int MAKE_MONEY_DIALOG = 7;
    /**
     * 视频不合格
     */
    public static final int VIDEO_REFUSED = 5;

    /**
     * 断点上传失败
     */
    public static final int BREAK_UPLOAD_FAILURE = 1;

    /**
     * Continues the WEB_FROM_* numbering after WEB_FROM_EXCHANGE at 4.
     */
    public static final int WEB_FROM_DIAMOND = 5;//钻石页面

}
