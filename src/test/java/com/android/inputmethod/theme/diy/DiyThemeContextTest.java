package com.android.inputmethod.theme.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import com.cmcm.keyboard.settings.KeyboardSettings;
import com.lantavel.common.utils.AppContext;
import com.lantavel.preview.keyboard.KeyboardPreviewConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiyThemeContextTest {
    private File folder;
    private DiyThemeContext theme;

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        KeyboardSettings.init(new KeyboardPreviewConfig());
        folder = Files.createTempDirectory("diy").toFile();
        // The package comes from the test resources and is copied into the folder the uri names.
        InputStream zip = getClass().getResourceAsStream("/diy/theme.zip");
        try {
            Files.copy(zip, new File(folder, "theme.zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            zip.close();
        }
        // The config sets only opacity, so every other setting read below shows its default.
        Files.write(new File(folder, "config").toPath(), "{\"opacity\":128}".getBytes());
        // The uri carries the folder as its path parameter and "abc" as its name, the same form
        // DiyUtilsTest parses.
        theme = new DiyThemeContext("diy://theme?path=" + folder + "&name=abc");
    }

    @Test
    public void keyBackgroundsComeFromTheThemePackage() {
        StateListDrawable keys = theme.getKeyBackground();
        // The drawable has eight states, and a second call returns the same instance, so the list
        // is built once and kept.
        assertEquals(8, keys.getStateCount());
        assertNotNull(keys.getStateDrawable(7));
        assertTrue(keys == theme.getKeyBackground());
    }

    @Test
    public void settingsComeFromTheConfigWithDefaults() {
        assertEquals(128, theme.getOpacity());
        // No font colour or typeface is in the config, so the defaults apply.
        assertEquals(-10658467, theme.getFontColor());
        assertNull(theme.getTypeface());
        // The lookup is done again on each call: it is null before the sounds folder exists and
        // non-null once click.wav is there. Here click.wav is created as a directory, so only the
        // presence of the name is checked, not its kind.
        assertNull(theme.getSoundFile("click"));
        new File(folder, "assets/sounds").mkdirs();
        assertTrue(new File(folder, "assets/sounds/click.wav").mkdir());
        assertNotNull(theme.getSoundFile("click"));
    }

    @Test
    public void ninePatchImagesKeepTheirPatches() throws Exception {
        // 14x14 image: a 12x12 picture stretching at 4..8 both ways, with padding 4 on each side.
        Bitmap raw = Bitmap.createBitmap(14, 14, Bitmap.Config.ARGB_8888);
        // Border pixel i marks content column or row i - 1. Pixels 5..8 on the top and left set
        // the stretch area to 4..7. The same pixels on the bottom and right set the content area,
        // which leaves 4 pixels of padding on each side of the 12.
        for (int i = 5; i <= 8; i++) {
            raw.setPixel(i, 0, Color.BLACK);
            raw.setPixel(0, i, Color.BLACK);
            raw.setPixel(i, 13, Color.BLACK);
            raw.setPixel(13, i, Color.BLACK);
        }
        File dir = new File(folder, "keys");
        dir.mkdir();
        FileOutputStream out = new FileOutputStream(new File(dir, "key.9.png"));
        try {
            raw.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // The folder and the base name "key" are enough to find key.9.png, and the cast holds only
        // if it was loaded as a nine-patch.
        NinePatchDrawable patch = (NinePatchDrawable) theme.loadDrawable(dir.getPath(), "key");
        android.graphics.Rect padding = new android.graphics.Rect();
        assertTrue(patch.getPadding(padding));
        // Padding and size are scaled with scaleDp, and the one-pixel marker border is left out,
        // so the 14-pixel file yields an intrinsic width of 12 scaled.
        assertEquals(theme.scaleDp(4), padding.left);
        assertEquals(theme.scaleDp(4), padding.bottom);
        assertEquals(theme.scaleDp(12), patch.getIntrinsicWidth());
    }
}
