/*
 * Derives display values for feed cards from an EntityWrapper: the card background colour, the
 * cover aspect ratio, the avatar icon URL and a view's on-screen rectangle for media info. The
 * colour lookups fall back to UgcVideoHelper's position-based cover colour whenever the cover's
 * hue is missing or can't be parsed.
 */
package com.calbenor.android.ui.ugc.feed;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.ImageCoverDetail;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageUrlBuilder;

public class FeedCardUtils {

    /**
     * The cover's average hue, unless the card's colour is fixed by a mock; then the position-based
     * cover colour.
     */
    public static int getCardBgColor(EntityWrapper entity) {
        if (!entity.getCustomInfo().isFixedBgClrByMock()) {
            return getAverageHueColor(entity);
        }
        return AppContext.getAppContext().getResources().getColor(UgcVideoHelper.getCoverColor(entity.getPosition()));
    }

    public static int getAverageHueColor(EntityWrapper entity) {
        // Uses averageHue only when the base detail, the image cover and a non-empty hue are all
        // present. Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB, and any string it
        // rejects falls through to the position colour.
        if (entity.getBaseDetail() != null && entity.getBaseDetail().imageCover != null
                && !CollectionUtils.isEmpty(entity.getBaseDetail().imageCover.averageHue)) {
            String averageHue = entity.getBaseDetail().imageCover.averageHue;
            try {
                return Color.parseColor(averageHue);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return AppContext.getAppContext().getResources().getColor(UgcVideoHelper.getCoverColor(entity.getPosition()));
    }

    /**
     * Same parse-or-fallback rule for any hex string, with the fallback colour picked by the given
     * position.
     */
    public static int getColorOrDefault(String hex, int position) {
        if (!TextUtils.isEmpty(hex)) {
            try {
                return Color.parseColor(hex);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return AppContext.getAppContext().getResources().getColor(UgcVideoHelper.getCoverColor(position));
    }

    /**
     * Height divided by width, so a 720 by 1280 cover gives about 1.78. Mocks use a fixed 1.8. A
     * missing cover or a non-positive width keeps 1, so the division never runs on zero.
     */
    public static float getDisplayAspectRatio(EntityWrapper entity) {
        float ratio = 1f;
        if (entity.getCustomInfo().isMock()) {
            ratio = 1.8f;
        } else if (entity.getBaseDetail() != null && entity.getBaseDetail().getImageCover() != null && entity.getBaseDetail().getImageCover().width > 0) {
            ImageCoverDetail imageCover = entity.getBaseDetail().getImageCover();
            ratio = 1.0f * imageCover.height / imageCover.width;
        }
        return ratio;
    }

    /**
     * Same as getDisplayAspectRatio without the mock override.
     */
    public static float getCoverAspectRatio(EntityWrapper entity) {
        float ratio = 1f;
        if (entity.getBaseDetail() != null && entity.getBaseDetail().getImageCover() != null && entity.getBaseDetail().getImageCover().width > 0) {
            ImageCoverDetail imageCover = entity.getBaseDetail().getImageCover();
            ratio = 1.0f * imageCover.height / imageCover.width;
        }
        return ratio;
    }

    /**
     * Returns an empty string when the wrapper, entity or user detail is missing. Otherwise it
     * returns a square URL for a 24dp size converted to pixels.
     */
    public static String getAvatarIconUrl(EntityWrapper entity) {
        String avatarUrl = "";
        if (entity != null && entity.getEntity() != null
                && entity.getEntity().userDetail != null) {
            avatarUrl = ImageUrlBuilder.buildSquareUrl(entity.getEntity().userDetail.icon, ScreenUtils.dpToPx(24.0f));
        }
        return avatarUrl;
    }

    /**
     * Copies the part of the view currently visible, in the window's coordinates, into an
     * MGMediaInfo.Rect.
     */
    public static MGMediaInfo.Rect toRect(View view) {
        android.graphics.Rect rectTmp = new android.graphics.Rect();
        view.getGlobalVisibleRect(rectTmp);
        MGMediaInfo.Rect rect = new MGMediaInfo.Rect();
        rect.setLeft(rectTmp.left);
        rect.setRight(rectTmp.right);
        rect.setTop(rectTmp.top);
        rect.setBottom(rectTmp.bottom);

        return rect;
    }

}
