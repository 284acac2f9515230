/*
 * Plays short game sound effects through one SoundPool and loops background music through one
 * MediaPlayer, all through static methods. Class initialization loads the five effects into the
 * pool and creates a single instance that listens to UserPrefs changes. That listener stops music
 * when the app state turns closed, restarts it on open if sound was active, and follows the music
 * setting. The static flags musicPlaying and resumeOnOpen are shared by the start, stop, pause,
 * error and preference paths, and the same instance is the error listener of every player it
 * creates.
 */
package com.synotor.trueorfalse.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.supers.App;

public class SoundManager implements SharedPreferences.OnSharedPreferenceChangeListener, MediaPlayer.OnErrorListener
{
    /*
     * TYPES
     */

    public enum SoundEffect
    {
        /**
         * These ids are the keys into soundIds, not SoundPool ids.
         */
        SOUND_WINNER(1),
        SOUND_GAME_OVER(2),
        SOUND_CORRECT_ANSWER(3),
        SOUND_WRONG_ANSWER(4),
        SOUND_SELECT_ANSWER(5);

        int id;

        SoundEffect (int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }


    /*
     * VARIABLES
     */

    private static final SparseIntArray soundIds = new SparseIntArray();
    private static final SoundPool soundPool;
    /**
     * The sole instance; its constructor registers it with UserPrefs, so creating it is what wires
     * up the preference handling.
     */
    private static final SoundManager instance;
    private static MediaPlayer musicPlayer;
    /**
     * musicPlaying is true from a successful start until pauseMusic or stopMusic runs.
     */
    private static boolean musicPlaying, soundPlaying;
    /**
     * Set when the app closes with audio active, and cleared when the app opens, so music comes
     * back only if it was on at close.
     */
    private static boolean resumeOnOpen;

    static {
        // soundIds is declared above this block, and Java runs static initializers in textual
        // order, so the map exists before createSoundPool fills it.
        soundPool = createSoundPool();
        instance = new SoundManager();
    }


    /*
     * CONSTRUCTOR
     */

    private SoundManager () {
        UserPrefs.registerPrefsListener(this);
    }


    /*
     * CREATE SOUND
     */

    private static SoundPool createSoundPool ()
    {
        // Up to 15 effects can sound at once on the music stream; a quality value of 0 is the
        // default.
        int streams = 15;
        SoundPool pool = new SoundPool(streams,AudioManager.STREAM_MUSIC,0);

        // load returns the pool's id at once while decoding goes on in the background; each of the
        // five enum values gets one entry, keyed by getId.
        soundIds.put( SoundEffect.SOUND_WINNER.getId(),
                pool.load(App.getContext(), R.raw.final_won,1));

        soundIds.put(SoundEffect.SOUND_CORRECT_ANSWER.getId(),
                pool.load(App.getContext(), R.raw.correct_answer,1));

        soundIds.put(SoundEffect.SOUND_WRONG_ANSWER.getId(),
                pool.load(App.getContext(), R.raw.incorrect_answer,1));

        soundIds.put(SoundEffect.SOUND_GAME_OVER.getId(),
                pool.load(App.getContext(), R.raw.final_lost,1));

        soundIds.put(SoundEffect.SOUND_SELECT_ANSWER.getId(),
                pool.load(App.getContext(), R.raw.selected_answer,1));

        return pool;
    }


    /*
     * START,STOP MUSIC
     */

    public static void initialize() {}

    /**
     * Empty body; like initialize, its first call still runs the static setup.
     */
    public static void prepare () {}

    /**
     * Pausing keeps the player, so startMusic resumes the same track; if pause throws, the player
     * is dropped and the next start creates a new one.
     */
    public static void pauseMusic()
    {
        if (musicPlaying) {
            try {
                musicPlayer.pause();
            } catch (Exception e) {
                musicPlayer = null;
            }
            musicPlaying = false;
        }
    }


    /*
     * PLAY SOUND
     */

    public static int playSoundId (int soundId, int priority, boolean looping)
    {
        // Returns -1 without playing when sound is off; otherwise it returns the stream id from
        // SoundPool.play, which is 0 on failure.
        if ( UserPrefs.isSoundEnabled() == false )
            return -1;

        AudioManager audioManager = (AudioManager) App.getContext().getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Effects follow the current music-stream volume; for example, 9 of 15 steps gives 0.6 on
        // both channels.
        float volume = actualVolume / maxVolume;

        // A loop count of -1 repeats until stopped and 0 plays once; a rate of 1f is normal speed.
        return soundPool.play(soundId, volume, volume, priority, looping ? -1 : 0, 1f);
    }

    public static int playEffect (SoundEffect effect) {
        return playEffectWithPriority(effect,1);
    }

    public static int playEffectWithPriority (SoundEffect effect, int priority) {
        return playEffectWithOptions(effect,priority,false);
    }

    public static int playEffectWithOptions (SoundEffect effect, int priority, boolean looping)
    {
        // Looks up the pool id that createSoundPool saved for this effect.
        int soundId = soundIds.get( effect.getId() );
        if (soundId != -1) {
            return playSoundId(soundId, priority, looping);
        }
        return -1;
    }


    /*
     * START,STOP MUSIC
     */

    public synchronized static void startMusic() {
        startMusicWithRetry(0);
    }

    public synchronized static void startMusicWithRetry (int retryLevel)
    {
        // Does nothing while music is already playing or the music setting is off.
        if (musicPlaying != true && UserPrefs.isMusicEnabled())
            try {
                if (musicPlayer == null) {
                    // create is tried twice, and a second null ends the call with music still off.
                    musicPlayer = MediaPlayer.create(App.getContext(), R.raw.bg_music_loop);
                    if (musicPlayer == null) {
                        musicPlayer = MediaPlayer.create(App.getContext(), R.raw.bg_music_loop);
                        if (musicPlayer == null) return;
                    }
                    // The shared instance handles playback errors, and looping keeps the track
                    // repeating with no completion step.
                    musicPlayer.setOnErrorListener(SoundManager.instance);
                    musicPlayer.setLooping(true);
                }
                try {
                    musicPlayer.setVolume(0.6f, 0.6f);
                } catch (Exception e) {
                    e.printStackTrace();
                    musicPlayer = null;
                    // Each retry drops the player and raises retryLevel by one, so a single
                    // startMusic makes at most six attempts, at levels 0 through 5.
                    if (retryLevel < 5) SoundManager.startMusicWithRetry(retryLevel + 1);
                    return;
                }
                musicPlayer.start();
                musicPlaying = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static void stopMusic ()
    {
        // The flag is cleared first so it reads false even with no player or a failing stop; the
        // player is released and dropped, so the next start builds a new one.
        musicPlaying = false;
        try {
            if (musicPlayer == null) return;
            musicPlayer.stop();
            musicPlayer.release();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        musicPlayer = null;
    }

    /**
     * Returning true tells MediaPlayer the error is handled. The failed player is replaced by a
     * new one with the same setup, and the new one starts only if music was meant to be playing,
     * so a paused or stopped state stays silent.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        try { mp.stop(); } catch (Exception e) {e.printStackTrace();}
        try { mp.release(); } catch (Exception e) {e.printStackTrace();}

        MediaPlayer player = MediaPlayer.create(App.getContext(), R.raw.bg_music_loop);
        if (player == null) {
            player = MediaPlayer.create(App.getContext(), R.raw.bg_music_loop);
            if (player == null) {
                // Nothing plays now, so a later startMusic creates the player again.
                musicPlayer = null;
                musicPlaying = false;
                return true;
            }
        }

        musicPlayer = player;
        player.setLooping(true);
        player.setOnErrorListener(this);
        player.setVolume(0.6f,0.6f);
        if (musicPlaying) player.start();
        return true;
    }


    /*
     * ON PREFS UPDATED
     */

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        try {
            if (key.equals("preferences_app_state")) {
                // The concatenation turns any stored value, even null, into a String; a missing
                // value reads as closed.
                String state = "" + UserPrefs.getPref(key, "closed");
                if (state.equals("closed")) {
                    // The OR keeps resumeOnOpen true across repeated closed events, so the
                    // sequence playing, closed, closed, open still restarts music.
                    resumeOnOpen = musicPlaying || soundPlaying || resumeOnOpen;
                    SoundManager.stopMusic();
                    return;
                }
                if (state.equals("open")) {
                    if (resumeOnOpen) {
                        resumeOnOpen = false;
                        SoundManager.startMusic();
                        return;
                    }
                    return;
                }
            }

            // A change to the music setting starts or stops music at once; startMusic checks the
            // setting again itself.
            if (key.equals("user_prefs_settings_music")) {
                if (UserPrefs.isMusicEnabled() == true) {
                    SoundManager.startMusic();
                } else {
                    SoundManager.stopMusic();
                }
                return;
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
