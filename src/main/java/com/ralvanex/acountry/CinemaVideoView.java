/*
 * Plays a streamed video full-screen over a black background with a close button and a
 * remaining-time label, built on VideoPlayerView's vidView, callbacks and loading timer.
 * addWidgets creates the button, the spinner and the label and shows the spinner; onPrepared
 * starts the countdown and hides the spinner once the first frame renders, or at once on older
 * platforms. The close button and the back key both pause playback and open a confirmation dialog:
 * yes reports onVideoClosed, no or cancel resumes. A playback error sets a flag that onCompletion
 * passes to onVideoEnded, and it shows an error dialog whose cancel also reports onVideoClosed.
 */
package com.ralvanex.acountry;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CinemaVideoView extends VideoPlayerView {

	private ImageButton button;
	private CountDownTimer timer;
	private TextView timerLabel;
	/**
	 * Set by onError and reported by the next onCompletion, which clears it afterwards.
	 */
	private boolean mVideoPlayerError;
	private ProgressDialog mSpinner;
	private AlertDialog confDlg;
	private AlertDialog errorDlg;
	private PlatformUI mPlatformUI;

	public CinemaVideoView(Context ctx, String video_name,
			IVideoCallbacks callbacks, PlatformUI platformUI) {
		super(ctx, video_name, callbacks);
		mPlatformUI = platformUI;
		// The confirmation dialog is built once here and reused by every close request.
		intConfDlg();
		setBackgroundColor(Color.BLACK);
		getBackground().setAlpha(255);

		vidView.getBackground().setAlpha(255);
	}

	public String getResourcePath(String resName) {
		return addUrlPrefix(resName);
	}

	public void addWidgets() {
		button = new ImageButton(getContext());

		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setCanceledOnTouchOutside(false);
		mSpinner.setMessage("Loading...");

		button.setBackgroundResource(GameConfig.close_button());

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(relativeParams);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.info("[CinemaVideoView] onCloseButton");

				// Plays the click sample only if the sound manager could load it; a missing sample
				// is skipped silently.
				SoundManager sndMngr = GameMain.instance().getSoundManager();
				SoundSample sample = sndMngr.loadSample("button_click");
				if (sample != null)
					sndMngr.playSample(sample);

				// Switches to the pressed image while the confirmation dialog is open; both
				// dismissal paths that resume playback restore the normal image.
				button.setBackgroundResource(GameConfig.close_button_pressed());

				showExitConfirmationDlg();
			}
		});

		// Ticks every 10 ms for 100 s. onFinish restarts it, so the countdown label keeps updating
		// for the whole video, until onDetachedFromWindow cancels it when the player is closed.
		timer = new CountDownTimer(100000, 10) {
			public void onTick(long millisUntilFinished) {
				int total_time = vidView.getDuration();
				int curr_time = vidView.getCurrentPosition();
				// Remaining time is duration minus position, shown as minutes and zero-padded
				// seconds; for example 185000 and 60000 ms give 125 s, shown as 2:05.
				int time = (total_time - curr_time);
				// milliseconds to seconds
				time /= 1000;
				int minutes = time / 60;
				int seconds = time % 60;

				if (timerLabel != null)
					timerLabel.setText(Integer.toString(minutes) + ":"
							+ String.format("%02d", seconds));
			}

			public void onFinish() {
				timer.start();
			}
		};

		// start show
		if (mSpinner != null)
			mSpinner.show();

		timerLabel = new TextView(getContext());
		timerLabel.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		timerLabel.setTextSize(36);
		timerLabel.setTextColor(Color.WHITE);

		if (timerLabel != null)
			addView(timerLabel);

		if (button != null)
			addView(button);
	}

	private void intConfDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(GameConfig.video_close_alert_text());
		builder.setCancelable(true);
		builder.setPositiveButton(GameConfig.quit_alert_yes(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// dismiss(), unlike cancel(), does not fire the cancel listener set below,
						// so playback does not restart before onVideoClosed runs.
						dialog.dismiss();
						if (mCallbacks != null)
							mCallbacks.onVideoClosed();
					}
				});
		builder.setNegativeButton(GameConfig.quit_alert_no(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (button != null)
							button.setBackgroundResource(GameConfig
									.close_button());
						dialog.cancel();
						vidView.start();
					}
				});
		confDlg = builder.create();
		// Runs when the dialog is cancelled by the back key or by cancel(), resuming playback and
		// restoring the button image.
		confDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				vidView.start();
				if (button != null)
					button.setBackgroundResource(GameConfig.close_button());
			}
		});
		mPlatformUI.registerSystemDialog(confDlg);
	}

	private void showExitConfirmationDlg() {
		// Pauses only when the dialog is not already up, so a second request while it is showing
		// does not pause again.
		if (confDlg != null && !confDlg.isShowing())
			vidView.pause();

		confDlg.show();
	}

	public void onPrepared(MediaPlayer mp) {
		Logger.info("[CinemaVideoView] video prepared");
		// The superclass handling runs first, and the countdown starts only once the video is
		// prepared, so onTick never reads a duration before then.
		super.onPrepared(mp);
		timer.start();
		// Below API 17 there is no first-frame rendering event, so the view rewinds to 0, turns
		// the background transparent and hides the spinner right away.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (vidView != null) {
				vidView.seekTo(0);
				vidView.setBackgroundColor(Color.TRANSPARENT);
			}
			if (mSpinner != null && mSpinner.isShowing())
				mSpinner.dismiss();
		} else {
			mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					Logger.info("[CinemaVideoView] video on preparing state "
							+ what);
					// On first rendered frame the black background and spinner are removed and the
					// loading timer stops; returning true marks this event handled, the others
					// return false.
					if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
						Logger.info("[CinemaVideoView] video start rendering");
						if (vidView != null)
							vidView.setBackgroundColor(Color.TRANSPARENT);
						if (mSpinner != null && mSpinner.isShowing())
							mSpinner.dismiss();

						if (m_loading_timer != null)
							m_loading_timer.cancel();

						return true;
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						if (m_loading_timer != null)
							m_loading_timer.start();
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						if (m_loading_timer != null)
							m_loading_timer.cancel();
					}
					return false;

				}
			});
		}

	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.info("[CinemaVideoView] error happened during video playing: "
				+ what);

		mVideoPlayerError = true;

		if (mSpinner != null && mSpinner.isShowing())
			mSpinner.dismiss();

		// The error dialog is built and shown only for the first error; later errors only set the
		// flag and dismiss the spinner.
		if (errorDlg == null) {
			AlertDialog.Builder errDialogBuilder = new AlertDialog.Builder(
					getContext());
			errDialogBuilder.setTitle(android.R.string.VideoView_error_title);
			errDialogBuilder
					.setMessage(android.R.string.VideoView_error_text_unknown);
			errDialogBuilder.setCancelable(true);

			errDialogBuilder
					.setPositiveButton(android.R.string.VideoView_error_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();

								}
							});
			// Tapping the button cancels the dialog, so both the button and the back key reach
			// this listener and report onVideoClosed.
			errDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mCallbacks != null)
						mCallbacks.onVideoClosed();
				}
			});

			errorDlg = errDialogBuilder.create();
			errorDlg.show();
			mPlatformUI.registerSystemDialog(errorDlg);
		}
		return true;
	}

	public void onCompletion(MediaPlayer mp) {
		Logger.info("[CinemaVideoView] video completed");
		if (mCallbacks != null)
			mCallbacks.onVideoEnded(true, mVideoPlayerError);

		mVideoPlayerError = false;
	}

	private String addUrlPrefix(String resName) {
		StringBuilder strBuilder = new StringBuilder();

		if (!resName.toLowerCase().contains("http://") && !resName.toLowerCase().contains("https://"))
			strBuilder.append("http://");

		strBuilder.append(resName);
		return strBuilder.toString();
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the self-restarting countdown; without this it would keep ticking after the view
		// is gone.
		timer.cancel();
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		Logger.info("[CinemaVideoView] size " + r + " " + b);

		int width = r - l;
		int leftPadding = 30;
		int topPadding = 30;

		// When the video is narrower than the view, the button moves in by half the unused width.
		// For example, a view width of 1920 and a video width of 1440 give 30+240 = 270.
		if (mVideoWidth > 0 && mVideoWidth < width) {
			float window_hid = width - vidView.getWidth();
			leftPadding = (int) (30 + window_hid * 0.5);
		}

		if (button != null) {
			// The close button is a square of 1/24 of the view's width, for example 80 px for a
			// width of 1920.
			int size = width / 24;
			button.layout(width - size - leftPadding, topPadding, width - leftPadding, size
					+ topPadding);
		}

		if (timerLabel != null)
			timerLabel.layout(leftPadding, 0, width, b - t);
	}

	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		Logger.info("[CinemaVideoView] onKey pressed");

		int keycode = event.getKeyCode();

		// Acts only on key release; the press is passed on to the superclass, while the release
		// opens the dialog and is consumed.
		if (keycode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			showExitConfirmationDlg();

			return true;
		}

		return super.dispatchKeyEventPreIme(event);
	}

}
