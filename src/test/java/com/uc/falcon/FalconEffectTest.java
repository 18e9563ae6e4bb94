package com.uc.falcon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.math.MatrixUtils;
import com.uc.falcon.base.math.Quaternion;
import com.uc.falcon.base.math.Vector3;
import com.uc.falcon.base.model.ActionInfo;
import com.uc.falcon.base.model.DetectResult;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.base.model.Input;
import com.uc.falcon.graphics.ActionTriggerPair;
import com.uc.falcon.parser.EffectParser;
import com.uc.falcon.parser.EffectProcessor;
import com.uc.falcon.parser.action.MouseOpenTrigger;
import com.uc.falcon.parser.effect.TriggeredGroupEffect;
import com.uc.falcon.parser.effect.operator.EffectOperator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FalconEffectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Falcon falcon;

    @Before
    public void setUp() {
        Falcon.initSDK(RuntimeEnvironment.getApplication());
        falcon = Falcon.createInstance(new FalconBuilder(RuntimeEnvironment.getApplication()));
    }

    private File effectDir(int versionCode) throws IOException {
        File dir = folder.newFolder();
        new File(dir, "a.png").createNewFile();
        try (FileWriter writer = new FileWriter(new File(dir, "falcon.json"))) {
            writer.write("{\"head\":{\"title\":\"t\",\"versionCode\":" + versionCode + "},"
                    + "\"body\":{\"hintInfo\":\"open your mouth\","
                    + "\"actions\":[{\"signal\":\"mouseOpen\",\"value\":\"1\",\"function\":\"loop\",\"param\":[\"2\"]}],"
                    + "\"scenes\":[{\"elements\":[{\"type\":\"screenSticker\",\"src\":\"a.png\"},"
                    + "{\"type\":\"faceMask\",\"src\":\"missing.png\"}]}]}}");
        }
        return dir;
    }

    @Test
    public void effectFolderIsParsedIntoScenesAndTriggers() throws IOException {
        File dir = effectDir(1);
        EffectParser parser = new EffectParser(falcon);
        parser.setPath(Input.Type.FILE.value() + dir.getAbsolutePath() + "/falcon.json");
        TriggeredGroupEffect effect = parser.getEffect();
        assertNotNull(effect);
        assertEquals("open your mouth", effect.title);
        assertEquals(1, effect.getChildCount());
        // the missing mask is dropped, the sticker kept
        assertEquals(1, ((com.uc.falcon.parser.effect.GroupEffect) effect.getChild(0)).getChildCount());
        // mouse open (1 << 2) plus the face detection bit
        assertEquals(5L, effect.getTriggerMask());
        assertEquals(1, effect.getTriggerCount());
    }

    @Test
    public void effectNewerThanTheEngineIsRefused() throws IOException {
        EffectParser parser = new EffectParser(falcon);
        parser.setPath(effectDir(17).getAbsolutePath() + "/falcon.json");
        assertNull(parser.getEffect());
    }

    @Test
    public void processorMakesTheParsedEffectCurrent() throws IOException {
        File dir = effectDir(1);
        EffectProcessor processor = new EffectProcessor(falcon, null);
        assertEquals(0, processor.setEffect(Input.Type.FILE.value() + dir.getAbsolutePath()));
        assertEquals("open your mouth", falcon.getState().getCurrentHintInfo());
        assertTrue(falcon.getState().needDetectFace());
        assertEquals(-1, processor.setEffect(Input.Type.FILE.value() + folder.newFolder().getAbsolutePath()));
        assertNull(falcon.getState().getCurrentEffect());
    }

    @Test
    public void operatorsMapSceneIndexes() {
        EffectOperator loop = new EffectOperator("loop", new String[]{"3"});
        assertEquals(1, loop.apply(0));
        assertEquals(0, loop.apply(2));
        assertEquals(2, new EffectOperator("set", new String[]{"2"}).apply(0));
        assertEquals(6, new EffectOperator("or", new String[]{"4"}).apply(2));
        assertEquals(0, new EffectOperator("and", new String[]{"4"}).apply(2));
    }

    private static FalconEvent mouth(boolean open, boolean changed) {
        FalconEvent event = new FalconEvent();
        event.detectResult = new DetectResult();
        event.detectResult.faceCount = 1;
        ActionInfo info = new ActionInfo();
        info.isMouseOpen = open;
        info.isMouseStateChanged = changed;
        event.detectResult.actions = new ActionInfo[]{info};
        return event;
    }

    @Test
    public void triggerPairStartsAndStops() {
        ActionTriggerPair pair = new ActionTriggerPair();
        pair.setPrimary(new MouseOpenTrigger(1));
        pair.setSecondary(new MouseOpenTrigger(0));
        assertFalse(pair.isActivated(-1, mouth(false, false)));
        assertTrue(pair.isActivated(-1, mouth(true, true)));
        assertTrue(pair.isActivated(-1, mouth(true, false)));
        assertFalse(pair.isActivated(-1, mouth(false, true)));
        assertTrue(pair.isDeactivated(-1, mouth(false, false)));
    }

    @Test
    public void matricesTransformPoints() {
        Matrix4 matrix = new Matrix4().translate(1, 2, 3);
        matrix.rotate(new Quaternion().setEulerAngles(90, 0, 0));
        Vector3 point = new Vector3(1, 0, 0).mul(matrix);
        // yaw 90 turns +x onto -z, then the translation applies
        assertEquals(1, point.x, 1e-5);
        assertEquals(2, point.y, 1e-5);
        assertEquals(2, point.z, 1e-5);

        Matrix4 projection = new Matrix4().setToProjection(1, 10, 90, 1);
        Vector3 near = new Vector3(0, 0, -1).mul(projection);
        assertEquals(-1, near.z, 1e-5);

        float[] crop = new float[16];
        MatrixUtils.getMatrix(crop, MatrixUtils.CENTER_CROP, 200, 100, 100, 100);
        assertArrayEquals(new float[]{2, 1}, new float[]{crop[0], crop[5]}, 1e-6f);
        MatrixUtils.getMatrix(crop, MatrixUtils.FIT_START, 200, 100, 100, 100);
        assertArrayEquals(new float[]{1, 0.5f, 0, 0.5f}, new float[]{crop[0], crop[5], crop[12], crop[13]}, 1e-6f);
    }
}
