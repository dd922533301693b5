/*
 * Runs music playback as a started Android service that drives one shared static MediaPlayer.
 * Intents carrying action strings arrive in onStartCommand and are routed to play, resume, pause,
 * skip, stop, previous or URL playback. Playback state, the current and previous song and
 * positions live in static fields that updateNowPlayingView also reads, while the playlist and
 * playing index live in PlayerFragment's static fields and are moved here according to the order
 * and repeat preferences. A song whose source and storage type are both other than 1 is first
 * resolved by an online search that fills in its URL. playCurrent then prepares the player
 * asynchronously, and onPrepared starts it through applyFocusState, which respects audio focus.
 * Errors, failed searches and completion lead back into next() or a retry, bounded by failure
 * counters, and state changes are broadcast and mirrored in an ongoing notification.
 */
package com.pririvik.playeryoutube.i;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.activity.MusicPlayerActivity;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.PlayOrder;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.helper.ToastHelper;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.fragment.PlayerFragment;
import com.pririvik.playeryoutube.util.FormatUtils;
import com.pririvik.playeryoutube.util.HistoryStore;
import com.pririvik.playeryoutube.util.ThumbnailLoader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the MediaPlayer, audio focus and song loading callbacks itself, so the player, the
 * AudioFocusHelper and the SongLoadTask all report back to this one instance.
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, AudioFocusCallback,
        SongLoadTask.SongLoadListener {
    /**
     * Assigned at the end of onCreate and never cleared in the shown code; it stays null until the
     * system has created the service.
     */
    public static MusicPlayerService instance;
    /**
     * Created lazily by initPlayer and set back to null by releasePlayer(true), so any code
     * touching it must allow for null.
     */
    public static MediaPlayer mediaPlayer = null;
    /**
     * Starts as Stopped, but onCreate switches it to Retrieving until onSongsLoaded runs.
     */
    public static PlaybackState state = PlaybackState.Stopped;
    /**
     * onCreate puts an empty Song here so the notification and the now-playing view have an object
     * before anything plays; playCurrent later replaces it with the playlist entry being played.
     */
    public static Song currentSong = null;
    /**
     * A copy of the outgoing song, taken in playCurrent just before currentSong is replaced.
     */
    public static Song previousSong = null;
    /**
     * Position of the outgoing player, read in playCurrent before initPlayer resets it for the
     * next song.
     */
    public static int lastPosition = 0;
    /**
     * Set to the paused position by pause() and applyFocusState, and zeroed by play() and
     * onCompletion.
     */
    public static int resumePosition = 0;

    /**
     * No-op listeners. The error one returns false, which MediaPlayer treats as unhandled, so a
     * player using it would also get its completion callback after an error.
     */
    public static MediaPlayer.OnPreparedListener noopPreparedListener =
            new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                }
            };

    public static MediaPlayer.OnCompletionListener noopCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                }
            };

    public static MediaPlayer.OnErrorListener noopErrorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            };

    /**
     * Read by applyFocusState: Focused plays at full volume, NoFocusCanDuck plays at duckVolume,
     * and NoFocusNoDuck pauses.
     */
    enum AudioFocus {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }

    enum PauseReason {
        UserRequest,
        FocusLoss
    }

    /**
     * Usual path: Retrieving until songs load, then Stopped, Preparing in playCurrent, Playing in
     * onPrepared, with pause and resume moving between Playing and Paused.
     */
    public enum PlaybackState {
        Retrieving, Stopped, Preparing, Playing, Paused
    }

    SongLoader songLoader;
    AudioFocusHelper audioFocusHelper = null;

    /**
     * Set by play() or playUrl() while state is Retrieving, cleared by pause() in that state, and
     * read by onSongsLoaded to decide whether to start playing.
     */
    boolean playWhenRetrieved = false;
    /**
     * Holds the URL recorded by playUrl during retrieval; play() clears it again.
     */
    Uri pendingUri = null;
    PauseReason pauseReason = PauseReason.UserRequest;
    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    /**
     * Captured in playCurrent so onPrepared can build its status text for the song being prepared.
     */
    String currentTitle = "";
    boolean sourceReady = false;
    /**
     * Left and right channel volume while ducking, a tenth of full volume.
     */
    public final float duckVolume = 0.1f;
    /**
     * The same id is used for notify and cancel, so each update replaces the previous notification
     * instead of adding a new one.
     */
    final int notificationId = 4;
    Notification notification = null;
    /**
     * Counts failures in a row (skips and IO errors) against AppConfig.maxSkipAttempts.
     * applyFocusState resets it to 0 once a player actually starts.
     */
    private int failureCount = 0;
    /**
     * Counts MEDIA_ERROR_SYSTEM retries against AppConfig.maxRetryAttempts; reset together with
     * failureCount when playback starts.
     */
    private int recoveryCount = 0;
    NotificationManager notificationManager;
    /**
     * True means searches use title plus artist. It is set to false for a single title-only retry,
     * and searchAndPlay sets it back to true as soon as it uses that setting.
     */
    private boolean includeArtist = true;

    /**
     * Starts the service when no instance exists. startService returns before onCreate runs, so on
     * that first call this still returns null and callers must handle it.
     */
    public static MusicPlayerService getInstance(Context context) {
        if (instance == null) {
            Intent intent = new Intent(context, MusicPlayerService.class);
            context.startService(intent);
        }

        return instance;
    }

    /**
     * The first call builds the player with a partial wake lock and this service as its listener.
     * Later calls reset the existing player to the idle state, which setDataSource requires before
     * a new source is set.
     */
    void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
    }

    /**
     * Returns 0 when there is no player, creating one as a side effect. It also returns 0 when the
     * player throws, for example because it is in a state where the position cannot be read.
     */
    public int getCurrentPosition() {
        try {
            if (mediaPlayer == null) {
                initPlayer();
            } else {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * Same pattern as getCurrentPosition: 0 when there is no player or when the call throws.
     */
    public int getDuration() {
        try {
            if (mediaPlayer == null) {
                initPlayer();
            } else {
                return mediaPlayer.getDuration();
            }
        } catch (Exception e) {
        }

        return 0;
    }

    @Override
    public void onCreate() {
        Log.i("iTubePro", "debug: Creating service");

        currentSong = new Song();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // moveToNextIndex, moveToPreviousIndex and moveAfterCompletion read
        // PreferenceStore.instance without a null check, so it must exist before any index move.
        if (PreferenceStore.instance == null) {
            PreferenceStore.instance = new PreferenceStore();
        }

        songLoader = new SongLoader(getContentResolver(), this);
        // Songs load in the background. Until that finishes, state is Retrieving and play
        // requests are deferred.
        state = PlaybackState.Retrieving;
        new SongLoadTask(songLoader, this).execute();

        // Below API level 8 there is no audio focus API. The service then counts itself as focused
        // so applyFocusState plays at full volume, and requestFocus and releaseFocus do nothing
        // because the helper stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } else {
            audioFocus = AudioFocus.Focused;
        }

        // Assigned last, so getInstance only hands out the service after its setup is done.
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each action string maps to one method. An intent with no action or an unknown action
        // changes nothing.
        String action = intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        if (action.equals("com.pririvik.playeryoutube.musicplayer.action.PLAY")) {
            play();
        } else if (action.equals("com.pririvik.playeryoutube.musicplayer.action.RESUME")) {
            resume();
        } else if (action.equals("com.pririvik.playeryoutube.musicplayer.action.PAUSE")) {
            pause();
        } else if (action.equals("com.pririvik.playeryoutube.musicplayer.action.SKIP")) {
            next();
        } else if (action.equals("com.pririvik.playeryoutube.musicplayer.action.STOP")) {
            stop();
        } else if (action.equals("com.pririvik.playeryoutube.musicplayer.action.PREV")) {
            previous();
        } else if (action.equals("com.pririvik.playeryoutube.musicplayer.action.URL")) {
            playUrl();
        }

        return START_NOT_STICKY; // Means we started the service, but don't want it to restart in case it's killed.
    }

    /**
     * The service is only started through intents and never bound, so no binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void play() {
        // While songs are still being retrieved, the request is only recorded.
        // onSongsLoaded() plays once retrieval ends, if it is still wanted.
        if (state == PlaybackState.Retrieving) {
            pendingUri = null;
            playWhenRetrieved = true;
        } else {
            requestFocus();

            // A fresh play request always begins from the start of the track.
            resumePosition = 0;

            // Type 1 songs (source or storage) already have a usable URL and are prepared at once.
            // Any other song is searched first, and action code 1 sends no extra broadcast once
            // the song is resolved.
            if (PlayerFragment.songs.get(PlayerFragment.playingIndex).getSourceType() == 1 || getCurrentSong().getStorageType() == 1) {
                playCurrent(false);
            } else {
                searchAndPlay(getCurrentSong(), 1);
            }
        }
    }

    /**
     * Acts only in the Paused state. If the player still exists, the state becomes Playing and
     * applyFocusState restarts it from where it stopped. If the player is gone, play() starts the
     * current song from the beginning.
     */
    public void resume() {
        if (state == PlaybackState.Paused) {
            if (mediaPlayer != null) {
                requestFocus();

                // Set before updateNotification so the notification shows the pause button rather
                // than the resume button.
                state = PlaybackState.Playing;
                updateNotification();
                applyFocusState();

                broadcastStatus("com.pririvik.playeryoutube.broadcast.DATA_SONG_RESUME");
            } else {
                play();
            }
        }
    }

    public void pause() {
        // During retrieval nothing is playing yet, so pausing only cancels the deferred play
        // request.
        if (state == PlaybackState.Retrieving) {
            playWhenRetrieved = false;
        } else if (state == PlaybackState.Playing) {
            state = PlaybackState.Paused;
            mediaPlayer.pause();
            broadcastStatus("com.pririvik.playeryoutube.broadcast.DATA_SONG_PAUSE");

            // Read after mediaPlayer.pause(), so it records the exact paused position.
            resumePosition = mediaPlayer.getCurrentPosition();

            // Passing false keeps the player, so resume() can restart it in place.
            releasePlayer(false);
            releaseFocus();

            updateNotification();
        }
    }

    /**
     * Moves the index back, then resets any out-of-range value to 0. For example, with repeat off
     * and index 0, the move gives -1, which is reset to 0, so the first song plays again.
     */
    public void previous() {
        requestFocus();
        moveToPreviousIndex();

        if (PlayerFragment.playingIndex < 0 || PlayerFragment.playingIndex >= PlayerFragment.songs.size()) {
            PlayerFragment.playingIndex = 0;
        }

        // With autoPlayNext on and a song that is not type 1, the song is searched again with
        // action code 4, which broadcasts DATA_SONG_PREV after the search resolves it. Otherwise
        // the current entry is prepared directly.
        if (PlayerFragment.autoPlayNext && getCurrentSong().getStorageType() != 1 && getCurrentSong().getSourceType() != 1) {
            searchAndPlay(getCurrentSong(), 4);
        } else {
            playCurrent(false);
        }
    }

    /**
     * Same flow as previous() but moving forward. With repeat off on the last of 5 songs, the
     * index becomes 5 and is reset to 0. Action code 3 broadcasts DATA_SONG_NEXT after the search
     * resolves the song.
     */
    public void next() {
        requestFocus();
        moveToNextIndex();

        if (PlayerFragment.playingIndex < 0 || PlayerFragment.playingIndex >= PlayerFragment.songs.size()) {
            PlayerFragment.playingIndex = 0;
        }

        if (PlayerFragment.autoPlayNext && getCurrentSong().getStorageType() != 1 && getCurrentSong().getSourceType() != 1) {
            searchAndPlay(getCurrentSong(), 3);
        } else {
            playCurrent(false);
        }
    }

    /**
     * Acts only when Playing or Paused. The state is set to Stopped first, so the nested stop()
     * call from updateNotification returns at once, and that call then cancels the notification.
     * stopSelf ends the service, which leads to onDestroy.
     */
    public void stop() {
        if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
            state = PlaybackState.Stopped;

            releasePlayer(true);
            releaseFocus();
            broadcastStatus("com.pririvik.playeryoutube.broadcast.DATA_SONG_STOP");
            updateNotification();

            stopSelf();
        }
    }

    /**
     * Does something only when releaseMedia is true. Clearing the static field makes the next
     * initPlayer build a new player instead of resetting a released one.
     */
    void releasePlayer(boolean releaseMedia) {
        if (releaseMedia && mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    void releaseFocus() {
        // Downgrades the field only when the helper reports that focus was actually abandoned.
        if (audioFocus == AudioFocus.Focused && audioFocusHelper != null && audioFocusHelper.abandonAudioFocus()) {
            audioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    /**
     * Expects a non-null mediaPlayer. Without focus it pauses a playing player and returns without
     * starting anything. With ducking or full focus it sets the volume first and then starts a
     * player that is not already playing.
     */
    void applyFocusState() {
        if (audioFocus == AudioFocus.NoFocusNoDuck) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                state = PlaybackState.Paused;
                resumePosition = mediaPlayer.getCurrentPosition();
                broadcastStatus("com.pririvik.playeryoutube.broadcast.DATA_SONG_PAUSE");
                updateNotification();
            }

            return;
        } else if (audioFocus == AudioFocus.NoFocusCanDuck) {
            mediaPlayer.setVolume(duckVolume, duckVolume);
        } else {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }

        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();

            // Reaching start() counts as a success, so both retry counters begin again from 0 for
            // the next failure run.
            failureCount = 0;
            recoveryCount = 0;

            broadcastStatus("com.pririvik.playeryoutube.broadcast.DATA_SONG_PLAY");
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player and focus, but does not cancel the notification in the shown code.
        state = PlaybackState.Stopped;
        releasePlayer(true);
        releaseFocus();
    }

    /**
     * During retrieval it records the current song's URL and defers playback like play().
     * Otherwise it prepares the playlist entry at playingIndex, which then replaces currentSong.
     */
    void playUrl() {
        if (state == PlaybackState.Retrieving) {
            pendingUri = Uri.parse(currentSong.getUrl());
            playWhenRetrieved = true;
            return;
        }

        requestFocus();
        playCurrent(false);
    }

    void requestFocus() {
        // Upgrades the field only when the helper grants focus. When no helper exists, the field
        // keeps its value.
        if (audioFocus != AudioFocus.Focused && audioFocusHelper != null && audioFocusHelper.requestAudioFocus()) {
            audioFocus = AudioFocus.Focused;
        }
    }

    /**
     * Prepares the playlist entry at playingIndex. The old player's position is saved before
     * initPlayer resets it, a data source is set, and prepareAsync hands control to onPrepared or
     * onError. An out-of-range index, such as 7 in a 5-song list, only resets the index to 0 and
     * plays nothing, leaving the state Stopped.
     */
    void playCurrent(boolean useAlternateUrl) {
        this.state = PlaybackState.Stopped;
        // With false this keeps the existing player, and initPlayer below resets it for reuse.
        releasePlayer(false);

        try {
            if (0 <= PlayerFragment.playingIndex && PlayerFragment.playingIndex <= PlayerFragment.songs.size() - 1) {
                previousSong = currentSong.copy();
                if (mediaPlayer != null) {
                    lastPosition = mediaPlayer.getCurrentPosition();
                }
                currentSong = PlayerFragment.songs.get(PlayerFragment.playingIndex);

                // A null playlist entry shows a message and leaves the state Stopped, so nothing
                // is prepared.
                if (currentSong == null) {
                    ToastHelper.show(this, R.string.jh1pont1ot8e7_nyu73z46bwaoacii9gm7nu7wijr);
                } else {
                    initPlayer();

                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    // The alternate URL is used only when useAlternateUrl is true and the song has a
                    // non-zero stream flag, a non-zero source type and storage type other than 1.
                    if (currentSong.getStreamFlag() == 0 || currentSong.getSourceType() == 0 || currentSong.getStorageType() == 1 || !useAlternateUrl) {
                        mediaPlayer.setDataSource(currentSong.getUrl());
                    } else {
                        mediaPlayer.setDataSource(currentSong.getAlternateUrl());
                    }

                    this.state = PlaybackState.Preparing;
                    currentTitle = currentSong.getTitle();

                    // Set again on every preparation so onPrepared always reaches this service,
                    // whatever listener was on the player before.
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.prepareAsync();
                }
            } else {
                PlayerFragment.playingIndex = 0;
            }
        } catch (IOException e) {
            // setDataSource failed, so the player is fully released and the next initPlayer builds
            // a new one.
            releasePlayer(true);
            e.printStackTrace();
        }
    }

    /**
     * Every status goes out as one broadcast action, with the specific event carried as a string
     * extra.
     */
    private void broadcastStatus(String state) {
        Intent intent = new Intent("com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING");
        intent.putExtra("com.pririvik.playeryoutube.broadcast.VALUE_STATUS_SONG_PLAYING", state);
        sendBroadcast(intent);
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The state becomes Paused and resumePosition 0 first, so the notification built below
        // shows a resume button for a restart from the beginning.
        this.state = PlaybackState.Paused;

        resumePosition = 0;
        // Advances the index according to the repeat and order preferences; with REPEAT_ONE the
        // index stays put and the same song plays again.
        moveAfterCompletion();
        broadcastStatus("com.pririvik.playeryoutube.broadcast.DATA_SONG_COMPLETE");
        updateNotification();

        // With repeat off, finishing the last song pushes the index to the list size. That index
        // is reset to 0 and nothing more plays.
        if (!(0 <= PlayerFragment.playingIndex) || !(PlayerFragment.playingIndex < PlayerFragment.songs.size())) {
            PlayerFragment.playingIndex = 0;
        } else {
            // The song plays directly when auto-play-next is off, or when it is local (source or
            // storage type 1, as in play()), online mode or not. Otherwise it is searched again.
            if (!PlayerFragment.autoPlayNext || (getCurrentSong().getStorageType() == 1 || getCurrentSong().getSourceType() == 1)) {
                playCurrent(false);
            } else {
                searchAndPlay(getCurrentSong(), 7);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Set before updateNotification so the notification shows the pause control.
        // applyFocusState then starts the player only if focus allows it.
        this.state = PlaybackState.Playing;
        updateNotification();

        showStatus(this.currentTitle + " (playing)");
        applyFocusState();
    }

    /**
     * The body is empty, so calls to it have no effect.
     */
    void showStatus(String status) {
    }

    void cancelNotification() {
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancel(notificationId);
    }

    /**
     * Rebuilds the whole notification from scratch on each call. Previous, next and stop always
     * send service intents limited to this package. The play button gets a pause or resume action
     * only when Playing or Paused, and in other states it keeps the layout's default with no click
     * action. The PendingIntents share request code 0 but carry different actions, so Android
     * keeps them as separate PendingIntents.
     */
    void updateNotification() {
        final RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.ud4s32mm61tkjfdmo06t1t69_7m4li871xwzhdeld);
        remoteViews.setImageViewResource(R.id.thumbnailImg,
                R.drawable.pql2fkvlzkzu7owld5e_1rywqjgtt2qycdfiouqew);
        remoteViews.setTextViewText(R.id.title, currentSong.getTitle());
        remoteViews.setTextViewText(R.id.artist, currentSong.getArtist());

        Intent skipIntent = new Intent("com.pririvik.playeryoutube.musicplayer.action.SKIP");
        PendingIntent pendingSkipIntent = PendingIntent.getService(this, 0, skipIntent.setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.nextNowBtn, pendingSkipIntent);

        Intent previousIntent = new Intent("com.pririvik.playeryoutube.musicplayer.action.PREV");
        PendingIntent pPreviousIntent = PendingIntent.getService(this, 0, previousIntent.setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.prevNowBtn, pPreviousIntent);

        Intent stopIntent = new Intent("com.pririvik.playeryoutube.musicplayer.action.STOP");
        PendingIntent pStopIntent = PendingIntent.getService(this, 0, stopIntent.setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.stopNowBtn, pStopIntent);

        // A Stopped state removes the notification instead of showing it. stop() returns at once
        // if the state is already Stopped.
        if (state == PlaybackState.Stopped) {
            stop();
            cancelNotification();
        } else {
            if (state == PlaybackState.Playing) {
                remoteViews.setImageViewResource(R.id.playNowBtn,
                        R.drawable.afbc72obvof2gzrhl6rs56bghcfogjbjhvah1c6oq);
                Intent pauseIntent = new Intent("com.pririvik.playeryoutube.musicplayer.action.PAUSE");
                PendingIntent pPauseIntent = PendingIntent.getService(this, 0, pauseIntent.setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.playNowBtn, pPauseIntent);
            } else if (state == PlaybackState.Paused) {
                remoteViews.setImageViewResource(R.id.playNowBtn,
                        R.drawable.agxa75yix7708mr24p2w_qddw0k2xilchwmrb44_r);
                Intent resumeIntent = new Intent("com.pririvik.playeryoutube.musicplayer.action.RESUME");
                PendingIntent resumePIntent = PendingIntent.getService(this, 0, resumeIntent.setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.playNowBtn, resumePIntent);
            }

            notification = new Notification(R.drawable.pql2fkvlzkzu7owld5e_1rywqjgtt2qycdfiouqew,
                    getString(R.string.dvrxeq_ubvu7n438e177rnrsgh3_5q1kyaqonch11), System.currentTimeMillis());
            notification.contentView = remoteViews;

            Intent notificationIntent = new Intent(this, MusicPlayerActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            notification.contentIntent = pendingIntent;
            notification.flags |= 0x8000000;

            notificationManager.notify(notificationId, notification);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The pair what -38 with extra 0 is consumed with no action. Every error returns true, so
        // MediaPlayer treats it as handled and does not also call onCompletion.
        if (what != -38 || extra != 0) {

            // System errors set the song's stream mode to 0, save it, and retry through play().
            // With a limit of 3, recoveryCount values 1 and 2 retry, and the third error skips to
            // the next song.
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_SYSTEM) {
                recoveryCount++;
                if (recoveryCount < AppConfig.maxRetryAttempts) {
                    Song currentSong = getCurrentSong();
                    currentSong.setStreamMode(0);
                    SongDatabase.getInstance(getApplicationContext()).update(currentSong);
                    PlayerFragment.songs.get(PlayerFragment.playingIndex).setStreamMode(0);

                    play();
                    ToastHelper.showLong(getApplicationContext(), R.string.cg57qqv6r7vk50mie770qpfssz2ytamwy2fa9vnkz);
                } else {
                    ToastHelper.showLong(getApplicationContext(), R.string.jh3qqylgdix8ufv0aluxd_w3hz0l6pbpcnvfxddt0);
                    skipAfterFailure();
                }
            } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO) {
                Song currentSong = getCurrentSong();
                currentSong.setStreamMode(2);
                failureCount++;
                if (failureCount < AppConfig.maxSkipAttempts) {
                    playCurrent(true);
                }
                SongDatabase.getInstance(getApplicationContext()).update(currentSong);

                ToastHelper.show(getApplicationContext(), R.string.php_9ecslq1bsc5j2xpv15csgms1fert0_49teey9);
            } else {
                ToastHelper.show(getApplicationContext(), R.string.jh3qqylgdix8ufv0aluxd_w3hz0l6pbpcnvfxddt0);
                Log.e("iTubePro", "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
                skipAfterFailure();
            }
        }

        return true;
    }

    // region Callback events
    @Override
    public void onAudioFocusGained() {
        // Only records that focus was gained; playback is not restarted here.
        audioFocus = AudioFocus.Focused;
    }

    @Override
    public void onAudioFocusLost(boolean canDuck) {
        // The new focus level takes effect at once only while something is playing:
        // applyFocusState then ducks or pauses the player.
        audioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            applyFocusState();
        }
    }

    /**
     * The state becomes Stopped first, so the play() call below prepares the song instead of
     * deferring the request again.
     */
    @Override
    public void onSongsLoaded() {
        state = PlaybackState.Stopped;

        if (playWhenRetrieved) {
            // The deferred request plays as play() does: local songs directly, online ones searched first.
            play();
        }
    }
    // endregion

    // region HELPERS
    public static void updateNowPlayingView(Fragment fragment) {
        // Binds the current song and the transport controls into the fragment's now-playing view.
        // Every button sends the same action intents the notification uses. Any exception inside,
        // such as a fragment with no view, is swallowed and leaves the view as it was.
        if (fragment != null) {
            try {
                View nowPlayingView = fragment.getView().findViewById(R.id.nowplaying);
                if (nowPlayingView != null && MusicPlayerService.state != PlaybackState.Stopped) {
                    // A song with an empty title, like the one onCreate starts with, hides the
                    // view instead of showing it.
                    if (MusicPlayerService.currentSong != null && !MusicPlayerService.currentSong.getTitle().equals("")) {
                        final TextView title = (TextView) nowPlayingView.findViewById(R.id.title);
                        final TextView artist = (TextView) nowPlayingView.findViewById(R.id.artist);
                        final ImageView thumbnailImg = (ImageView) nowPlayingView.findViewById(R.id.thumbnailImg);
                        final ImageView albumArtLargeBg = (ImageView) nowPlayingView.findViewById(R.id.albumArtLargeBg);
                        final ImageView closeNowBtn = (ImageView) nowPlayingView.findViewById(R.id.closeNowBtn);
                        final ImageButton prevNowBtn = (ImageButton) nowPlayingView.findViewById(R.id.prevNowBtn);
                        final ImageButton playNowBtn = (ImageButton) nowPlayingView.findViewById(R.id.playNowBtn);
                        final ImageButton nextNowBtn = (ImageButton) nowPlayingView.findViewById(R.id.nextNowBtn);

                        title.setText(MusicPlayerService.currentSong.getTitle());
                        artist.setText(MusicPlayerService.currentSong.getArtist());
                        title.setSelected(true);
                        artist.setSelected(true);

                        // For source type 1, the art comes from the picture embedded in the file.
                        // When there is none, the byte array is null, the decode throws, and the
                        // catch leaves both images unchanged.
                        if (MusicPlayerService.currentSong.getSourceType() == 1) {
                            try {
                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                mmr.setDataSource(MusicPlayerService.currentSong.getUrl());
                                byte[] rawArt = mmr.getEmbeddedPicture();
                                mmr.release();
                                Bitmap bitmap = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);

                                thumbnailImg.setImageBitmap(bitmap);
                                albumArtLargeBg.setImageBitmap(bitmap);
                            } catch (Exception e) {
                                // nothing
                            }
                        } else {
                            // In online mode, a placeholder is shown first and the thumbnail URL,
                            // when not empty, is loaded into both the small and the large image.
                            // Offline, only the large background gets a colour.
                            if (AppConfig.onlineMode) {
                                final ThumbnailLoader thumbnailLoader = ThumbnailLoader.getInstance(nowPlayingView.getContext());
                                thumbnailLoader.prepare();

                                thumbnailImg.setImageResource(R.drawable.l1dkn070de2frsfmt62zy8clt578sy5foieg2x9nf);
                                if (thumbnailLoader != null && !MusicPlayerService.currentSong.getThumbnailUrl().equals("")) {
                                    final String url = MusicPlayerService.currentSong.getThumbnailUrl();
                                    thumbnailLoader.load(url, thumbnailImg);
                                    thumbnailLoader.load(url, albumArtLargeBg);
                                }
                            } else {
                                albumArtLargeBg.setBackgroundResource(R.color.player_background);
                            }
                        }

                        if (MusicPlayerService.state == PlaybackState.Playing) {
                            playNowBtn.setImageResource(R.drawable.afbc72obvof2gzrhl6rs56bghcfogjbjhvah1c6oq);
                        } else {
                            playNowBtn.setImageResource(R.drawable.agxa75yix7708mr24p2w_qddw0k2xilchwmrb44_r);
                        }

                        prevNowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Context context = view.getContext();
                                Intent service = new Intent("com.pririvik.playeryoutube.musicplayer.action.PREV").setPackage(context.getPackageName());
                                context.startService(service);
                            }
                        });

                        playNowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The click only sends an intent, and the icon is set right away
                                // rather than after the service changes state. Which action is
                                // sent depends on the static state at click time.
                                PlayerFragment.pausedByUser = false;

                                final Context context = view.getContext();
                                if (MusicPlayerService.state == PlaybackState.Playing) {
                                    context.startService(new Intent("com.pririvik.playeryoutube.musicplayer.action.PAUSE").setPackage(context.getPackageName()));
                                    playNowBtn.setImageResource(R.drawable.afbc72obvof2gzrhl6rs56bghcfogjbjhvah1c6oq);
                                } else if (MusicPlayerService.state == PlaybackState.Paused) {
                                    context.startService(new Intent("com.pririvik.playeryoutube.musicplayer.action.RESUME").setPackage(context.getPackageName()));
                                    playNowBtn.setImageResource(R.drawable.agxa75yix7708mr24p2w_qddw0k2xilchwmrb44_r);
                                } else {
                                    context.startService(new Intent("com.pririvik.playeryoutube.musicplayer.action.PLAY").setPackage(context.getPackageName()));
                                    playNowBtn.setImageResource(R.drawable.agxa75yix7708mr24p2w_qddw0k2xilchwmrb44_r);
                                }
                            }
                        });

                        nextNowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PlayerFragment.pausedByUser = false;

                                final Context context = view.getContext();
                                Intent service = new Intent("com.pririvik.playeryoutube.musicplayer.action.SKIP").setPackage(context.getPackageName());
                                context.startService(service);
                            }
                        });

                        nowPlayingView.setVisibility(View.VISIBLE);

                        closeNowBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Context context = view.getContext();
                                Intent service = new Intent("com.pririvik.playeryoutube.musicplayer.action.STOP").setPackage(context.getPackageName());
                                context.startService(service);
                            }
                        });

                        nowPlayingView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Context context = view.getContext();
                                Intent intent = new Intent(context, MusicPlayerActivity.class);
                                // CLEAR_TOP reuses an existing player activity on the back stack
                                // instead of stacking another copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        nowPlayingView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * RANDOM asks FormatUtils for an index based on the list size. Otherwise the index moves up by
     * one and wraps from size to 0 only under REPEAT_ALL or REPEAT_ONE. Without repeat it can
     * reach size, which callers reset to 0.
     */
    public void moveToNextIndex() {
        if (PreferenceStore.instance.getOrder() == PlayOrder.RANDOM) {
            PlayerFragment.playingIndex = FormatUtils.randomIndex(PlayerFragment.songs.size());
        } else {
            PlayerFragment.playingIndex += 1;
            if ((PreferenceStore.instance.getRepeat() == PlayOrder.REPEAT_ALL || PreferenceStore.instance.getRepeat() == PlayOrder.REPEAT_ONE) && PlayerFragment.playingIndex == PlayerFragment.songs.size()) {
                PlayerFragment.playingIndex = 0;
            }
        }
    }

    /**
     * Mirror of moveToNextIndex. With 5 songs and repeat on, index 0 moves to -1 and wraps to 4.
     * Without repeat, -1 is left for the caller to reset.
     */
    public void moveToPreviousIndex() {
        if (PreferenceStore.instance.getOrder() == PlayOrder.RANDOM) {
            PlayerFragment.playingIndex = FormatUtils.randomIndex(PlayerFragment.songs.size());
        } else {
            PlayerFragment.playingIndex -= 1;
            if ((PreferenceStore.instance.getRepeat() == PlayOrder.REPEAT_ALL || PreferenceStore.instance.getRepeat() == PlayOrder.REPEAT_ONE) && PlayerFragment.playingIndex == -1) {
                PlayerFragment.playingIndex = PlayerFragment.songs.size() - 1;
            }
        }
    }

    /**
     * Unlike the manual moves, REPEAT_ONE keeps the index here so the finished song replays.
     * Without repeat the index can become equal to the list size, which onCompletion treats as the
     * end of the list.
     */
    public void moveAfterCompletion() {
        if (PreferenceStore.instance.getRepeat() == PlayOrder.REPEAT_ONE) {
            // nothing
        } else if (PreferenceStore.instance.getOrder() == PlayOrder.RANDOM) {
            PlayerFragment.playingIndex = FormatUtils.randomIndex(PlayerFragment.songs.size());
        } else {
            if (PreferenceStore.instance.getRepeat() == PlayOrder.REPEAT_ALL) {
                PlayerFragment.playingIndex += 1;
                if (PlayerFragment.playingIndex == PlayerFragment.songs.size()) {
                    PlayerFragment.playingIndex = 0;
                }
            } else {
                PlayerFragment.playingIndex += 1;
            }
        }
    }

    /**
     * Searches with "title artist", or with the title alone once includeArtist has been turned
     * off. The first result's URL and source fields are copied into the current playlist entry,
     * which is then prepared.
     */
    private void searchAndPlay(final Song song, final int action) {
        String keyword = song.getTitle() + " " + song.getArtist();
        // Captured before includeArtist is restored, so the callback knows whether this search was
        // already the title-only attempt.
        final boolean titleOnly = !includeArtist;
        if (!includeArtist) {
            keyword = song.getTitle();
            includeArtist = true;
        }
        ApiClient.search(getApplicationContext(), keyword, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The callback reads getCurrentSong() when the response arrives, so it updates
                // whatever entry playingIndex points to then, not necessarily the song that was
                // searched.
                ArrayList<Song> songs = SongParser.parseSongs(response, 1);
                if (songs.size() > 0) {
                    getCurrentSong().setUrl(songs.get(0).getUrl());
                    getCurrentSong().setSourceId(songs.get(0).getSourceId());
                    getCurrentSong().setSourceInfo(songs.get(0).getSourceInfo());
                } else {
                    // Nothing found: the title alone is tried once, then the song is skipped; an
                    // unresolved song is not played.
                    if (titleOnly) {
                        skipAfterFailure();
                        return;
                    }
                    includeArtist = false;
                    searchAndPlay(getCurrentSong(), 1);
                    return;
                }

                playCurrent(false);

                // Action codes 3, 4 and 7 map to the next, previous and complete broadcasts. Code
                // 1, used by play(), sends none of them.
                switch (action) {
                    case 3:
                        broadcastStatus("com.pririvik.playeryoutube.broadcast.DATA_SONG_NEXT");
                        break;
                    case 4:
                        broadcastStatus("com.pririvik.playeryoutube.broadcast.DATA_SONG_PREV");
                        break;
                    case 7:
                        broadcastStatus("com.pririvik.playeryoutube.broadcast.DATA_SONG_COMPLETE");
                        break;
                }

                // The resolved song goes into history only when HistoryStore says it needs saving.
                if (HistoryStore.getInstance(getApplicationContext()).needsSave(getCurrentSong())) {
                    HistoryStore.getInstance(getApplicationContext()).save(getCurrentSong());
                }
            }

            @Override
            public void onError(int code) {
                // The error message is shown only at the start of a failure run, while
                // failureCount is still 0. Each failure then counts toward the skip limit.
                if (failureCount == 0) {
                    ToastHelper.showError(getApplicationContext(), getString(R.string.a_t9vc0gkbbkvgolsl1msyzdawmxh804ftdrww0yz, song.getTitle()));
                }

                skipAfterFailure();
            }
        });
    }

    /**
     * Reads the playlist at playingIndex, so callers depend on that index having already been
     * clamped into range.
     */
    public Song getCurrentSong() {
        return PlayerFragment.songs.get(PlayerFragment.playingIndex);
    }

    /**
     * With a limit of 3, the first and second failures move on through next(), and the third shows
     * an error and stops trying. The counter starts again only when a player actually starts in
     * applyFocusState.
     */
    private void skipAfterFailure() {
        failureCount++;
        if (failureCount < AppConfig.maxSkipAttempts) {
            next();
        } else {
            ToastHelper.showError(getApplicationContext(), getString(R.string.xo267lb2ro_6sq94r3lxoqljonhakroge3p4jlthv));
        }
    }
    // endregion
}
