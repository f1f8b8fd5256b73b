/*
 * Plays key-press feedback through one shared instance. initialize hands setupAudio to
 * KeyboardSettings.playSoundPool; setupAudio fetches the audio and vibrator services, creates a
 * SoundPool and clears the name-to-id cache. Until it has run, audioManager is null and
 * playKeySound returns without sound. playKeySound then either plays a built-in system key effect
 * or, when the theme enables custom sounds, goes through loadSound. loadSound loads each sample
 * once, caches its id by sound name, and plays cached samples straight away.
 */
package com.android.inputmethod.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.android.inputmethod.theme.ThemeManager;
import com.cmcm.keyboard.settings.KeyboardSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * SoundManager is responsible for playing key sounds.
 */
public final class SoundManager {

  /**
   * Created eagerly, so getInstance never returns null, but its fields stay empty until
   * initialize's task runs.
   */
  private static final SoundManager sInstance = new SoundManager();

  private AudioManager audioManager;
  private Vibrator vibrator;
  private boolean vibratorAvailable;
  private SoundPool soundPool;
  private Map<String, Integer> soundIds;

  private SoundManager() {}

  public static SoundManager getInstance() {
    return sInstance;
  }

  /**
   * Playback goes through the same KeyboardSettings.playSoundPool entry point as setup, and any
   * Throwable from play is swallowed so a bad sample id cannot reach the caller.
   */
  private void playSoundPool(final int soundId, final float leftVolume, final float rightVolume,
                             final int priority, final int loop, final float rate) {
    KeyboardSettings.getInstance().playSoundPool(new Runnable() {

      @Override
      public void run() {
        try {
          if (soundPool != null) {
            soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
          }
        } catch (Throwable tr) {
        }
      }
    });
  }

  /**
   * Initialize sound. This must be called before using the API contained in SoundManager.
   */
  public static void initialize(final Context context) {
    // Setup happens inside the Runnable, not on the calling thread here, so the fields are filled
    // only once that Runnable executes.
    KeyboardSettings.getInstance().playSoundPool(new Runnable() {

      @Override
      public void run() {
        sInstance.setupAudio(context);
      }
    });
  }

  /**
   * Play sound by the key code.
   */
  private void loadSound(int code) {
    // load the sound and get a soundId
    if (code == 0) {
      return;
    }

    // The cache is keyed by sound name, not code, so codes that map to the same name share one
    // loaded sample.
    String soundName = ThemeManager.getSoundName(code);
    if (!soundIds.containsKey(soundName)) {
      int id = 0;
      // A theme sound file is used when there is one; otherwise the descriptor for code 0 is the
      // fallback. Outside themes, the code's own descriptor is tried before code 0.
      if (ThemeManager.getInstance().isSoundFromTheme()) {
        File file = ThemeManager.getInstance().getSoundFile(code, false);
        if (file != null) {
          if (soundPool == null) {
            return;
          }
          id = soundPool.load(file.getAbsolutePath(), 1);
        } else {
          AssetFileDescriptor descriptor =
              ThemeManager.getInstance().getSoundDescriptor(0, false);
          if (descriptor == null || soundPool == null) {
            return;
          }
          id = soundPool.load(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
              descriptor.getLength(), 1);
        }
      } else {
        AssetFileDescriptor descriptor =
            ThemeManager.getInstance().getSoundDescriptor(code, false);
        if (descriptor == null) {
          descriptor = ThemeManager.getInstance().getSoundDescriptor(0, false);
        }

        if (descriptor == null) {
          return;
        }

        if (soundPool == null) {
          return;
        }
        id = soundPool.load(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
            descriptor.getLength(), 1);
      }

      // SoundPool returns 0 when a load fails; nothing is cached then, so the next press tries the
      // load again.
      if (id == 0) {
        return;
      }
      soundIds.put(soundName, id);

      // The first press plays from this listener once decoding finishes, because the sample is not
      // playable yet when load returns. Each new load replaces the listener.
      soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

        @Override
        public void onLoadComplete(SoundPool pool, int sampleId, int status) {
          playSoundPool(sampleId, KeyboardSettings.getInstance().getSoundVolume(),
              KeyboardSettings.getInstance().getSoundVolume(), 0, 0, 1.0f);
        }
      });
    } else {
      // This is the cached path, so later presses of an already loaded sound play at once.
      int id = soundIds.get(soundName);
      if (id == 0) {
        return;
      }
      if (soundPool == null) {
        return;
      }

      playSoundPool(id, KeyboardSettings.getInstance().getSoundVolume(),
          KeyboardSettings.getInstance().getSoundVolume(), 0, 0, 1.0f);
    }
  }


  private void setupAudio(final Context context) {
    try {
      audioManager =
          (AudioManager) context.getApplicationContext()
              .getSystemService(Context.AUDIO_SERVICE);
    } catch (Exception e) {

    }
    if (audioManager != null) {
      // A volume of -1 asks AudioManager for its default effect volume for this start-up key
      // click.
      audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, -1.0f);
    }

    vibrator =
        (Vibrator) context.getApplicationContext().getSystemService(
            Context.VIBRATOR_SERVICE);
    try {
      // If hasVibrator throws, vibratorAvailable is set to false.
      vibratorAvailable = vibrator.hasVibrator();
    } catch (Exception e) {
      vibratorAvailable = false;
    }

    // At most 10 streams play at once, on the system stream; 0 is the sample-rate quality
    // argument.
    soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
    soundIds = new HashMap<String, Integer>();
  }

  public void playKeySound(final int code) {
    // check to see if playing sound is appropriate under the current phone
    // state, and then decide whether to play sound depending on the setting.
    // sound player is based on AudioManager or SoundPool according to
    // the theme setting
    if (code == 0) {
      // Code 0 never makes a sound, on either the custom or the system path.
      return;
    }

    if (audioManager == null) {
      return;
    }

    if (!KeyboardSettings.getInstance().isSoundEnabled()) {
      return;
    }

    if (ThemeManager.getInstance().customSoundEnabled) {
      loadSound(code);
    } else {
      int sound = AudioManager.FX_KEYPRESS_STANDARD;
      // Space (32), enter (10) and delete (-5) get their own effects; for example, code 32 plays
      // FX_KEYPRESS_SPACEBAR at the configured volume, and any other code plays the standard
      // click.
      switch (code) {
        case 32:
          sound = AudioManager.FX_KEYPRESS_SPACEBAR;
          break;
        case 10:
          sound = AudioManager.FX_KEYPRESS_RETURN;
          break;
        case -5:
          sound = AudioManager.FX_KEYPRESS_DELETE;
          break;
      }
      audioManager.playSoundEffect(sound, KeyboardSettings.getInstance().getSoundVolume());
    }
  }

}
