/*
 * Subclasses VideoView so that it consumes every touch event without acting on it and reports that
 * seeking forward is not allowed.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.VideoView;

public class VideoViewExtended extends VideoView {

	public VideoViewExtended(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}
}
