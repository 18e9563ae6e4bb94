/*
 * Checks the card registry from CardRegistry.getInstance. Each feed card type must resolve to a
 * type id other than the default. A UGC_FEED card bound to a post built from UgcTests.POST must
 * show its text and take its background colour from the cover's average hue. AppContext is set up
 * in each test before the registry is used.
 */
package com.calbenor.android.ui.ugc.feed;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.calbenor.android.ui.ugc.UgcTests;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.card.CardHolder;
import com.calbenor.base.basefragment.card.CardRegistry;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedCardRegistryTest {

    @Test
    public void everyRegisteredTypeStaysAndAFeedCardShowsItsPost() {
        AppContext.init(RuntimeEnvironment.getApplication());
        CardRegistry registry = CardRegistry.getInstance();
        for (String type : new String[]{"UGC_FEED", "UGC_FEED_BANNER", "RECOMMEND_USER_LIST", "TOPIC_RANK_EMPTY"}) {
            // A type that was never registered would come back as defaultType; the type name is
            // given as the failure message.
            assertNotEquals(type, CardRegistry.defaultType, registry.getTypeId(type));
        }

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        CardHolder card = registry.createCard(parent, registry.getTypeId("UGC_FEED"));
        // The shared post JSON has no template type, so one is inserted before baseDetail to make
        // the entity a UGC_FEED post.
        card.setModel(new EntityWrapper(JSON.parseObject(
                UgcTests.POST.replace("{baseDetail", "{templateType:'UGC_FEED',baseDetail"), Entity.class)));

        assertNotNull(findText(card.getView(), "sunset walk"));
    }

    @Test
    public void aFeedCardTakesItsCoversAverageHueAsBackground() {
        AppContext.init(RuntimeEnvironment.getApplication());
        CardRegistry registry = CardRegistry.getInstance();
        CardHolder card = registry.createCard(new FrameLayout(RuntimeEnvironment.getApplication()), registry.getTypeId("UGC_FEED"));
        card.setModel(new EntityWrapper(JSON.parseObject(UgcTests.POST.replace("{baseDetail", "{templateType:'UGC_FEED',baseDetail")
                .replace("width:100,height:100}}", "width:100,height:150,averageHue:'#336699'}}"), Entity.class)));

        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) card.getView().getBackground()).getColor());
    }
}
