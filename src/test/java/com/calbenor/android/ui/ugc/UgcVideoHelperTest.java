/*
 * Checks how UgcVideoHelper.selectVideoUri picks one entry from the quality map that
 * MGMediaInfo.buildPlayUrls builds, given the network state that Robolectric's ConnectivityManager
 * shadow reports. setUp builds the map from a video entity with SD and LD auth keys and an LD play
 * URL, and keeps the SD, LD and BACKUP entries so the tests can compare by identity. Each test
 * sets the active network before selecting, because the choice depends on it.
 */
package com.calbenor.android.ui.ugc;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.play.VideoUri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UgcVideoHelperTest {
    /**
     * The map is mutable: the Wi-Fi test removes the SD key from it.
     */
    private HashMap<String, VideoUri> urls;
    private VideoUri sd;
    private VideoUri ld;
    private VideoUri backup;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        urls = MGMediaInfo.buildPlayUrls(JSON.parseObject("{baseDetail:{id:'v1',videoType:0},"
                + "videoDetail:{sdAuthKey:'sd',ldAuthKey:'ld',playLDUrl:'backup'}}", Entity.class));
        // Kept as references so that assertSame proves the helper returns the map's own object.
        sd = urls.get("SD");
        ld = urls.get("LD");
        backup = urls.get("BACKUP");
    }

    @Test
    public void onWifiTheSdQualityPlaysAndBackupStandsInForIt() {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertSame(sd, UgcVideoHelper.selectVideoUri(urls));

        // With SD gone on Wi-Fi, the BACKUP entry is expected, not LD.
        urls.remove("SD");
        assertSame(backup, UgcVideoHelper.selectVideoUri(urls));
    }

    @Test
    public void withoutANetworkTheLightQualityIsChosen() {
        // A null active network means no connection, and LD is then the expected choice.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertSame(ld, UgcVideoHelper.selectVideoUri(urls));
    }
}
