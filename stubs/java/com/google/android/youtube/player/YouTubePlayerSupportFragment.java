/*
 * Stand-in for the YouTube Android Player API (not available here): a support fragment whose player
 * loads videos by id and plays each for VIDEO_MILLIS (there is no stream to measure one by),
 * reporting each step to the listeners on the main looper. Its view shows the loaded video's id
 * where the real player draws its controls.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
	/**
	 * Every video lasts this fixed 180000 ms whatever its id, while the public player reports the
	 * real video's length.
	 */
	static final int VIDEO_MILLIS = 180000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Player player = new Player();
	private TextView label;

	@Override
	public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		handler.post(() -> {
			// Only a null key fails here. The public API checks the key with the YouTube service,
			// so a wrong non-null key succeeds in this stub.
			if (developerKey == null) {
				listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
			} else {
				listener.onInitializationSuccess(this, player, false);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		label = new TextView(inflater.getContext());
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(Color.BLACK);
		player.showState();
		return label;
	}

	@Override
	public void onDestroyView() {
		label = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		player.events.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private final class Player implements YouTubePlayer {
		final Handler events = new Handler(Looper.getMainLooper());
		private OnFullscreenListener fullscreenListener;
		private PlaybackEventListener playbackListener;
		private PlayerStateChangeListener stateListener;
		private PlayerStyle style = PlayerStyle.DEFAULT;
		private String videoId;
		private boolean playing;
		private boolean fullscreen;
		private int position;
		private long startedAt;

		private final Runnable end = () -> {
			playing = false;
			position = VIDEO_MILLIS;
			if (playbackListener != null) {
				playbackListener.onStopped();
			}
			if (stateListener != null) {
				stateListener.onVideoEnded();
			}
		};

		@Override
		public void loadVideo(final String id) {
			events.removeCallbacksAndMessages(null);
			videoId = null;
			playing = false;
			position = 0;
			showState();
			events.post(() -> {
				if (stateListener != null) {
					stateListener.onLoading();
				}
				// Only a null or empty id gives NOT_PLAYABLE. In this stub any other id loads and
				// plays, unlike the public player, which fetches the video and can fail on it.
				if (id == null || id.isEmpty()) {
					if (stateListener != null) {
						stateListener.onError(ErrorReason.NOT_PLAYABLE);
					}
					return;
				}
				videoId = id;
				showState();
				if (stateListener != null) {
					stateListener.onLoaded(id);
					stateListener.onVideoStarted();
				}
				play();
			});
		}

		@Override
		public void play() {
			if (videoId == null || playing) {
				return;
			}
			if (position >= VIDEO_MILLIS) {
				position = 0;
			}
			playing = true;
			startedAt = SystemClock.uptimeMillis();
			events.postDelayed(end, VIDEO_MILLIS - position);
			events.post(() -> {
				if (playbackListener != null) {
					playbackListener.onPlaying();
				}
			});
		}

		@Override
		public void pause() {
			if (!playing) {
				return;
			}
			position = currentPosition();
			playing = false;
			events.removeCallbacks(end);
			events.post(() -> {
				if (playbackListener != null) {
					playbackListener.onPaused();
				}
			});
		}

		@Override
		public boolean isPlaying() {
			return playing;
		}

		@Override
		public void seekToMillis(int millis) {
			if (videoId == null) {
				return;
			}
			final int to = Math.max(0, Math.min(VIDEO_MILLIS, millis));
			position = to;
			if (playing) {
				startedAt = SystemClock.uptimeMillis();
				events.removeCallbacks(end);
				events.postDelayed(end, VIDEO_MILLIS - to);
			}
			events.post(() -> {
				if (playbackListener != null) {
					playbackListener.onSeekTo(to);
				}
			});
		}

		@Override
		public int getDurationMillis() {
			return videoId == null ? 0 : VIDEO_MILLIS;
		}

		@Override
		public void setFullscreen(boolean fullscreen) {
			if (this.fullscreen != fullscreen) {
				this.fullscreen = fullscreen;
				if (fullscreenListener != null) {
					fullscreenListener.onFullscreen(fullscreen);
				}
			}
		}

		/** The stand-in draws no system UI and follows no orientation, so the flags change nothing. */
		@Override
		public void addFullscreenControlFlag(int flags) {
		}

		@Override
		public void setPlayerStyle(PlayerStyle style) {
			this.style = style;
			showState();
		}

		@Override
		public void setOnFullscreenListener(OnFullscreenListener listener) {
			fullscreenListener = listener;
		}

		@Override
		public void setPlaybackEventListener(PlaybackEventListener listener) {
			playbackListener = listener;
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			stateListener = listener;
		}

		private int currentPosition() {
			return (int) Math.min(VIDEO_MILLIS, position + SystemClock.uptimeMillis() - startedAt);
		}

		void showState() {
			if (label != null) {
				label.setText(videoId == null || style == PlayerStyle.CHROMELESS ? "" : videoId);
			}
		}
	}
}
