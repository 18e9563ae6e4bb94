/*
 * Checks mission progress and claims through the mission manager against the test server, reading
 * outcomes straight from the server store for user 10001. setUp signs in "lina" and waits until
 * the praise mission carries task id 6, which shows the login reload finished. The tests record
 * likes one at a time, try to claim an unfinished share mission, and change the seeded chest data
 * before a refresh.
 */
package com.calbenor.android.wallet.mission;

import static org.junit.Assert.assertEquals;

import com.calbenor.android.testing.Backend;
import com.calbenor.android.wallet.mission.database.MissionDbWriter;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IMissionManager;
import com.calbenor.base.model.mission.BonusMission;
import com.calbenor.base.model.mission.RealMission;
import com.calbenor.base.net.model.BaseApiModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/**
 * Mission progress as the jobs record it, counted and claimed on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionManagerTest {
    private Backend backend;
    private Store store;
    /**
     * Taken from the registry after sign-in, so it is the manager the login reloads.
     */
    private IMissionManager missions;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        store = backend.server.getStore();
        backend.signIn("lina");
        missions = ServiceRegistry.getMissionManager();
        // A login reloads the missions.
        Backend.waitFor(() -> ((RealMission) missions.getMission("praise")).getTaskId() == 6);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void eachRecordedLikeIsAStepAndTheThirdFinishesTheMission() throws Exception {
        for (int step = 1; step <= 3; step++) {
            MissionDbWriter.recordProgress("10001", "praise");
            // The lambda needs an effectively final copy of step; waiting for each count before
            // recording the next makes the server show steps 1, 2 and 3 in order.
            int counted = step;
            Backend.waitFor(() -> store.missionState("10001", 6).getIntValue("currentStep") == counted);
        }

        // After the third step the status is 2, the finished state in which a claim is offered.
        assertEquals(2, store.missionState("10001", 6).getIntValue("status"));
    }

    @Test
    public void claimingAnUnfinishedMissionIsRefused() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // Share is still unfinished, so the call is expected to end in onError; onData does
        // nothing, and errors is polled by the wait below.
        missions.fetchMissionData("share", new IMissionManager.MissionDataCallback<BaseApiModel>() {
            @Override
            public void onData(BaseApiModel data) {
            }

            @Override
            public void onError(Throwable error) {
                errors.add(error);
            }
        });

        Backend.waitFor(() -> !errors.isEmpty());
        // Both the local mission and the server keep status 1, so the refused claim changes
        // neither side.
        assertEquals(1, ((RealMission) missions.getMission("share")).getStatus());
        assertEquals(1, store.missionState("10001", 7).getIntValue("status"));
    }

    @Test
    public void aChestWhoseLevelNoLongerNamesItKeepsTakingTheServersUpdates() throws Exception {
        BonusMission chest = (BonusMission) missions.getMission("day_1");
        // 10 is the chest's seeded goal; waiting for it means the first load is done before the
        // seed is changed.
        Backend.waitFor(() -> chest.getActiveGoal() == 10);
        // The server now sends the first chest with a level that gives no period title.
        store.seed.getJSONArray("bonuses").getJSONObject(0).fluentPut("dateLevel", 5).fluentPut("activeGoal", 30);

        // The refresh reads the changed seed; the same chest object must then show goal 30 and
        // level 5, so updates land in the existing instance.
        missions.refreshMissions();

        Backend.waitFor(() -> chest.getActiveGoal() == 30);
        assertEquals(5, chest.getDatelevel());
    }
}
