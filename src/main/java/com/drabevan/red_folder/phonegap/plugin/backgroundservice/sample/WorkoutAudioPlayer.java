/*
 * Plays a workout's audio and haptic cues for a background service: spoken phrases through the
 * service's TextToSpeech, short clips from the app's www assets through MediaPlayer, and
 * vibration. Most play methods first ask for transient audio focus when the service enables it,
 * then choose speech or a clip from string ids in the service's JSON config and from the workout
 * type. Focus is given back from the completion and error callbacks of the media players and the
 * utterance listener, with the audioManager field marking that a request was made. Clips, speech
 * and vibration are skipped while the phone is in a call or ringing.
 */
package com.drabevan.red_folder.phonegap.plugin.backgroundservice.sample;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three MediaPlayer listeners so one instance can be attached to every player it
 * creates: onPrepared starts playback after asynchronous preparation, and onCompletion and onError
 * give back audio focus.
 */
public class WorkoutAudioPlayer implements
MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener{
    /**
     * Source of the config JSON, workout state, the TextToSpeech engine, the shared MediaPlayer
     * and system services; set once in the constructor.
     */
    private MyService service;

    private static final String TAG = WorkoutAudioPlayer.class.getSimpleName();

    /**
     * Only the guarded logs depend on this. The Log.d and Log.e calls in isInCall,
     * playSound and onError always log.
     */
    private boolean loggingOn = false;


    /**
     * Only stores the service; no players or focus requests are made until a play method runs.
     */
    public WorkoutAudioPlayer(MyService service){
        this.service = service;
        if(loggingOn) Log.i(TAG,"Constructor called....");
    }

    /**
     * Treats in-call, communication and ringtone modes as busy; playSound, playAsset, speak and
     * vibrate return early when this is true, so no cue sounds over a call.
     */
    private boolean isInCall(){
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        Log.d(TAG, "Audio Mode: " + audio.getMode());
        if(((audio.getMode() == AudioManager.MODE_IN_CALL) ||
                (audio.getMode() == AudioManager.MODE_IN_COMMUNICATION) ||
                (audio.getMode() == AudioManager.MODE_RINGTONE))){
            Log.e(TAG, "Call is active!");
            return true;
        }else{
            return false;
        }
    }

    /**
     * Set by every requestAudioFocus call, granted or not, and cleared by releaseAudioFocus, which
     * abandons focus only while this is non-null.
     */
    private AudioManager audioManager;

    /**
     * Asks for short focus and lets other apps lower their volume rather than stop. On denial
     * every caller stays silent. The stored manager tells releaseAudioFocus that focus is held.
     */
    public Boolean requestAudioFocus() {
        if (loggingOn) Log.i(TAG, "In get audio focus");
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager
                .requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    // Audio focus changes are only logged
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus changes never pause or stop a player or the speech engine.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (loggingOn) Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (loggingOn) Log.i(TAG, "AUDIOFOCUS_GAIN");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (loggingOn) Log.i(TAG, "AUDIOFOCUS_LOSS");
            }
        }
    };

    /**
     * Builds the phrase spoken before a round by choosing at random one of seven template pairs,
     * config keys sN_1 and sN_2, joined around a number.
     */
    public String getCountdownMessage(){
        JSONObject config = service.getConfig();

        String word = "Get Ready!";
        // Math.random() is below 1, so phraseIndex is 0 to 6 and picks one of seven phrase templates.
        int phraseIndex = (int) Math.floor(Math.random() * 7);
        // Both branches give the same value, the zero-based current round plus one, so a current
        // round of 0 is announced as round 1.
        int ri = service.getWorkoutType() == 1 ? service.getCurrentRound() + 1 : service.getCurrentRound() + 1;
        try {
            switch (phraseIndex) {
                case 0:
                    word = config.getString("s0_1") + " " + ri + " " + config.getString("s0_2");
                    break;
                case 1:
                    word = config.getString("s1_1") + " " + ri + " " + config.getString("s1_2");
                    break;
                case 2:
                    word = config.getString("s2_1") + " " + ri + " " + config.getString("s2_2");
                    break;
                case 3:
                    word = config.getString("s3_1") + " " + ri + " " + config.getString("s3_2");
                    break;
                case 4:
                    word = config.getString("s4_1") + " " + ri + " " + config.getString("s4_2");
                    break;
                case 5:
                    // roundsLeft is the number of rounds left after round ri, and roundsLeft + 1
                    // counts the current one too. With 8 rounds and ri = 5, roundsLeft is 3 and the
                    // phrase says 4. On the last round (roundsLeft == 0) case 5 falls back to the s1
                    // phrase with the round number.
                    int roundsLeft = (service.getWorkoutType() == 1 ? service.getCounterRounds() : service.getTimerRounds()) - ri;
                    if (roundsLeft == 0) {
                        word = config.getString("s1_1") + " " + ri + " " + config.getString("s1_2");
                    } else {
                        word = config.getString("s5_1") + " " + (roundsLeft + 1) + " " + config.getString("s5_2");
                    }
                    break;
                case 6:
                    // Case 6 has no last-round fallback, so with 8 rounds and ri = 8 it says 1.
                    // roundsLeft was declared in case 5 but shares the switch block's scope, so it
                    // is only assigned here.
                    roundsLeft = (service.getWorkoutType() == 1 ? service.getCounterRounds() : service.getTimerRounds()) - ri;
                    word = config.getString("s6_1") + " " + (roundsLeft + 1) + " " + config.getString("s6_2");
                    break;
            }
        }catch(JSONException jsoe){
            jsoe.printStackTrace();
        }
        return word;
    }

    /**
     * Picks one of three configured warm-up phrases, each with the same chance.
     */
    public String getWarmupMessage() {
        JSONObject config = service.getConfig();
        // All three keys are read before choosing, so one missing key makes the method return this
        // placeholder.
        String word = "AA";
        try {
            String phrasesList[] = new String[]{
                    config.getString("getMessageGetReadyWarmup1"),
                    config.getString("getMessageGetReadyWarmup2"),
                    config.getString("getMessageGetReadyWarmup3")
            };

            // With three phrases, floor(random * 3) gives 0, 1 or 2.
            int phraseIndex = (int) Math.floor(Math.random() * phrasesList.length);

            word = phrasesList[phraseIndex];
        }catch(JSONException jsoe){
            jsoe.printStackTrace();
        }
        return word;
    }


    /**
     * For each countdown beat, speaks the number when the id for the workout type is "0" and
     * otherwise plays the beepNotifyS clip. Unlike the other cue methods it asks for no audio
     * focus itself.
     */
    public void playCountdownTick(final Integer beatNumber) {
        try {
            if (service.getWorkoutType() == 1) {
                if(service.getConfig().getString("a321BeepId").equals("0")){
                    speak(beatNumber.toString());
                }else {
                    if(loggingOn)Log.i("Beep Counter", "TODO:...pif(loggingOn)Log.ieep...PGLowLatencyAudio");
                    playAsset(service.getConfig().getString("beepNotifyS"));
                }
            } else {
                if(service.getConfig().getString("a321TimerBeepId").equals("0")){
                    speak(beatNumber.toString());
                }else{
                    if(loggingOn)Log.i("Beep Timer", "TODO:...play beep....PGLowLatencyAudio");
                    playAsset(service.getConfig().getString("beepNotifyS"));
                }
            }
        }catch(JSONException jsoe){
            jsoe.printStackTrace();
        }
    }

    /**
     * Plays an asset under www/ on a new MediaPlayer each call, leaving the service's shared
     * player untouched. Playback starts in onPrepared once asynchronous preparation ends.
     */
    protected void playSound(String asset) {
        if(isInCall())return;
        String path = "www/" + asset;

        try {
            if (service.isAudioFocusEnabled()) {
                if (!requestAudioFocus()) {
                    return;
                }
            }
            // Only logs whether the shared player exists; this method does not use it.
            if(service.getmMediaPlayer() == null){
                Log.e("TimerTask", "myService.getmMediaPlayer() == null");
            }else{
                Log.e("TimerTask", "myService.getmMediaPlayer() != null");
            }
            final MediaPlayer mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnErrorListener(this);
            // This one-shot player is released once it finishes; onError releases it as well,
            // since it is never the service's shared player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer _mediaPlayer) {
                    if (loggingOn) Log.i("playEndBeep", "onCompletion(..)");
                    releaseAudioFocus();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
            });

            mediaPlayer.setOnPreparedListener(this);

            try {
                AssetFileDescriptor fd = service.getAssets().openFd(path);
                mediaPlayer.setDataSource(fd.getFileDescriptor(),
                        fd.getStartOffset(), fd.getLength());
                fd.close();
                mediaPlayer.prepareAsync();
                // The service volume becomes a float and is applied to both channels.
                float volume = (float)service.getVolume();
                mediaPlayer.setVolume(volume, volume);
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                releaseAudioFocus();
            } catch (IllegalStateException istate) {
                istate.printStackTrace();
            }
        } catch (Exception ere) {
            ere.printStackTrace();
        }
    }

    /**
     * Speaks the randomized round phrase; if focus is enabled and denied, nothing is said. The
     * utterance listener in speak releases focus.
     */
    public void playRestAlmostOver() {
        if(service.isAudioFocusEnabled()){
            if(!requestAudioFocus()){
                return;
            }
        }

        speak(getCountdownMessage());
    }

    /**
     * Speaks a random warm-up phrase, under the same focus rule as playRestAlmostOver.
     */
    public void playGetReady() {
        if(service.isAudioFocusEnabled()){
            if(!requestAudioFocus()){
                return;
            }
        }
        speak(getWarmupMessage());
    }

    /**
     * Ids "0" and "1" both speak voiceHalfway; any other id plays the beepHalfwayS clip. Unlike
     * the rest and work cues, the workout type is not checked.
     */
    protected void playHalfway() {
        if(loggingOn)Log.i("Output:", "Speak:Halfway!!!!!!!");
        if(service.isAudioFocusEnabled()){
            if(!requestAudioFocus()){
                return;
            }
        }

        try {
            if(service.getConfig().getString("halfwayTimerBeepId").equals("0") || service.getConfig().getString("halfwayTimerBeepId").equals("1")){
                speak(service.getConfig().getString("voiceHalfway"));
            }else{
                if(loggingOn)Log.i("Beep Timer", "TODO:...Halfway Alert");
                playAsset(service.getConfig().getString("beepHalfwayS"));
            }
        }catch(JSONException jsoe){
            jsoe.printStackTrace();
        }
    }

    /**
     * Reuses the service's single MediaPlayer, creating it on first use, so a new clip stops any
     * clip still playing on it. Listeners are set again on each call.
     */
    public void playAsset(String asset) {
        if(isInCall())return;
        String path = "www/" + asset;
        if (service.getmMediaPlayer() == null) {
            service.setmMediaPlayer(new android.media.MediaPlayer());
        } else {
            // reset returns a used player to the idle state, where setDataSource is allowed again.
            service.getmMediaPlayer().reset();
        }
        MediaPlayer mp = service.getmMediaPlayer();

        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mp.setOnErrorListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnPreparedListener(this);

        try {
            AssetFileDescriptor fd = service.getAssets().openFd(path);
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mp.prepareAsync();
            float volume = (float)service.getVolume();
            mp.setVolume(volume, volume);
        } catch (IOException e) {
            e.printStackTrace();
            // The shared player is kept for the next call, which resets it; only focus is given
            // back.
            releaseAudioFocus();
        } catch (IllegalStateException istate) {
            istate.printStackTrace();
        }
    }

    /**
     * Counter workouts (type 1) read restBeepId and other types read restTimerBeepId; "0" speaks
     * voiceRest, "1" speaks voiceRelax, and any other id plays the beepRestStartS clip.
     */
    protected void playRestBeep() {
        if(loggingOn)Log.i("Output:", "Speak: Rest!!!!!!!");
        if(service.isAudioFocusEnabled()){
            if(!requestAudioFocus()){
                return;
            }
        }
        try{
        if (service.getWorkoutType() == 1) {
            if(service.getConfig().getString("restBeepId").equals("0")){
                speak(service.getConfig().getString("voiceRest"));
            }else if(service.getConfig().getString("restBeepId").equals("1")){
                speak(service.getConfig().getString("voiceRelax"));
            }else {
                if(loggingOn)Log.i("Beep Counter", "TODO:...Rest Alert");
                playAsset(service.getConfig().getString("beepRestStartS"));
            }
        } else {
            if(service.getConfig().getString("restTimerBeepId").equals("0")){
                speak(service.getConfig().getString("voiceRest"));
            }else if(service.getConfig().getString("restTimerBeepId").equals("1")){
                speak(service.getConfig().getString("voiceRelax"));
            }else {
                if(loggingOn)Log.i("Beep Timer", "TODO:...Rest Alert");
                playAsset(service.getConfig().getString("beepRestStartS"));
            }
        }
    }catch(JSONException jsoe){
        jsoe.printStackTrace();
    }
    }

    /**
     * Counter workouts may append the next round number to the start phrase; timer workouts never
     * announce a round.
     */
    protected void playWorkBeep(){
        if(loggingOn)Log.i("Output:", "Speak: Start!!!!!!!");
        if(service.isAudioFocusEnabled()){
            if(!requestAudioFocus()){
                return;
            }
        }

        try {
            if (service.getWorkoutType() == 1) {
                // Stays empty when rounds are not announced, so only the bare phrase and a
                // trailing space are spoken, and the beep branch speaks nothing.
                String nextRi = "";
                if (service.isRoundAnnounced()) {
                    if(service.hasNextRound()) {
                        nextRi = service.getNextRound().toString();
                    }else{
                        // With no next round, the number spoken is 1.
                        nextRi = "1";
                    }
                }
                if(service.getConfig().getString("startBeepId").equals("0")){
                    speak(service.getConfig().getString("voiceStart") + " " + nextRi);
                }else if(service.getConfig().getString("startBeepId").equals("1")){
                    speak(service.getConfig().getString("voiceGo") + " " + nextRi);
                } else {
                    if(loggingOn)Log.i("Beep Counter", "TODO:...Start Alert");
                    playAsset(service.getConfig().getString("beepRoundStartS"));
                    // playAsset returns while the clip is still being prepared, so the number is
                    // spoken at about the same time as the beep.
                    if (!nextRi.equals(""))speak(nextRi);
                }
            } else {
                if(service.getConfig().getString("startTimerBeepId").equals("0")){
                    speak(service.getConfig().getString("voiceStart"));
                }else if(service.getConfig().getString("startTimerBeepId").equals("1")){
                    speak(service.getConfig().getString("voiceGo"));
                }else {
                    if(loggingOn)Log.i("Beep Timer", "TODO:...Start Alert");
                    playAsset(service.getConfig().getString("beepRoundStartS"));
                }
            }
        }catch(JSONException jsoe){
            jsoe.printStackTrace();
        }
    }

    /**
     * Called from player completion, player errors and utterance callbacks; after the first call
     * the field is null, so later calls do nothing.
     */
    public void releaseAudioFocus(){
        if(loggingOn)Log.i(TAG, "In release audio focus");

        if (audioManager != null) {
            if (loggingOn) Log.i(TAG, "releaseAudioFocus(): am not null so abandoning audio focus");
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * Completion of the shared player only gives back focus; the player is kept for the next
     * playAsset.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if(loggingOn)Log.d(TAG, "End of media source reached");
        releaseAudioFocus();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "onError mediaplayer!!!");
        // reset puts the player back to idle before it is either released or kept for reuse.
        mediaPlayer.reset();
        // A one-shot player of playSound is released; the shared service player is kept.
        if(mediaPlayer != service.getmMediaPlayer()){
            mediaPlayer.release();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener for this failure; the audio focus is released here instead.
        releaseAudioFocus();
        return true;
    }

    /**
     * The only place in this class where playback starts, for both the one-shot and the shared
     * players.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if(loggingOn)Log.d(TAG, "onPrepared mediaPlayer");
        mediaPlayer.start();
    }


    /**
     * Does nothing when the service has no TextToSpeech. QUEUE_FLUSH drops any phrase still queued
     * or being spoken, so each cue cuts off the one before it.
     */
    public  void speak(String text){
        if(isInCall()){
        return;
    }
        if(loggingOn) Log.i("speakTTS", "TODO: " + text);

        TextToSpeech tts = service.getTextToSpeech();
        if(tts != null) {
            // The listener is replaced on every call; a finished or failed utterance gives back
            // focus.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    if (loggingOn) Log.i(TAG, "Utternace Start!");
                }

                @Override
                public void onDone(String utteranceId) {
                    if (loggingOn) Log.i(TAG, "Utternace Done!");
                    releaseAudioFocus();
                }

                @Override
                public void onError(String utteranceId) {
                    if (loggingOn) Log.i(TAG, "Utternace Error!");
                    releaseAudioFocus();
                }
            });
            if(loggingOn)Log.i(TAG, "Speak:" + text);

            HashMap<String, String> params = new HashMap<String, String>();

            // With this form of speak, the progress listener is called only for utterances that
            // carry an utterance id.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
        }

    }

    /**
     * Levels 1, 2 and 3 become 200, 500 and 800 ms. Any other value is used directly as
     * milliseconds, so 1500 vibrates for 1.5 s.
     */
    protected void vibrate(long level) {
        if(isInCall())return;

        long durationMillis = level;

        // Levels 1-3 map to fixed durations in milliseconds
        if(durationMillis == 1) durationMillis = 200;
        else if(durationMillis == 2) durationMillis = 500;
        else if(durationMillis == 3) durationMillis = 800;


        if(loggingOn)Log.i("Output:", "Vibrate!!!!!!!");


        // Level 0 gets 500 ms, the same as level 2.
        if(durationMillis == 0)durationMillis = 500;

        Vibrator v = (Vibrator)service.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(durationMillis);
    }


}
