/*
 * Static helpers that attach a card's model, its CardHolder and its FeedPage to a view as keyed
 * tags and read them back with a type check, so code holding only a view can reach the data behind
 * it.
 */
package com.calbenor.base.basefragment.helper;

import android.view.View;
import android.widget.ImageView;

import com.calbenor.base.R;
import com.calbenor.base.basefragment.card.CardHolder;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.util.image.ImageBinder;

public class ViewTags {
    private static final int modelTagKey = R.id.tag_model;
    private static final int presenterTagKey = R.id.tag_card_presenter;
    private static final int listTagKey = R.id.tag_list_data;

    public static void setModel(View v, EntityWrapper model) {
        // Null views or values are ignored, so a null model never clears an earlier tag.
        if (v != null && model != null) {
            v.setTag(modelTagKey, model);
        }
    }

    public static EntityWrapper getModel(View v) {
        if (v == null) {
            return null;
        }
        Object tag = v.getTag(modelTagKey);
        // A tag of any other type, or no tag, yields null rather than a cast failure.
        return tag instanceof EntityWrapper ? (EntityWrapper) tag : null;
    }

    /**
     * Stores the CardHolder under the presenter key; CardHolder.setModel calls this with itself.
     */
    public static void setPresenter(View v, CardHolder presenter) {
        if (v != null && presenter != null) {
            v.setTag(presenterTagKey, presenter);
        }
    }

    public static CardHolder getPresenter(View v) {
        if (v == null) {
            return null;
        }
        Object tag = v.getTag(presenterTagKey);
        return tag instanceof CardHolder ? (CardHolder) tag : null;
    }

    public static void setPage(View v, FeedPage data) {
        if (v != null && data != null) {
            v.setTag(listTagKey, data);
        }
    }

    public static void bindImageUrl(ImageView iv, String url) {
        // Unlike the other helpers, this dereferences iv directly, so a null ImageView throws.
        iv.setTag(R.id.image_bind_url, "");
        ImageBinder.cancelBinding((View) iv, url);
    }

    public static FeedPage getPage(View v) {
        if (v == null) {
            return null;
        }
        Object tag = v.getTag(listTagKey);
        return tag instanceof FeedPage ? (FeedPage) tag : null;
    }


}
