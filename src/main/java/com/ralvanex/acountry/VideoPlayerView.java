/*
 * Wraps a VideoViewExtended in a transparent layout that streams a video from a URL and starts
 * playback as soon as the player is prepared. It reports the outcome through
 * IVideoCallbacks.onVideoEnded, whose second argument is true on the error paths and false on
 * normal completion. The video size captured in onPrepared drives onLayout, which letterboxes the
 * video inside the view's bounds and fills the bounds before that size is known. Volume is held as
 * a percentage and applied to the player only in onPrepared.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

public class VideoPlayerView extends RelativeLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener { 
		
	final int TIME_ELLAPSED = 1;
	final int VIDEO_DOWNLOAD_INTERVAL = 30 * 1000; //30 seconds
		
	protected VideoViewExtended vidView;
	protected IVideoCallbacks mCallbacks;
	
	protected int mVideoWidth = 0;
	protected int mVideoHeight = 0;
	protected int mVolume = 100;
	
	protected Handler mHandler;
	protected CountDownTimer m_loading_timer;
	
	public VideoPlayerView (Context context, String videoUrl, IVideoCallbacks cb) { 
	    super(context); 
	    mCallbacks = cb; 
	    
	    Uri vidUri = Uri.parse(videoUrl);	
	    Logger.info("[VideoPlayerView] show video from "+videoUrl);
	    
	    this.setBackgroundColor( 0xFAE104 );
	    this.getBackground().setAlpha( 0 );
	    
	    vidView = new VideoViewExtended(context); 
	    vidView.setVideoURI(vidUri);
	    vidView.setZOrderOnTop(true);
	    vidView.setZOrderMediaOverlay(true);
	    vidView.setBackgroundColor( 0xFF000000 );
	    vidView.getBackground().setAlpha( 0 );
	    vidView.setOnPreparedListener(this);
	    vidView.setOnCompletionListener(this);
	    vidView.setOnErrorListener(this);
	    
	    LayoutParams videoViewParams =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    vidView.setLayoutParams(videoViewParams);
	    
		addView(vidView); 
		
		// Both the TIME_ELLAPSED message and the 30-second countdown below end in
		// onDownloadingError. The countdown ticks every millisecond, but onTick does nothing, so
		// only onFinish has an effect.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == TIME_ELLAPSED) {
					onDownloadingError();
				}
			}
		};
		
		m_loading_timer = new CountDownTimer(VIDEO_DOWNLOAD_INTERVAL, 1) {
			@Override
			public void onTick(long millisUntilFinished) {}

			@Override
			public void onFinish() {
				onDownloadingError(); 
			} 
		};
		
		addWidgets();
	}
	
	/**
	 * Stops playback before notifying, so the callback gets the error end event with the player
	 * already halted. Always returns true.
	 */
	public boolean onDownloadingError() {
		Logger.info("[VideoPlayerView] error happened during downloading video");
		vidView.stopPlayback();
		if (mCallbacks != null)
			mCallbacks.onVideoEnded(true, true);
		return true;
	}
		
	public int getVolume()
	{
		return mVolume;
	}
	
	public void setVolume(int volume)
	{
		mVolume = volume;
	}
	
	public void hideSpiner()
	{
	}
	
	public void showSpiner()
	{
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.info("[VideoPlayerView] video prepared");
		mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
       
        // mVolume is a percentage: 100 gives 1.0 and 50 gives 0.5, applied to both channels.
        float volume = (float) mVolume * .01f;
		mp.setVolume(volume, volume);
		vidView.start();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.info("[VideoPlayerView] error happened during video playing: "+what);
		if (mCallbacks != null)
			mCallbacks.onVideoEnded(true, true);
		// Returning true tells MediaPlayer the error was handled, so onCompletion is not also
		// called and the callback fires only once.
		return true;
	}
	
	@Override
	public void onCompletion(MediaPlayer player) {
		Logger.info("[VideoPlayerView] video completed");
		if (mCallbacks != null)
			mCallbacks.onVideoEnded(true, false);
	}
	
	public void addWidgets()
	{
	}	
	
	public void pauseVideo() {
		vidView.pause();
	}
	
	public void continuePlay() {
		vidView.start();
	}	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		 Logger.info("[VideoPlayerView] size "+right+" "+bottom);
		 if (mVideoWidth > 0 && mVideoHeight > 0) {
		        int width = right - left;
		        int height = bottom - top;
		        double aspectRatio = (double) width/height;
		        double videoAspectRatio = (double) mVideoWidth/mVideoHeight;
		        
		        int nl = 0;
		        int nt = 0;
		        int nr = width;
		        int nb = height;
		
		        // Example: bounds of 1920x1080 (ratio 1.78) with a 640x480 video (ratio 1.33) take
		        // this branch. The width becomes 1080*1.33 = 1440 and the left offset
		        // (1920-1440)/2 = 240.
		        if(aspectRatio > videoAspectRatio){
		            //limited by narrow height; restrict width and center horizontally
		            int nw = (int)(height * videoAspectRatio);
		            nl = (int)((width - nw) * .5);
		            nr = nl + nw;
		        } else{
		            //limited by short width; restrict height and center vertically
		            int nh = (int)(width / videoAspectRatio);
		            // Example: bounds of 1080x1920 (ratio 0.56) with the same video give a height
		            // of 1080/1.33 = 810 and a top offset of (1920-810)/2 = 555.
		            nt = (int)((height - nh) * .5);
		            nb = nt + nh;
		        }
		
	            vidView.layout(nl, nt, nr, nb); 		        
		    }
		 else
		 {
			 // Until onPrepared records a size, the video fills the whole view.
			 vidView.layout(0, 0, right - left, bottom - top);
		 }
	}
}
