/*
 * Plays sound effects and looping background music through one shared instance, checking the sound
 * or music flag in GamePreferences.instance before acting. The shorter play overloads fill in
 * defaults (volume 1, pitch 1, pan 0) and end in the four-argument call. The last Music given is
 * kept in playingMusic for stopMusic and onMusicSettingsUpdated.
 */
package com.solverix.diggi.Helpers;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Timer;

public class AudioManager {

    public static final AudioManager instance = new AudioManager();

    private Music playingMusic;

    // singleton: prevent instantiation from other classes
    private AudioManager () {

    }

    public void play(Sound sound){
        if (!GamePreferences.instance.sound) return;
        play(sound, 1);
    }

    public void play(Sound sound, float volume){
        if (!GamePreferences.instance.sound) return;
        play(sound, volume, 1);
    }

    public void play(Sound sound, float volume, float pitch){
        if (!GamePreferences.instance.sound) return;
        play(sound, volume, pitch, 0);
    }

    /**
     * Timer.schedule takes the delay in seconds; the sound flag is checked now and again when the
     * task runs, through play(sound, volume, 1).
     */
    public void playWithDelay(final Sound sound, final float volume, float delay){
        if (!GamePreferences.instance.sound) return;

        Timer.schedule(new Timer.Task( ){
            public void run(){
                play(sound, volume, 1);
            }
        }, delay);
    }

    public void play(Sound sound,  float volume, float pitch, float pan){
        if (!GamePreferences.instance.sound) return;
        sound.play(volume, pitch, pan);
    }


    /**
     * Returns the id stopLoop needs, or 0 when sound is off.
     */
    public long loopPlay(Sound sound, float volume){
        if (!GamePreferences.instance.sound) return 0;
        return sound.loop(volume);
    }

    public void stopLoop(Sound sound, long soundId){
        sound.stop(soundId);
    }

    /**
     * The track is stored even when music is off, so onMusicSettingsUpdated can start it later.
     */
    public void play (Music music) {
        playingMusic = music;
        if (GamePreferences.instance.music) {
            music.setLooping(true);
            music.setVolume(0.25f);
            music.play();
        }
    }

    public void stopMusic () {
        if (playingMusic != null){
            playingMusic.stop();
        }
    }

    public Music getPlayingMusic () {
        return playingMusic;
    }

    /**
     * Call after the music flag changes: starts the stored track through play(Music) if it is not
     * playing, or pauses it.
     */
    public void onMusicSettingsUpdated () {
        if (playingMusic == null) return;

        if (GamePreferences.instance.music) {
            if (!playingMusic.isPlaying()) {
                play(playingMusic);
            }
        } else {
            playingMusic.pause();
        }
    }

}
