/*
 * Plays named sounds from a theme's "3DSounds" group through an Android SoundPool, and answers the
 * script command "play" (and its misspelling "paly"). init creates the pool once and loads every
 * item path on a background thread. The load-complete listener marks item index sampleId - 1 as
 * playable in a map shared with playSound. playSound finds the item index by name and plays sample
 * index + 1. It does this only when some sample has loaded and the ringer is in normal mode.
 * release drops the pool and the map, so playback stays off until init runs again.
 */
package com.dalravik.scene;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import com.dalravik.scene.engine.theme.IconGroup;
import com.dalravik.scene.engine.theme.ResourceRef;

import java.util.HashMap;
import java.util.List;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;

public class SoundPlugin implements PathDataParser {

    private Context context;


    private IconGroup sounds;

    private SoundPool soundPool;

    /**
     * Keys are item indexes and values mark a finished load. The listener writes it and playSound
     * reads it; a null map means nothing is ready.
     */
    private HashMap<Integer, Boolean> loadedSounds = null;

    public SoundPlugin(Context context) {
        this.context = context;
    }

    /**
     * Returns the position of the first item with this name, or -1 if none matches. Needs sounds
     * to be set; playSound checks that before calling.
     */
    private int findIndex(String name) {
        List<ResourceRef> items = sounds.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ParameterObject execute(String methodName, ParameterObject... parameterObjects) {
        // The sound name is the first parameter's string value. Every command name gets a null
        // result, including unknown names, which do nothing.
        if ("play".equals(methodName)) {
            playSound(parameterObjects[0].mSValue);
        } else if ("paly".equals(methodName)) {
            // misspelled command name is accepted as well
            playSound(parameterObjects[0].mSValue);
        }
        return null;
    }

    /**
     * Clearing sounds and loadedSounds makes isReady false, so later playSound calls return at
     * once.
     */
    public void release() {
        sounds = null;
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = null;
        loadedSounds = null;
        initialized = false;
    }

    //播放声音 支持同时播放多个
    public void playSound(String soundName) {
        if (TextUtils.isEmpty(soundName) || sounds == null) {
            return;
        }
        if (!isReady()) {
            return;
        }
		AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioService.getRingerMode();
		// Sounds are muted in silent and vibrate mode; only normal ringer mode plays.
		if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE ) {
			return;
		}

		if (null != soundPool && loadedSounds != null && loadedSounds.size() > 0) {
			int index = findIndex(soundName);
			if (index < 0) {
				return;
			}
			// For example, when sample 3 finishes loading, the listener stores index 2. A name
			// that matches item 2 then plays sample 3 at full left and right volume, priority 0,
			// no loop, normal rate.
			Object canPlay = loadedSounds.get(index);
			if (canPlay != null && canPlay.equals(true)) {
				// sample ids start at 1, so item i has id i + 1
				soundPool.play(index + 1, 1, 1, 0, 0, 1);
			}
		}
    }


    /**
     * Returns early and changes nothing if the variables, the "3DSounds" group or its item list is
     * missing. On a repeat call the existing pool and map are kept.
     */
    public void init(final HashMap<String, Object> variables) {
        if (variables == null) {
            return;
        }
        IconGroup iconGroup = (IconGroup) variables.get("3DSounds");
        if (iconGroup == null) {
            return;
        }
        final List<ResourceRef> items = iconGroup.getItems();
        if (items == null) {
            return;
        }
        sounds = iconGroup;
        if (loadedSounds == null) {
            loadedSounds = new HashMap<>();
        }
        if (soundPool == null) {
            // At most items.size() sounds can play at once, on the system stream.
            soundPool = new SoundPool(items.size(), AudioManager.STREAM_SYSTEM, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // A status of 0 is a successful load; failed samples are never marked, so they
                    // stay silent.
                    if (status == 0 && loadedSounds != null) {
                        loadedSounds.put(sampleId - 1, true);
                    }
                }
            });
        }
        initialized = true;
        // Loading runs off the calling thread, so init returns before any sound is playable; until
        // the first load completes, playSound returns early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    if (soundPool != null) {
                        String path = items.get(i).getPath();
                        if (!TextUtils.isEmpty(path)) {
                            soundPool.load(path, 1);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * True as soon as one sample has loaded, even while others are still loading.
     */
    public boolean isReady() {
        return loadedSounds != null && loadedSounds.size() > 0;
    }

    private boolean initialized = false;
}
