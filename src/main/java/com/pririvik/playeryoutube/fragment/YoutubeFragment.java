/*
 * Hosts a YouTube player in a child fragment and drives it from broadcasts. onCreateView adds a
 * YouTubePlayerSupportFragment and starts its initialization with this fragment as listener.
 * onViewCreated registers two receivers whose values go to handleBroadcast (play, pause, next,
 * stop) and handleViewBroadcast (player style). loadVideo plays the video id of
 * SongFragment.currentSong, or sets playPending when the player is not ready so
 * onInitializationSuccess plays it later. The inner listeners keep the static playerState current,
 * save a stopped song and pass player events back out through the notify methods.
 */
package com.pririvik.playeryoutube.fragment;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.activity.YoutubePActivity;
import com.pririvik.playeryoutube.config.ApiConfig;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.helper.PlayOrder;
import com.pririvik.playeryoutube.helper.PrefsHelper;
import com.pririvik.playeryoutube.helper.ToastHelper;
import com.pririvik.playeryoutube.receiver.DragReceiver;
import com.pririvik.playeryoutube.receiver.YoutubeStatusReceiver;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;
import com.pririvik.playeryoutube.task.LoadStateCallback;
import com.pririvik.playeryoutube.task.ScanTask;
import com.pririvik.playeryoutube.util.Logger;

public class YoutubeFragment extends BaseFragment implements
								View.OnClickListener, SeekBar.OnSeekBarChangeListener, 
								YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener {
	/**
	 * Static, so it is shared by every instance; loadVideo and PlaybackListener write it with
	 * PlayOrder constants.
	 */
	public static int playerState = PlayOrder.STOPPED;	
	private YouTubePlayer player;

	private YouTubePlayerSupportFragment playerFragment;
	private LinearLayout container;	
	private View rootView;
	private boolean pendingFlag = false;

	public static int mode = 0;
	private StateChangeListener stateListener;
	private PlaybackListener playbackListener;
	private YoutubeStatusReceiver statusReceiver;
	private DragReceiver dragReceiver;
	private ScanTask saveSongTask;
	/**
	 * Set when a play request arrives before initialization has supplied a player;
	 * onInitializationSuccess checks it, and loadVideo clears it once a video is loaded.
	 */
	private boolean  playPending = false;
	/**
	 * Passed to the ScanTask started in PlaybackListener.onStopped. onLoad sets the current song's
	 * status to 0, stamps its played time as epoch milliseconds in a string, and saves it to
	 * SongDatabase.
	 */
	private LoadStateCallback saveSongCallback = new LoadStateCallback() {
		public void onStart() {
		}
		
		public void onLoad() {
			SongFragment.currentSong.setStatus(0);
			SongFragment.currentSong.setPlayedTime(String.valueOf(System.currentTimeMillis()));
			SongDatabase.getInstance(context).saveSong(SongFragment.currentSong);		
		}
		
		public void onPostLoad() {
		}
	};
	
	/**
	* To initialize views
	*/
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);	
		this.inflater = inflater;
		// Inflated without attaching, because the framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.k0qyg3s285c31jyn_l0ppkxxi4qct_5kd214yrh7k, container, false);
		this.container = (LinearLayout) rootView
				.findViewById(R.id.youtubeLayout);
		playerFragment = new YouTubePlayerSupportFragment();
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		// The player fragment replaces whatever is in youtubeLayout; the commit is what makes it a
		// child of this fragment.
		fragmentTransaction.replace(R.id.youtubeLayout, playerFragment);
		fragmentTransaction.commit();
		// Initialization completes later, in onInitializationSuccess or onInitializationFailure,
		// so player stays null until then.
		playerFragment.initialize(ApiConfig.YOUTUBE_API_KEY, this);
	

		// Created here, but attached to the player only in onInitializationSuccess.
		stateListener = new StateChangeListener();
		playbackListener = new PlaybackListener();
		return rootView;
	}
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Receivers are registered once the view exists, using the base class's context field.
		this.setupReceivers();
	}
	/**
	* To register broadcast receivers
	*/
	private void setupReceivers() {		
		statusReceiver = new YoutubeStatusReceiver(new ReceiverCallback() {
			public void onAction(String value) {
				// Null values are dropped here, since handleBroadcast calls equals on the value.
				if(value != null) {
					handleBroadcast(value);
				}
			}
		});
		
		dragReceiver = new DragReceiver(new ReceiverCallback() {
			public void onAction(String value) {
				handleViewBroadcast(value);
			}
		});
		// With a null context neither receiver is registered, and later broadcasts never reach
		// this fragment.
		if(context != null) {		
			try {
				context.registerReceiver(statusReceiver, new IntentFilter("com.itub.musicyoutube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING"));
				context.registerReceiver(dragReceiver, new IntentFilter("com.itub.musicyoutube.broadcast.ACTION_VIEW_DRAG"));
			} catch(Exception ex) {
				// If registering throws, both receivers are unregistered and registered again; if
				// that retry throws too, only a short toast reports it.
				try {
					context.unregisterReceiver(statusReceiver);
					context.unregisterReceiver(dragReceiver);
					
					context.registerReceiver(statusReceiver, new IntentFilter("com.itub.musicyoutube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING"));
					context.registerReceiver(dragReceiver, new IntentFilter("com.itub.musicyoutube.broadcast.ACTION_VIEW_DRAG"));
				} catch(Exception e) {
					ToastHelper.showShort(context, "UnregisterReceiver fail");
				}
			}
		}
		
	}
	public void onPause() {
		super.onPause();
		YoutubePActivity.isYoutubeVisible = false;
	}
	public void onResume() {
		// Visibility is set before the super call here and cleared after it in onPause.
		YoutubePActivity.isYoutubeVisible = true;
		super.onResume();
	}
	/**
	* To unregister broadcast receivers
	*/
	public void onDestroy() {
		if( context != null && statusReceiver != null)
			context.unregisterReceiver(statusReceiver);
		
		if( context != null && statusReceiver != null)
			context.unregisterReceiver(dragReceiver);
	
		YoutubePActivity.isYoutubeVisible = false;
		super.onDestroy();
	}
	
	/**
	* To handle player broadcasts
	*/
	private void handleBroadcast(String actionValue) {
		// PLAY only loads when the current song's type is 0; songs of any other type are ignored
		// here.
		if (actionValue.equals("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY")) {
			if(SongFragment.currentSong.getType() == 0) 
			{
				loadVideo();
			}
		} else if (actionValue.equals("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_RESUME") && player != null) {
			player.play();
		} else if (actionValue.equals("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PAUSE") && player != null) {
			player.pause();
		} else if (actionValue.equals("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_COMPLETE")) {
			loadVideo();			
		} else if (actionValue.equals("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_NEXT")) {
			loadVideo();
		} else if (actionValue.equals("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PREV")) {
			loadVideo();
		} else if (actionValue.equals("com.pririvik.playeryoutube.broadcast.DATA_YOUTUBE_STOP")) {
			// Stop only pauses, and only while the player is actually playing.
			if(player != null && player.isPlaying()) player.pause();
		}else if (actionValue.equals("com.pririvik.playeryoutube.broadcast.DATA_UPDATE_QUEUE")) {
		} 
	}
	
	private void handleViewBroadcast(String actionValue) {
		// Maximize restores the default player controls; minimize switches to the chromeless
		// style, which shows no controls.
		if (actionValue.equals("com.itub.musicyoutube.broadcast.DATA_VIEW_MAXIMIZE") && player != null) {
			player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
		} else if (actionValue.equals("com.itub.musicyoutube.broadcast.DATA_VIEW_MINIMIZE") && player != null) {		
			player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
		} 
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onClick(View v) {
	}

	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
	}

	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		// The player is stored and wired to this fragment's listeners before any pending request
		// is replayed, so that video's events are heard.
		this.player = player;
		player.setOnFullscreenListener(this);
		player.setPlayerStateChangeListener(stateListener);
		player.setPlaybackEventListener(playbackListener);
		if(playPending)
		{
			loadVideo();	
		}
		Logger.log("youtube init");
	}

	/**
	 * Loads SongFragment.currentSong's video id into the player and marks playerState as PLAYING
	 * right away, before the player reports it. With no player yet it only sets playPending; any
	 * exception thrown while loading shows a long toast instead.
	 */
	private void loadVideo() {
		try {
			if(player != null) {
				playPending = false;
				player.loadVideo(SongFragment.currentSong.getVideoId());	
				playerState = PlayOrder.PLAYING;
			}
			else {
				playPending = true;
				Logger.log("Error play youtube  Player is null");
			}
		} catch(Exception e) {			
			ToastHelper.showLong(context, R.string.e9jao9dnkncfwf5v7kjtmednyujj2ft60dsyadzqs);
		}
	}

	/**
	* The Playback event listener. Receive pause/resume events from the player
	*/
	private final class PlaybackListener implements YouTubePlayer.PlaybackEventListener{
		public void onBuffering(boolean isBuffering) {
		}
		/**
		 * A pause saves the paused state to preferences and sends the PLAY value, while onPlaying
		 * sends the PAUSE value.
		 */
		public void onPaused() {
			playerState = PlayOrder.PAUSED;
			PrefsHelper.getInstance(context).save(AppConfig.PAUSED_STATE);
			notifyPlaybackState("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY");
		}
		public void onPlaying() {
			playerState = PlayOrder.PLAYING;
			// Playback also marks the player visible, whatever the lifecycle flag held before.
			YoutubePActivity.isYoutubeVisible = true;
			notifyPlaybackState("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PAUSE");			
		}
		public void onSeekTo(int seekTime) {
		}
		public void onStopped() {
			playerState = PlayOrder.STOPPED;
			
			 // The song is saved only when a current song exists and has a non-empty title. The
			 // save runs through ScanTask with saveSongCallback.
			 if(SongFragment.currentSong != null && SongFragment.currentSong.getTitle().length() > 0) {
				saveSongTask = new ScanTask(saveSongCallback);
				saveSongTask.execute();
			 }
			
			// The STOP notice is sent whether or not a song was saved.
			notifyPlaybackState("com.pririvik.playeryoutube.broadcast.DATA_YOUTUBE_STOP");
		}
	}

	/**
	* The State Change event listener. Receive player events such as player
	* ready
	*/
	private final class StateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
		/**
		 * Holds a text form of the last player event, starting as UNINITIALIZED.
		 */
		String state = "UNINITIALIZED";

		public void onAdStarted() {
			state = "AD_STARTED";
			 // The start of an ad resets SongFragment.adCount to 0.
			 SongFragment.adCount = 0;
		}

		public void onError(YouTubePlayer.ErrorReason reason) {
			// UNAUTHORIZED_OVERLAY errors are dropped without a message; every other error shows a
			// toast and is broadcast as ERROR.
			if(reason.equals(YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY)){
				return;
			}
			ToastHelper.showShort(context, R.string.i8_ka14th5w1uvssq21godja3mhdff3ejqvm5xvij);
			notifyPlayerEvent("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_ERROR");
		}

		public void onLoaded(String videoId) {
			// For example, a video id of abc123 gives the state LOADED abc123.
			state = String.format("LOADED %s", videoId);
		}

		public void onLoading() {
			state = "LOADING";
		}


		public void onVideoEnded() {
			state = "VIDEO_ENDED";
			// The end of a video is passed on as COMPLETE.
			notifyPlayerEvent("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_COMPLETE");
		}

		public void onVideoStarted() {
			state = "VIDEO_STARTED";
		}
	}

	private void notifyFullscreen() {
		notifyScreenMode("com.pririvik.playeryoutube.broadcast.DATA_FULL_SCREEN");
	}
	private void notifyMinimize() {
		notifyScreenMode("com.pririvik.playeryoutube.broadcast.DATA_MINIMIZE_SCREEN");		
	}
	
	/**
	 * The player's own fullscreen toggle sends the same full-screen and minimize notices as a
	 * rotation does in onConfigurationChanged.
	 */
	public void onFullscreen(boolean isFullscreen) {
		if(isFullscreen) {			
			notifyFullscreen();
		} else {
			notifyMinimize();
		}
	}  
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any orientation other than landscape and portrait sends nothing.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			notifyFullscreen();
		}
		
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			notifyMinimize();	
		}
	}

}
