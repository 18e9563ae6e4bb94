package com.calbenor.base.app;

import static org.junit.Assert.assertEquals;

import com.calbenor.base.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void guideFlagsArePersisted() {

        AppSettings.setHomeFeedWalletRecordGuide(false);
        AppSettings.setEditCoverHint(true);

        assertEquals("", SpUtil.getString("home_feed_wallet_record_guide", null));
        assertEquals("yes", SpUtil.getString("edit_cover_hint", null));
    }
}
