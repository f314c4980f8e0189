/*
 * Plays keypress feedback: either the platform's built-in key click effects through AudioManager,
 * or one of several bundled sound sets through a SoundPool, plus an optional vibration. Settings
 * are read from KeyMaster once, when the single shared instance is built, and each setter updates
 * both the in-memory field and KeyMaster. mSoundEffectType is only read in loadAudioFiles, so that
 * method must run before play for a custom sound set to be used; until then the type stays
 * SOUND_EFFECT_SYSTEM_DEFAULT (0). play and vibrate check their enable flags on every call, so
 * toggling them needs no reload.
 */
package com.obledor.customkeykeyboard.manager;

import android.Manifest;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.obledor.customkeykeyboard.R;
import com.obledor.customkeykeyboard.util.Constants;

public class SoundManager {

    private static final String TAG = "SoundManager";

    /**
     * Compared against KeyMaster.getSoundEffectType(): 0 selects AudioManager effects and any
     * other value builds a SoundPool, with SOUND_EFFECT_DROPS and unknown values both taking the
     * default branch of loadAudioFromRes.
     */
    public static final int SOUND_EFFECT_SYSTEM_DEFAULT = 0;
    public static final int SOUND_EFFECT_TYPE_WRITER = 1;
    public static final int SOUND_EFFECT_CLASSIC_KEYBOARD = 2;
    public static final int SOUND_EFFECT_TAPS = 3;
    public static final int SOUND_EFFECT_DROPS = 4;
    /**
     * Caps how many keypress sounds the pool plays at the same time.
     */
    private static final int MAX_AUDIO_STREAMS = 2;

    private static SoundManager instance;

    private final AudioManager mAudioManager;
    private final Vibrator mVibrator;

    private boolean mAudioEnable;
    private boolean mVibrationEnable;

    private float mSoundVolume;
    private int mSoundEffectType;
    private int mVibrationDuration;

    /**
     * SoundPool sample IDs, -1 until loadAudioFromRes assigns them.
     */
    private int mTypingSound = -1;
    private int mBackspaceSound = -1;
    private int mSpaceSound = -1;

    private SoundPool mSoundPool;

    /**
     * Takes its context from ContextHolder, so that holder must be filled before the first call to
     * get().
     */
    private SoundManager() {

        final Context context = ContextHolder.get();
        mAudioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) context.getSystemService(
                Context.VIBRATOR_SERVICE);

        mAudioEnable = KeyMaster.getAudioEnable();
        mVibrationEnable = KeyMaster.getVibrationEnable();

        mSoundVolume = KeyMaster.getAudioVolume();
        mVibrationDuration = KeyMaster.getVibrationDuration();
        checkVibrationEnabled();
    }

    /**
     * Creates the instance on the first call; later calls return the same object with the settings
     * it already holds.
     */
    public static SoundManager get() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void setAudioEnable(boolean enable) {
        mAudioEnable = enable;
        KeyMaster.setAudioEnable(enable);
    }

    public void setVibrationEnable(boolean enable) {
        mVibrationEnable = enable;
        KeyMaster.setVibrationEnable(enable);
    }

    /**
     * Releases any previous pool before rereading the effect type, so calling it again after the
     * user picks another sound set swaps the samples. With the system default type no new pool is
     * built.
     */
    public void loadAudioFiles() {
        if (mSoundPool != null)
            mSoundPool.release();

        mSoundEffectType = KeyMaster.getSoundEffectType();
        if (mSoundEffectType != SOUND_EFFECT_SYSTEM_DEFAULT)
            loadSoundPool();
    }

    private void loadSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .build();
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(MAX_AUDIO_STREAMS)
                .setAudioAttributes(audioAttributes)
                .build();

        loadAudioFromRes();
    }

    /**
     * Each custom type loads one typing sample and one backspace sample, and the space key reuses
     * the typing sample. SoundPool loads asynchronously, so a play issued right after this can be
     * silent until the sample is ready.
     */
    private void loadAudioFromRes() {
        Context context = ContextHolder.get();
        switch (mSoundEffectType) {
            case SOUND_EFFECT_TYPE_WRITER:
                mTypingSound = mSoundPool.load(context, R.raw.typewriter_key_tap_48khz, 1);
                mBackspaceSound = mSoundPool.load(context, R.raw.typewriter_key_backspace_48khz, 1);
                break;
            case SOUND_EFFECT_CLASSIC_KEYBOARD:
                mTypingSound = mSoundPool.load(context, R.raw.single_keystroke_48khz, 1);
                mBackspaceSound = mSoundPool.load(context, R.raw.camera_shutter_03_48khz, 1);
                break;
            case SOUND_EFFECT_TAPS:
                mTypingSound = mSoundPool.load(context, R.raw.slap_48khz, 1);
                mBackspaceSound = mSoundPool.load(context, R.raw.slap_backspace_48khz, 1);
                break;
            default:
                mTypingSound = mSoundPool.load(context, R.raw.click_hollow_48khz, 1);
                mBackspaceSound = mSoundPool.load(context, R.raw.click_hollow_backspace_48khz, 1);
                break;
        }
        mSpaceSound = mTypingSound;
    }

    /**
     * Passes the fixed code 97, which goes through the same key-code switch as any other key.
     */
    public void play() {
        play(97);
    }

    /**
     * Plays click sound. Sound is triggered only when mAudioEnable is true.
     * Depending on key code, it will have different sound.
     *
     * @param primaryCode code of the pressed key
     */
    public void play(final int primaryCode) {

        if (!mAudioEnable)
            return;

        if (mSoundEffectType == SOUND_EFFECT_SYSTEM_DEFAULT)
            playSystemDefaultSoundEffect(primaryCode);
        else
            playCustomSoundEffect(primaryCode);
    }

    /**
     * Delete maps to the backspace sample, space to mSpaceSound and every other code to the typing
     * sample; the sound plays at mSoundVolume on both channels, priority 1, no loop and normal
     * rate.
     */
    private void playCustomSoundEffect(final int primaryCode) {
        int soundId = -1;
        switch (primaryCode) {
            case Constants.DELETE_KEYCODE: // delete
                soundId = mBackspaceSound;
                break;
            case Constants.SPACE_KEYCODE: // space
                soundId = mSpaceSound;
                break;
            default:
                soundId = mTypingSound;
                break;
        }

        mSoundPool.play(soundId, mSoundVolume, mSoundVolume, 1, 0, 1);
    }

    /**
     * Unlike the custom path, enter has its own effect here; any code other than delete, enter or
     * space plays FX_KEYPRESS_STANDARD at mSoundVolume.
     */
    private void playSystemDefaultSoundEffect(final int primaryCode) {
        if (mAudioManager == null)
            return;

        int sound = AudioManager.FX_KEYPRESS_STANDARD;
        switch (primaryCode) {
            case Constants.DELETE_KEYCODE: // delete
                sound = AudioManager.FX_KEYPRESS_DELETE;
                break;
            case Constants.ENTER_KEYCODE: // enter
                sound = AudioManager.FX_KEYPRESS_RETURN;
                break;
            case Constants.SPACE_KEYCODE: // space
                sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                break;
            default:
        }
        mAudioManager.playSoundEffect(sound, mSoundVolume);
    }

    public boolean hasVibrator() {
        return mVibrator != null && mVibrator.hasVibrator();
    }

    /**
     * Triggers device vibration. This is conditional and depends on user
     * preference specified by <i>Vibrate On Keypress</i> key value and
     * the presence of <i>Vibrator</i> hardware.
     */
    public void vibrate() {
        if (!mVibrationEnable)
            return;

        if (mVibrator == null || !mVibrator.hasVibrator())
            return;

        // From Android Q, a positive mVibrationDuration vibrates for that many milliseconds;
        // otherwise the value is matched against the two SYSTEM_DEFAULT constants to pick the
        // predefined click or tick effect, and a value matching neither gives no vibration. Before
        // Q any non-positive value falls back to DEFAULT_VIBRATION_INTENSITY_MS.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mVibrationDuration > 0) {
                    mVibrator.vibrate(mVibrationDuration);
                } else if (mVibrationDuration == Constants.SYSTEM_DEFAULT_VIBRATION_INTENSITY) {
                    VibrationEffect effect = VibrationEffect.createPredefined(
                            VibrationEffect.EFFECT_CLICK);
                    mVibrator.vibrate(effect);
                } else if (mVibrationDuration == Constants.SYSTEM_DEFAULT_VIBRATION_INTENSITY_SMALL) {
                    VibrationEffect effect = VibrationEffect.createPredefined(
                            VibrationEffect.EFFECT_TICK);
                    mVibrator.vibrate(effect);
                }
            } else {
                if (mVibrationDuration > 0) {
                    mVibrator.vibrate(mVibrationDuration);
                } else {
                    mVibrator.vibrate(Constants.DEFAULT_VIBRATION_INTENSITY_MS);
                }
            }
        } catch (NullPointerException | SecurityException e) {
        }
    }

    /**
     * Stored in KeyMaster and used as the volume on the next play, for either the SoundPool or the
     * AudioManager path.
     */
    public void setSoundVolume(float volume) {
        KeyMaster.setAudioVolume(volume);
        mSoundVolume = volume;
    }

    /**
     * Values at or below zero are not durations; vibrate treats them as effect selectors or as the
     * fallback.
     */
    public void setVibrationDuration(int durationMS) {
        KeyMaster.setVibrationDuration(durationMS);
        mVibrationDuration = durationMS;
    }

    /**
     * Runs once, from the constructor, and stores vibration as disabled in KeyMaster when the
     * VIBRATE permission check fails.
     */
    private void checkVibrationEnabled() {
        if (!checkVibrationPermission()) {
            KeyMaster.setVibrationEnable(false);
        }
    }

    private boolean checkVibrationPermission() {
        return PermissionManager.checkPermission(Manifest.permission.VIBRATE);
    }
}
