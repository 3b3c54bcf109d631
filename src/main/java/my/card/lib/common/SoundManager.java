/*
 * Plays the app's sounds: short effects loaded once into a SoundPool and played by index, and
 * longer clips from assets through a single MediaPlayer. ReInit loads the pool, Release frees both
 * players, and ReInit can rebuild the pool after Release. The SOUNDPOOLSND_ constants are indexes
 * into SOUND_RES and soundIds, so both must stay in the same order.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import my.card.lib.R;

/**
 * The app's sounds: short effects from raw resources through a SoundPool (silenced while
 * isSoundTurnedOff), and card speech from assets through one MediaPlayer.
 */
public class SoundManager {
    public static final int SOUNDPOOLSND_PRESS_BTN = 0;
    public static final int SOUNDPOOLSND_DIALOG_ENTER = 1;
    public static final int SOUNDPOOLSND_TURN_PAGE = 2;
    public static final int SOUNDPOOLSND_RIGHT = 3;
    public static final int SOUNDPOOLSND_WRONG = 4;
    public static final int SOUNDPOOLSND_APP_START = 5;
    public static final int SOUNDPOOLSND_WIN_1 = 6;
    public static final int SOUNDPOOLSND_WIN_2 = 7;
    public static final int SOUNDPOOLSND_YA = 8;
    public static final int SOUNDPOOLSND_FAIL = 9;
    public static final int SOUNDPOOLSND_BOMB = 10;
    public static final int SOUNDPOOLSND_ONBOMB = 11;
    public static final int SOUNDPOOLSND_Fun_ONPEN = 12;

    /**
     * Order matches the SOUNDPOOLSND_ constants; for example, index 2, SOUNDPOOLSND_TURN_PAGE,
     * plays snd_turn_page.
     */
    static final int[] SOUND_RES = {R.raw.snd_press_btn, R.raw.snd_dialog_enter, R.raw.snd_turn_page,
            R.raw.snd_right, R.raw.snd_wrong, R.raw.snd_app_start, R.raw.snd_win_1, R.raw.snd_win_2,
            R.raw.snd_ya, R.raw.snd_fail, R.raw.snd_bomb, R.raw.snd_on_bomb, R.raw.snd_fun_on_pen};

    public boolean isSoundTurnedOff = false;
    Context ctx;
    SoundPool soundPool;
    /**
     * Pool ids returned by load, one per entry of SOUND_RES.
     */
    int[] soundIds = new int[SOUND_RES.length];
    MediaPlayer mediaPlayer;

    public SoundManager(Context ctx) {
        this.ctx = ctx;
        ReInit();
    }

    public SoundPool CreateSoundPool(int maxStreams) {
        return new SoundPool.Builder().setMaxStreams(maxStreams)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME).build()).build();
    }

    /** Loads the effects again after Release (or the first time). */
    public void ReInit() {
        // Does nothing while a pool exists, so calling it twice does not load the effects twice.
        if (soundPool != null) return;
        // Up to five effects can play at once.
        soundPool = CreateSoundPool(5);
        for (int i = 0; i < SOUND_RES.length; i++)
            soundIds[i] = soundPool.load(ctx, SOUND_RES[i], 1);
    }

    public void playSound(int sound) {
        if (isSoundTurnedOff || soundPool == null) return;
        // Full volume on both sides, no loop, normal rate; sound must be a valid index into
        // soundIds.
        soundPool.play(soundIds[sound], 1f, 1f, 1, 0, 1f);
    }

    /** Plays a speech file from the assets, stopping the one before. */
    public void playSound2(Context context, String assetPath) {
        // Only one clip plays at a time: the earlier player is stopped and released first.
        stopSound();
        // The descriptor is closed after prepare has read it. Any failure, such as a missing
        // asset, is logged, and start is not reached.
        try (AssetFileDescriptor afd = context.getAssets().openFd(assetPath)) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopSound() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException when the player was never prepared; it is
                // ignored so the player is still released.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void Release() {
        stopSound();
        if (soundPool != null) soundPool.release();
        soundPool = null;
    }
}
