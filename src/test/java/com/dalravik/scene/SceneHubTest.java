/*
 * Drives a SceneManager frame by frame, with every callback it is given appending a line to the
 * shared log, while input comes from the static touch state in IconsXmlReader. Each update() is
 * one frame, and the tests read the log to check which callbacks fire and in what order. The tests
 * also cover runnables that remove their own slot mid-frame and when CameraController rebuilds its
 * matrix and hands it to MatrixState. ThemeVariables' canvas, touch and math commands are checked
 * as well, and the @After hook clears the static input between tests.
 */
package com.dalravik.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.math.Projection;
import com.cmcm.gl.engine.matrix.MatrixState;
import com.dalravik.scene.engine.theme.IconsXmlReader;
import com.elbelix.engine.scene.render.Renderer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import theme_engine.script.CommandParser.ParameterObject;

/** The per-frame event hub, the script camera and the script metrics. */
@RunWith(RobolectricTestRunner.class)
public class SceneHubTest {
    /**
     * One list collects every callback's line in call order; JUnit makes a new instance per test,
     * so each test starts with it empty.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * IconsXmlReader keeps touching, running and the pending touch event in static state that
     * outlives a test, so all three are cleared here or the next test would see a stale press.
     */
    @After
    public void resetInput() {
        IconsXmlReader.setTouching(false);
        IconsXmlReader.setRunning(false);
        IconsXmlReader.consumeTouchEvent();
    }

    /**
     * Each callback records one line (touch ones with their coordinates), so a test can compare
     * the whole log of a run against one expected list.
     */
    private SceneManager manager() {
        SceneManager m = new SceneManager(new Renderer() {
            public void render() { log.add("render"); }
            public void addTransformable(SceneManager.Transformable t) { }
        });
        m.addItem(new SceneManager.ScreenItem() {
            public void onTouchUp(float x, float y) { log.add("up " + x + "," + y); }
            public void onTouchDown(float x, float y) { log.add("down " + x + "," + y); }
            public void onTouchMove(float x, float y) { log.add("move " + x + "," + y); }
        });
        m.addStage(new SceneManager.Stage() {
            public void enter() { log.add("drag start"); }
            public void exit() { log.add("drag end"); }
        });
        m.addLifecycle(new SceneManager.Lifecycle() {
            public void start() { log.add("hold start"); }
            public void stop() { log.add("hold end"); }
        });
        m.addTouchHandler(new SceneManager.TouchHandler() {
            public void onTouch(float x, float y) { log.add("touch " + x + "," + y); }
        });
        return m;
    }

    @Test
    public void eachFrameTurnsInputIntoOneShotCallbacks() {
        SceneManager m = manager();
        // The test expects the 50-unit move from x 100 to 150 below to count as a drag with this
        // slop, so the second frame shows drag start.
        IconsXmlReader.touchSlop = 10;
        IconsXmlReader.setTouching(true);
        IconsXmlReader.setTouchStart(100, 200);
        // Frame one: the press gives render, touch and down, in that order.
        m.update();
        IconsXmlReader.setTouchMove(150, 200);
        IconsXmlReader.setRunning(true);
        // Frame two: the move, plus running set just before, shows up as move, drag start and hold
        // start, and isIconDraging now reports true.
        m.update();
        assertTrue(m.execute("isIconDraging").mBValue);
        IconsXmlReader.setTouching(false);
        IconsXmlReader.setTouchEnd(160, 200);
        IconsXmlReader.setRunning(false);
        // Frame three: the release gives up, drag end and hold end, and isIconDraging turns false.
        m.update();
        assertFalse(m.execute("isIconDraging").mBValue);
        // Touching stays true across frames one and two, yet touch and down appear once only, so
        // each input event turns into one callback rather than one per frame.
        assertEquals(List.of("render", "touch 100.0,200.0", "down 100.0,200.0",
                "render", "move 150.0,200.0", "drag start", "hold start",
                "render", "up 160.0,200.0", "drag end", "hold end"), log);
        // A command name the manager does not know gives null, not an exception.
        assertNull(m.execute("unknown"));
    }

    @Test
    public void runnablesThatRemoveTheirSlotsDoNotBreakTheFrame() {
        // Every runnable removes its own slot while the frame is still going through the slots.
        final SceneManager m = manager();
        for (int slot = 1; slot <= 3; slot++) {
            final int s = slot;
            m.addRunnable(s, new Runnable() {
                @Override
                public void run() {
                    log.add("slot " + s);
                    m.removeRunnable(s);
                }
            });
        }
        // Two frames but exactly three slot lines: each runnable ran once, removing slots
        // mid-frame skipped none, and removed slots did not run in the second frame.
        m.update();
        m.update();
        int runs = 0;
        for (String entry : log) {
            if (entry.startsWith("slot")) {
                runs++;
            }
        }
        assertEquals(3, runs);
    }

    @Test
    public void cameraBuildsItsViewOnlyAwayFromTheEngineCameraAndDrawsWithIt() {
        SceneConstants.setScreenSize(1080, 1920);
        CameraController camera = new CameraController();
        // With Z at the engine's own cameraZ and nothing else moved, the update leaves the matrix
        // marked unchanged.
        camera.execute("setCameraZ", new ParameterObject(SceneConstants.cameraZ));
        camera.updateViewMatrix();
        assertFalse(camera.isMatrixChanged());

        camera.execute("setCameraX", new ParameterObject(300f));
        camera.execute("setCameraTargetY", new ParameterObject(50f));
        camera.updateViewMatrix();
        assertTrue(camera.isMatrixChanged());
        // projection x view, with the engine's projection
        float[] expected = new float[16];
        // Expected view: eye at (300, 0, cameraZ), looking at (0, 50, 0), with +Y up, matching the
        // values set above.
        Matrix.setLookAtM(expected, 0, 300f, 0f, SceneConstants.cameraZ, 0f, 50f, 0f, 0f, 1f, 0f);
        // The view is passed as a clone because multiplyMM gives undefined results when the output
        // array overlaps an input.
        Matrix.multiplyMM(expected, 0, Projection.matrix, 0, expected.clone(), 0);
        assertArrayEquals(expected, camera.getMvpMatrix(), 1e-6f);

        // The engine's projection is saved first, because draw writes the camera's MVP into
        // MatrixState.projectionMatrix, and applyMatrix below puts the saved one back for later
        // tests.
        float[] engine = MatrixState.projectionMatrix.clone();
        camera.draw(engine.clone());
        assertArrayEquals(camera.getMvpMatrix(), MatrixState.projectionMatrix, 1e-6f);
        MatrixState.applyMatrix(engine, 255f);
    }

    @Test
    public void variablesReadTheCanvasAndTheDraggedPointAndMathIsScriptable() {
        SceneConstants.setScreenSize(1080, 1920);
        ThemeVariables variables = new ThemeVariables();
        // The canvas width comes from the screen size set just above.
        assertEquals(1080f, variables.execute("getCanvasWidth").mFValue, 0f);
        IconsXmlReader.setTouchStart(10, 20);
        IconsXmlReader.setTouchMove(30, 40);
        // The start X reads the touch start (10), while the current Y reads the last move (40).
        assertEquals(10f, variables.execute("getDragIconStartX").mFValue, 0f);
        assertEquals(40f, variables.execute("getDragIconY").mFValue, 0f);
        assertNull(variables.execute("bogus"));

        ThemeVariables.MathFunctions math = new ThemeVariables.MathFunctions();
        // sin of pi/2 is 1.
        assertEquals(1f, math.execute("sin", new ParameterObject((float) Math.PI / 2)).mFValue, 1e-6f);
        // With a range of 1.9, the only result the test accepts is 0, so the draw can be checked
        // exactly.
        assertEquals(0f, math.execute("getRandom", new ParameterObject(1.9f)).mFValue, 0f);
        try {
            math.execute("getRandom", new ParameterObject(0.5f));
            throw new AssertionError("a range below 1 is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
