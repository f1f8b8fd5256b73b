/*
 * Writes a small theme into ThemeLoader's cache folder: an icon list, config models, and a scene
 * whose scripts count frames, timer ticks and touches. It then loads that theme through
 * ThemeLoader or SoundSceneManager and runs GL frames by hand. The tests cover the parsed
 * SparseArray layout and the verifier path when nothing is installed. They also cover per-frame
 * scripts, timers, touches, pause/resume and destroy, when GL textures and programs are made,
 * animators on a sprite, and the built-in scenes with no model. Script globals are read back
 * through a probe script added for each read.
 */
package com.dalravik.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLES20;
import android.util.SparseArray;

import com.cmcm.gl.engine.c3dengine.GLEngine;
import com.dalravik.scene.engine.theme.IconGroup;
import com.dalravik.scene.engine.theme.IconsXmlReader;
import com.dalravik.scene.engine.theme.ThemeLoader;
import com.dalravik.scene.engine.theme.ThemeVerifier;
import com.elbelix.engine.core.sprite.animator.ObjectAnimator;
import com.elbelix.engine.scene.layer.Overlay;
import com.engine.sprite.BaseSprite;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.ScriptTarget;

/** A theme unpacked at the cache folder (runs begin behind the verifier), parsed and hosted. */
@RunWith(RobolectricTestRunner.class)
public class ThemeRuntimeTest {
    /**
     * One icon group, numbered 1, maps a component name to an image path; the t prefix is bound to
     * a namespace so the attribute lookups find it.
     */
    private static final String ICONS = "<themeIcons xmlns:t=\"urn:t\"><icons t:group=\"1\">"
            + "<icon t:icon_name=\"com.example.app/.Main\" t:icon=\"icons/app.png\"/></icons></themeIcons>";
    /**
     * The configs hold a plain value, an audio group under 3DSounds, a drawable under 3d_model and
     * one under iconbg_list; the tests below check each kind differently.
     */
    private static final String CONFIGS = "<themeConfigs xmlns:t=\"urn:t\">"
            + "<model t:config_name=\"title_color\" t:config_value=\"#ffffffff\"/>"
            + "<model t:config_name=\"3DSounds\"><audio t:config_name=\"click\" t:config_audio=\"sounds/click.ogg\"/></model>"
            + "<model t:config_name=\"3d_model\"><icon t:config_name=\"dock_texture\" t:config_drawable=\"tex/dock.png\"/></model>"
            + "<model t:config_name=\"iconbg_list\"><icon t:config_name=\"bg1\" t:config_drawable=\"iconbg/1.png\"/></model>"
            + "</themeConfigs>";
    /**
     * Two timers, one unnamed (started as Timer) and one named slow, each with delay and period 0;
     * the tests expect each to tick once per frame once init starts it. The ball script counts
     * frames, stores the touch x and computes a quarter of the way from 10 to 20. The overlay adds
     * a ray and a textured, shaded orb.
     */
    private static final String SCENE = "<scene version=\"2\">\n <primary>\n"
            + "  <Timer delay=\"0\" period=\"0\"><![CDATA[\n   function tick() {\n   ticks = ticks + 1;\n   }\n  ]]></Timer>\n"
            + "  <Timer name=\"slow\" delay=\"0\" period=\"0\"><![CDATA[\n   function tick() {\n   slows = slows + 1;\n   }\n  ]]></Timer>\n"
            + "  <ball x=\"5\"><![CDATA[\n   var frames = 0;\n   var ticks = 0;\n   var slows = 0;\n   var touched = 0;\n"
            + "   function init() {\n   Timer.start('tick');\n   slow.start('tick');\n   }\n"
            + "   function onDrawStart() {\n   frames = frames + 1;\n   }\n"
            + "   function onTouchDown() {\n   touched = onTouchDown_x;\n   }\n"
            + "   function get(name) {\n   return name;\n   }\n"
            + "   var half = new ValueInterpolator(10, 20);\n   function quarter() {\n   var q = half.getValue(0.25);\n   return q;\n   }\n  ]]></ball>\n"
            + " </primary>\n <overlay><ray width=\"10\" height=\"10\"/><orb radius=\"5\" texture=\"orb.png\" shader_v=\"v\" shader_f=\"f\"/></overlay>\n</scene>\n";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The static touch state is cleared so one test's press does not reach the next test.
     */
    @After
    public void resetInput() {
        IconsXmlReader.setTouching(false);
        IconsXmlReader.consumeTouchEvent();
    }

    /**
     * The three XML files go into a theme subfolder of the cache dir, and the cache dir itself is
     * returned, because that is what loadTheme and load are given.
     */
    private File installedTheme() throws Exception {
        File dir = ThemeLoader.getThemeCacheDir(context.getFilesDir(), context);
        File theme = new File(dir, "theme");
        theme.mkdirs();
        Files.write(new File(theme, "app_theme_icons.xml").toPath(), ICONS.getBytes("UTF-8"));
        Files.write(new File(theme, "launcher_theme_config.xml").toPath(), CONFIGS.getBytes("UTF-8"));
        Files.write(new File(theme, "scene.xml").toPath(), SCENE.getBytes("UTF-8"));
        return dir;
    }

    /** One GL frame: the frame loop runs the GL queue, then the overlay draws the scene. */
    private static void frame(SoundSceneManager manager) {
        GLEngine.getInstance().runFrame();
        manager.resize(1080, 1920, 0);
    }

    /**
     * Each read replaces the probe script, whose one Return yields the named global, and calls it
     * on context 0 as a float, so only numeric globals can be read this way.
     */
    private static float global(ScriptTarget engine, String name) {
        engine.addScript("probe", "<Function action=\"read\"><Return target=\"" + name + "\"/></Function>");
        return engine.callObjectFunction(0, "probe", "read").mFValue;
    }

    @Test
    public void anUnpackedThemeIsParsedIntoIconsConfigsAndPaths() throws Exception {
        File dir = installedTheme();
        // The result holds the dir path in slot 3, icons by group in slot 1 and the config map in
        // slot 2.
        SparseArray<Object> theme = ThemeLoader.loadTheme(context, dir, null);
        assertEquals(dir.getAbsolutePath(), theme.get(3));
        assertNotNull(((SparseArray<?>) theme.get(1)).get(1));
        // A drawable's relative path resolves under the cache dir plus /theme/.
        assertEquals(dir.getAbsolutePath() + "/theme/tex/dock.png", ThemeLoader.getIconPath("3d_model", "dock_texture", theme));
        assertTrue(((HashMap<?, ?>) theme.get(2)).get("3DSounds") instanceof IconGroup);
        // The test expects lookupConfig to give null for iconbg_list's bg1, even though
        // getIconPath resolves the 3d_model drawable.
        assertNull(ThemeLoader.lookupConfig("iconbg_list", "bg1", theme));
        // The single audio element under 3DSounds becomes exactly one item.
        assertEquals(1, ((IconGroup) ((HashMap<?, ?>) theme.get(2)).get("3DSounds")).getItems().size());
    }

    @Test
    public void withoutAnInstalledThemeThePackageMustPassTheVerifier() throws Exception {
        // Nothing is ever written to this folder.
        File dir = new File(context.getFilesDir(), "cmt/other1");
        assertNull(ThemeLoader.loadTheme(context, dir, null));
        // Two bytes 'P' 'K' are only the start of a zip signature, not an archive, so verify must
        // return false.
        assertFalse(ThemeVerifier.verify(new ByteArrayInputStream(new byte[] { 'P', 'K' }),
                dir.getAbsolutePath() + "/theme.cmt", "202CB962AC59075B964B07152D234B70", "D1D99CA9B7EC0708C83ECCA4B635DBF1"));
        assertFalse("no unverified folder is left", dir.exists());
    }

    @Test
    public void theHostedSceneRunsItsScriptsTimersAndTouchesEachFrame() throws Exception {
        SoundSceneManager manager = new SoundSceneManager();
        manager.load(context, installedTheme(), false);
        assertTrue(manager.isLoaded());
        assertTrue(manager.getSession().getTouchController() instanceof Overlay);
        ScriptTarget engine = manager.getSession().getScriptEngine();

        // Two frames: frames is 2, and both timers have ticked twice.
        frame(manager);
        frame(manager);
        assertEquals(2f, global(engine, "frames"), 0f);
        assertEquals(2f, global(engine, "ticks"), 0f);
        assertEquals(2f, global(engine, "slows"), 0f);
        // The interpolated value is 10 + 0.25 × (20 − 10) = 12.5.
        assertEquals(12.5f, engine.callObjectFunction(0, "ball", "quarter").mFValue, 0f);

        // The press at (100, 200) reaches onTouchDown through onTouchDown_x during the next frame.
        IconsXmlReader.setTouching(true);
        IconsXmlReader.setTouchStart(100, 200);
        frame(manager);
        assertEquals(100f, global(engine, "touched"), 0f);

        // Frames is 3 after the touch frame, and the paused frame leaves it at 3, so no draw
        // script runs while paused; after resume it counts again, to 4.
        manager.pause();
        frame(manager);
        assertEquals(3f, global(engine, "frames"), 0f);
        manager.resume();
        frame(manager);
        assertEquals(4f, global(engine, "frames"), 0f);

        // The ball's x attribute of 5 reaches the sprite, and after destroy the sprite holds no
        // node.
        BaseSprite ball = (BaseSprite) engine.getObjectRegistry().get("ball");
        assertEquals(5f, ball.execute("getX").mFValue, 0f);
        manager.destroy();
        assertFalse(manager.isLoaded());
        assertNull(ball.getNode());
    }

    /**
     * Generates one texture name and returns it; each probe uses one name, and the test takes
     * names as handed out one after another.
     */
    private static int nextTexture() {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        return id[0];
    }

    @Test
    public void texturesAndShadersAreMadeOnTheFirstPrepareNotWhileLoading() throws Exception {
        File dir = installedTheme();
        // The orb gets a real PNG from the test resources, so its texture can be made.
        Files.copy(getClass().getResourceAsStream("/effect_theme/phys/ball.png"), new File(dir, "theme/orb.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        int textures = nextTexture();
        int programs = GLES20.glCreateProgram();
        SoundSceneManager manager = new SoundSceneManager();
        manager.load(context, dir, false);
        // Only the probe's own +1, so load made no texture and no program.
        assertEquals(textures + 1, nextTexture());
        assertEquals(programs + 1, GLES20.glCreateProgram());
        manager.prepare(null);
        // +3 is the first probe, one texture made by prepare, then this probe; programs work out
        // the same way.
        assertEquals(textures + 3, nextTexture());
        assertEquals(programs + 3, GLES20.glCreateProgram());
        manager.destroy();
    }

    @Test
    public void animatorsDriveASpriteAndSuspendItsUpdateScript() throws Exception {
        SoundSceneManager manager = new SoundSceneManager();
        manager.load(context, installedTheme(), false);
        ThemeScene theme = manager.getSession().getProvider();
        BaseSprite ball = (BaseSprite) theme.getScriptEngine().getObjectRegistry().get("ball");
        ObjectAnimator animator = new ObjectAnimator(theme, ball);
        // The animator moves setY from 0 to 10 over two frames and is attached to the ball as a
        // repeat animator.
        animator.execute("setProperty", new ParameterObject("string", "setY"), new ParameterObject(0f), new ParameterObject(10f));
        animator.execute("setFrames", new ParameterObject(2f));
        animator.execute("start", (ParameterObject[]) null);
        ParameterObject ref = new ParameterObject("ref", "a");
        ref.mOValue = animator;
        ball.execute("addRepeatAnimator", ref, new ParameterObject(1f));
        assertTrue(ball.execute("hasAnimator").mBValue);

        // After three frames the ball is halfway (5 of 0..10) and frames is still 0, so
        // onDrawStart has not run while the animator is attached.
        for (int frame = 0; frame < 3; frame++) {
            frame(manager);
        }
        assertEquals(5f, ball.getPosition().y, 0f);
        assertEquals(0f, global(theme.getScriptEngine(), "frames"), 0f);
        // One more frame reaches 10 and the animator reports it is no longer running.
        frame(manager);
        assertEquals(10f, ball.getPosition().y, 0f);
        assertFalse(animator.execute("isRunning").mBValue);
    }

    @Test
    public void withoutAModelTheBuiltInScenesAreBuiltAndDrawn() {
        // Built with no model; initialize(true) builds the built-in scenes.
        ThemeScene theme = new ThemeScene(context, null);
        assertTrue(theme.initialize(true));
        IconsXmlReader.setTouching(true);
        IconsXmlReader.setTouchStart(100, 200);
        IconsXmlReader.setTouchMove(400, 200);
        // Each of three frames scrolls the page to 0.5, draws the overlay and updates the event
        // manager, while the press held from x 100 to 400 becomes a drag.
        for (int frame = 0; frame < 3; frame++) {
            theme.getPrimaryScript().onScroll(1080, 1920, 0.5f, null);
            theme.getOverlay().onTouch(1080, 1920, 1f, 0f, null);
            theme.getEventManager().update();
        }
        assertTrue(theme.getEventManager().isIconDragging());
        assertEquals(0.5f, theme.getPrimaryScript().getPageOffset(), 0f);
    }
}
