/*
 * Maps bubble style ids to asset names and to ready-made style configs. The BubbleType enum gives
 * each of 24 styles its numeric id. getBubbleAssetName maps those same ids to asset names.
 * getBubbleStyle builds a new text style and config object for a type on every call, so callers
 * never share instances.
 */
package com.ali.android.record.bean.bubble;

import android.graphics.Color;

import com.ali.android.R;
import com.calbenor.base.util.ScreenUtils;

public class BubbleUtils {
    /**
     * These three sizes are passed to TextInfo.setTextSize below. BubbleConfig.getInnerSize
     * returns that value and the renderer converts it from sp.
     */
    private static int defaultTextSize = 28;
    private static int dialogTextSize = 20;
    private static int labelTextSize = 18;
    /**
     * Equal to the literal Color.rgb(29, 29, 29) that the Cube style uses.
     */
    private static int darkColor = Color.rgb(29, 29, 29);
    /**
     * Each case id matches the BubbleType with the same id. Any other id leaves the name as its
     * initial empty string.
     */
    public static String getBubbleAssetName(int id) {
        String name  = "";
        switch (id) {
            case 1:
                name = "T_red_base";
                break;
            case 2:
                name = "dialog_black_down";
                break;
            case 3:
                name = "lable_left";
                break;
            case 4:
                name = "cube";
                break;
            case 5:
                name = "T_red_shadow";
                break;
            case 6:
                name = "T_green_base";
                break;
            case 7:
                name = "T_white_base";
                break;
            case 8:
                name = "T_balck_base";
                break;
            case 9:
                name = "dialog_black_up";
                break;
            case 10:
                name = "dialog_white_down";
                break;
            case 11:
                name = "dialog_white_up";
                break;
            case 12:
                name = "lable_right";
                break;
            case 13:
                name = "T_green_shadow";
                break;
            case 14:
                name = "T_white";
                break;
            case 15:
                name = "line";
                break;
            case 16:
                name = "wireframe";
                break;
            case 17:
                name = "bevell_green";
                break;
            case 18:
                name = "bevell_red";
                break;
            case 19:
                name = "location";
                break;
            case 20:
                name = "overlap_red";
                break;
            case 21:
                name = "overlap_white";
                break;
            case 22:
                name = "singleline_black";
                break;
            case 23:
                name = "singleline_red";
                break;
            case 24:
                name = "singleline_white";
                break;
        }
        return name;
    }


    /**
     * Ids run from 1 to 24 in declaration order. They are the same numbers used in
     * getBubbleAssetName and passed as the style id in getBubbleStyle, so equality and asset
     * lookups line up for each type.
     */
    public enum BubbleType {
        WhiteTextRedBG(1),
        BlackDialogDown(2),
        LableLeft(3),
        Cube(4),
        RedText(5),
        BlackTextGreenBG(6),
        BlackTextWhiteBG(7),
        WhiteTextBlackBG(8),
        BlackDialogUp(9),
        WhiteDialogDown(10),
        WhiteDialogUp(11),
        LableRight(12),
        GreenText(13),
        WhiteText(14),
        LineText(15),
        WireframeText(16),

        BlackTextBevellGreenBG(17),
        WhiteTextBevellRedBG(18),
        Location(19),
        OverlapRed(20),
        OverlapWhite(21),
        SingleLineBlack(22),
        SingleLineRed(23),
        SingleLineRedWhite(24);



        private int id;

        BubbleType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Every enum constant has a case, so a non-null type always yields a config. The three config
     * classes are all assignable to BubbleConfig, since the result is stored in that type.
     */
    public static BubbleConfig getBubbleStyle(BubbleType bubble) {
        BubbleConfig bubbleConfig = null;
        switch (bubble) {
            case WhiteTextRedBG:
                TextInfo textInfo = TextInfo.builder().setTextColorRes(Color.WHITE).setTextSize(defaultTextSize).setBold(true).build();
                // The four plain T styles with coloured backgrounds (red, green, white, black)
                // share the trailing numbers 0, 4, 10, 10, 16, false. Only the drawables, id and
                // text colour differ.
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble_red, R.drawable.bubble_red_bg, 1, textInfo,
                        0, 4, 10, 10, 16, false);
                break;
            case BlackDialogDown:
                // The down dialogs use 6, 20 and the up dialogs use 20, 10 in the first two
                // trailing numbers. The other numbers are the same.
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble_talk_dialog_black_down, R.drawable.bubble_talk_dialog_black_down_bg, 2,
                        TextInfo.builder().setTextColorRes(Color.WHITE).setTextSize(dialogTextSize).build(),
                        6, 20, 10, 10, 20, true);
                break;
            case LableLeft:
                // The left and right labels swap the third and fourth trailing numbers, 38, 10
                // against 10, 38.
                bubbleConfig = new BubbleFixedConfig( R.drawable.bubble_lable_left, R.drawable.bubble_lable_left_bg, 3,
                        TextInfo.builder().setTextTypeface("fonts/Akrobat-Bold.ttf").setTextColorRes(Color.WHITE).setTextSize(labelTextSize).build(),
                        8, 8, 38, 10, 14, true);
                break;
            case Cube:
                bubbleConfig = new BubbleFixedConfig( R.drawable.bubble_text_cube,R.drawable.bubble_text_cube_bg, 4,
                        TextInfo.builder().setTextColorRes(Color.rgb(29, 29, 29)).setTextSize(dialogTextSize).build(),
                        4, 18, 18, 12, 14, true);
                break;
            case RedText:
                TextInfo redTextStyle = TextInfo.builder().setTextColorRes(Color.rgb(255, 47, 79)).setTextSize(defaultTextSize).setBold(true).build();
                // BubbleSimpleConfig gets -1 where the fixed styles pass their background
                // drawable. GreenText passes -2.
                bubbleConfig = new BubbleSimpleConfig(R.drawable.bubble_red_text, -1, 5,
                       redTextStyle);
                break;
            case BlackTextGreenBG:
                bubbleConfig = new BubbleFixedConfig( R.drawable.bubble_green, R.drawable.bubble_green_bg, 6,
                        TextInfo.builder().setTextColorRes(darkColor).setTextSize(defaultTextSize).setBold(true).build(), 0, 4, 10, 10, 16, false);
                break;
            case BlackTextWhiteBG:
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble_white, R.drawable.bubble_white_bg, 7,
                        TextInfo.builder().setTextColorRes(darkColor).setTextSize(defaultTextSize).setBold(true).build(), 0, 4, 10, 10, 16, false);
                break;
            case WhiteTextBlackBG:
                bubbleConfig = new BubbleFixedConfig( R.drawable.bubble_black, R.drawable.bubble_black_bg, 8,
                        TextInfo.builder().setTextColorRes(Color.WHITE).setTextSize(defaultTextSize).setBold(true).build(), 0, 4, 10, 10, 16, false);
                break;
            case BlackDialogUp:
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble_talk_dialog_black_up, R.drawable.bubble_talk_dialog_black_up_bg, 9,
                        TextInfo.builder().setTextColorRes(Color.WHITE).setTextSize(dialogTextSize).build(),
                        20, 10, 10, 10, 20, true);
                break;
            case WhiteDialogDown:
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble_talk_dialog_white_down,  R.drawable.bubble_talk_dialog_white_down_bg, 10,
                        TextInfo.builder().setTextColorRes(darkColor).setTextSize(dialogTextSize).build(),
                        6, 20, 10, 10, 20, true);
                break;
            case WhiteDialogUp:
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble_talk_dialog_white_up, R.drawable.bubble_talk_dialog_white_up_bg,  11,
                        TextInfo.builder().setTextColorRes(darkColor).setTextSize(dialogTextSize).build(),
                        20, 10, 10, 10, 20, true);
                break;
            case LableRight:
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble_lable_right, R.drawable.bubble_lable_right_bg, 12,
                    TextInfo.builder().setTextColorRes(Color.WHITE).setTextSize(labelTextSize).setTextTypeface("fonts/Akrobat-Bold.ttf").build(), 8, 8, 10, 38, 14, true);
                break;
            case GreenText:

                 TextInfo greenTextInfo = TextInfo.builder().setTextColorRes(Color.rgb(37, 231, 198))
                        .setTextSize(defaultTextSize).setBold(true).build();
                bubbleConfig = new BubbleSimpleConfig(R.drawable.bubble_green_text,
                        -2, 13, greenTextInfo);
                break;
            case WhiteText:
                // Adds a shadow with radius 4, offset (3, 4) and 80% opaque black, which the
                // renderer passes to setShadowLayer in pixels.
                TextInfo whiteTextInfo =  TextInfo.builder().setRadius(4).setTextColorRes(Color.WHITE)
                        .setDx(3)
                        .setDy(4)
                        .setShadowColorRes(Color.argb(204, 0, 0, 0))
                        .setTextSize(defaultTextSize).setBold(true).build();
                bubbleConfig = new BubbleSimpleConfig(R.drawable.bubble_white_text,
                        -1, 14,  whiteTextInfo);
                break;

            case LineText:
                // Unlike WhiteText, the radius and dy here are converted from dp to pixels first.
                TextInfo lineTextInfo = TextInfo.builder().setRadius(ScreenUtils.dpToPx(2.0F)).setTextColorRes(Color.WHITE)
                        .setDx(0)
                        .setDy(ScreenUtils.dpToPx(1.0F))
                        .setShadowColorRes(Color.argb(204, 0, 0, 0))
                        .setTextSize(defaultTextSize).setBold(true).build();
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble_text_line, R.drawable.bubble_text_line_bg, 15,
                        lineTextInfo, 35, 19, 10, 10, 14, true);
                break;


            case WireframeText:
                TextInfo wireTextInfo = TextInfo.builder().setRadius(ScreenUtils.dpToPx(2.0F)).setTextColorRes(Color.WHITE)
                        .setDx(0)
                        .setDy(ScreenUtils.dpToPx(1.0F))
                        .setShadowColorRes(Color.argb(204, 0, 0, 0))
                        .setTextSize(defaultTextSize).setBold(true).build();
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble_text_wireframe, R.drawable.bubble_text_wireframe_bg, 16,
                        wireTextInfo, 20, 24, 25, 25, 14, true);
                break;

            case BlackTextBevellGreenBG:
                // The bevel styles use a shorter constructor with one number and a flag, and set
                // no text size on their TextInfo.
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble_bevell_green, R.drawable.bubble_bevell_green_bg, 17,
                        TextInfo.builder().setTextColorRes(Color.BLACK).build(), 16, false);
                break;
            case WhiteTextBevellRedBG:
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble_bevell_red, R.drawable.bubble_bevell_red_bg, 18,
                        TextInfo.builder().setTextColorRes(Color.WHITE).build(),
                        16, false);
                break;
            case Location:
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble_location, R.drawable.bubble_location_bg, 19,
                        TextInfo.builder().setTextColorRes(darkColor).setTextTypeface("fonts/Akrobat-Bold.ttf").setTextSize(labelTextSize).build(), 10, 10, 40, 10, 14, true);
                break;
            case OverlapRed:
                // The literal 18 equals labelTextSize.
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble__overlap_red, R.drawable.bubble__overlap_red_bg, 20,
                        TextInfo.builder().setTextColorRes(Color.WHITE).setTextSize(18).build(), 0, 5, 0, 5, 14, true);
                break;
            case OverlapWhite:
                bubbleConfig = new BubbleFixedConfig(R.drawable.bubble_overlap_white, R.drawable.bubble_overlap_white_bg, 21,
                        TextInfo.builder().setTextColorRes(darkColor).setTextSize(18).build(), 0, 5, 0, 5, 14, true);
                break;
            case SingleLineBlack:
                // The single-line styles use BubblePaddedConfig with the same trailing numbers as
                // the overlap styles.
                bubbleConfig = new BubblePaddedConfig(R.drawable.bubble_single_line_black, R.drawable.bubble_single_line_black_bg, 22,
                        TextInfo.builder().setTextColorRes(darkColor).setTextSize(labelTextSize).build(), 0, 5, 0, 5, 14, true);
                break;
            case SingleLineRed:
                bubbleConfig = new BubblePaddedConfig(R.drawable.bubble_single_line_red, R.drawable.bubble_single_line_red_bg, 23,
                        TextInfo.builder().setTextColorRes(darkColor).setTextSize(labelTextSize).build(), 0, 5, 0, 5, 14, true);
                break;
            case SingleLineRedWhite:
                bubbleConfig = new BubblePaddedConfig(R.drawable.bubble_single_line_white, R.drawable.bubble_single_line_white_bg, 24,
                        TextInfo.builder().setTextColorRes(darkColor).setTextSize(labelTextSize).build(), 0, 5, 0, 5, 14, true);
                break;
        }
        return bubbleConfig;
    }
}
