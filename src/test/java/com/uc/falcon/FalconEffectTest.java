/*
 * Exercises the Falcon effect engine under Robolectric: parsing a falcon.json into a
 * TriggeredGroupEffect, making it current through EffectProcessor, scene-index operators, a
 * segment-distance helper, stereo resampling, texture, font and text loading. Every test gets a
 * new Falcon from setUp and a new TemporaryFolder. effectDir builds an effect folder whose JSON
 * names one image that exists and one that does not, with the head's versionCode as its only
 * variable, so the same folder serves both the parse and the version-refusal tests.
 */
package com.uc.falcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.uc.falcon.base.model.FntMap;
import com.uc.falcon.base.model.Input;
import com.uc.falcon.decode.BitmapDecodeDispatcher;
import com.uc.falcon.detector.air.FaceAction;
import com.uc.falcon.parser.EffectParser;
import com.uc.falcon.parser.EffectProcessor;
import com.uc.falcon.parser.effect.TriggeredGroupEffect;
import com.uc.falcon.parser.effect.operator.EffectOperator;
import com.uc.falcon.graphics.texture.ITexture;
import com.uc.falcon.sound.AudioCollector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class FalconEffectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Falcon falcon;

    @Before
    public void setUp() {
        // initSDK is called before createInstance, and both run again before each test, so no
        // engine state carries over between tests.
        Falcon.initSDK(RuntimeEnvironment.getApplication());
        falcon = Falcon.createInstance(new FalconBuilder(RuntimeEnvironment.getApplication()));
    }

    /**
     * a.png is created empty so the sticker's source exists, while missing.png is never written;
     * the single action maps the mouseOpen signal to a loop with argument "2".
     */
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
        // This path carries the Input.Type.FILE prefix while the next test passes a bare path, so
        // the parser is checked with both forms.
        parser.setPath(Input.Type.FILE.value() + dir.getAbsolutePath() + "/falcon.json");
        TriggeredGroupEffect effect = parser.getEffect();
        assertNotNull(effect);
        assertEquals("open your mouth", effect.title);
        assertEquals(1, effect.getChildCount());
        // the missing mask is dropped, the sticker kept
        assertEquals(1, ((com.uc.falcon.parser.effect.GroupEffect) effect.getChild(0)).getChildCount());
        // mouse open (1 << 2) plus the face detection bit
        assertEquals(5L, effect.getTriggerMask());
        // One entry in actions gives one trigger.
        assertEquals(1, effect.getTriggerCount());
    }

    @Test
    public void actionWithoutParamsStillLoadsTheEffect() throws IOException {
        File dir = folder.newFolder();
        new File(dir, "a.png").createNewFile();
        try (FileWriter writer = new FileWriter(new File(dir, "falcon.json"))) {
            writer.write("{\"head\":{\"versionCode\":1},\"body\":{"
                    + "\"actions\":[{\"signal\":\"mouseOpen\",\"value\":\"1\",\"function\":\"loop\"}],"
                    + "\"scenes\":[{\"elements\":[{\"type\":\"screenSticker\",\"src\":\"a.png\"}]}]}}");
        }
        EffectParser parser = new EffectParser(falcon);
        parser.setPath(dir.getAbsolutePath() + "/falcon.json");
        TriggeredGroupEffect effect = parser.getEffect();
        assertNotNull(effect);
        assertEquals(1, effect.getTriggerCount());
        // a loop without arguments steps through scenes 0 and 1
        assertEquals(1, effect.getTrigger(0).apply(0));
    }

    @Test
    public void effectNewerThanTheEngineIsRefused() throws IOException {
        EffectParser parser = new EffectParser(falcon);
        parser.setPath(effectDir(17).getAbsolutePath() + "/falcon.json");
        // versionCode 17 is set above what the engine accepts, so getEffect returns null instead
        // of a partial effect.
        assertNull(parser.getEffect());
    }

    @Test
    public void processorMakesTheParsedEffectCurrent() throws IOException {
        File dir = effectDir(1);
        EffectProcessor processor = new EffectProcessor(falcon, null);
        // setEffect takes the folder, not the json file, and returns 0 on success; the hint text
        // and the face-detection need both come from the parsed effect.
        assertEquals(0, processor.setEffect(Input.Type.FILE.value() + dir.getAbsolutePath()));
        assertEquals("open your mouth", falcon.getState().getCurrentHintInfo());
        assertTrue(falcon.getState().needDetectFace());
        // An empty folder has no falcon.json, so setEffect returns -1 and the current effect is
        // cleared to null rather than left as the earlier one.
        assertEquals(-1, processor.setEffect(Input.Type.FILE.value() + folder.newFolder().getAbsolutePath()));
        assertNull(falcon.getState().getCurrentEffect());
    }

    /**
     * Native graphics mode is requested for the decoder's bitmap work.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAnimationFolderWithoutAFrameStillStarts() throws Exception {
        BitmapDecodeDispatcher decoder = new BitmapDecodeDispatcher(folder.newFolder().getAbsolutePath(), 1);
        // start runs on its own thread so a start that blocks can be caught by the 5 s join
        // instead of hanging the test.
        Thread starting = new Thread(decoder::start);

        starting.start();
        starting.join(5000);
        // quit is called before the assertion so the decoder is stopped even when start is still
        // stuck.
        decoder.quit();
        assertFalse("start still blocks", starting.isAlive());
        assertNull(decoder.takeResult());
    }

    @Test
    public void operatorsMapSceneIndexes() {
        // With argument 3, loop steps 0 to 1 and wraps 2 to 0; set returns 2 from 0; or gives 2 |
        // 4 = 6; and gives 2 & 4 = 0.
        EffectOperator loop = new EffectOperator("loop", new String[]{"3"});
        assertEquals(1, loop.apply(0));
        assertEquals(0, loop.apply(2));
        assertEquals(2, new EffectOperator("set", new String[]{"2"}).apply(0));
        assertEquals(6, new EffectOperator("or", new String[]{"4"}).apply(2));
        assertEquals(0, new EffectOperator("and", new String[]{"4"}).apply(2));
    }

    @Test
    public void pointLineDistanceIsTheDistanceToTheSegment() {
        // Segment (0,0) to (2,0): point (1,0.5) projects inside it, distance 0.5; point (-1,0)
        // lies on the line's extension, so the infinite-line distance would be 0, while the
        // segment distance to endpoint (0,0) is 1.
        assertEquals(0.5, FaceAction.pointLineDistance(1, 0.5, 0, 0, 2, 0), 1e-9);
        assertEquals(1.0, FaceAction.pointLineDistance(-1, 0, 0, 0, 2, 0), 1e-9);
    }

    @Test
    public void stereoResamplingKeepsEachChannel() {
        AudioCollector collector = new AudioCollector();
        collector.init(44100, 48000, 2, 2);
        // 147 stereo frames at 44100 Hz become 160 frames at 48000 Hz
        ByteBuffer input = ByteBuffer.allocate(147 * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; i < 147; i++) {
            // Constant but opposite values per channel mean any interpolation keeps them, while
            // swapping or mixing channels would show as wrong values.
            input.putShort((short) 1000).putShort((short) -1000);
        }
        collector.write(input.array());
        byte[] output = collector.read(160 * 4);
        assertEquals(160 * 4, output.length);
        ShortBuffer samples = ByteBuffer.wrap(output).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < 160; i++) {
            assertEquals(1000, samples.get(2 * i));
            assertEquals(-1000, samples.get(2 * i + 1));
        }
    }

    @Test
    public void aMovieTextureLoadsAsAVideo() throws IOException {
        // The file is empty; only the .fmov name sets this apart, and addTexture must still yield
        // a texture whose load returns true.
        File movie = folder.newFile("clip.fmov");
        ITexture texture = falcon.getTextureManager().addTexture(movie.getAbsolutePath(), falcon);
        assertTrue(texture.load());
    }

    @Test
    public void fontPageFileIsTakenFromItsFileValue() throws IOException {
        File fnt = folder.newFile("digits.fnt");
        try (FileWriter writer = new FileWriter(fnt)) {
            writer.write("common lineHeight=32 scaleW=256 scaleH=256 pages=1\npage id=0 file=digits.png\n");
        }
        FntMap map = Falcon.load(fnt.getAbsolutePath(), FntMap.class);
        // The bare file=digits.png from the page line is resolved against the .fnt file's own
        // folder.
        assertEquals(folder.getRoot().getAbsolutePath() + "/digits.png", map.pages.get(0).file);
    }

    @Test
    public void loadingATextFileLeavesItClosed() throws IOException {
        File shader = folder.newFile("plain.frag");
        try (FileWriter writer = new FileWriter(shader)) {
            writer.write("void main() {}");
        }
        assertEquals("void main() {}", Falcon.load(shader.getAbsolutePath(), String.class));
        // On Linux each entry in /proc/self/fd is a link to a file this process holds open; a link
        // to the shader means load left its stream open.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse("the file is still open", fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(shader.toPath());
                } catch (IOException e) {
                    // A descriptor that closes while being listed cannot be read and counts as no
                    // match.
                    return false;
                }
            }));
        }
    }
}
