/*
 * VideoView subclass that measures to whatever size its parent allows and ignores the video's
 * aspect ratio, so in full screen it fills the whole display.
 */
package com.selravik.liketv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 播放 RTSP 的 VideoView, 填滿所給的空間 (全螢幕時即填滿整個畫面)
 *
 */
public class FullVideoView extends VideoView {

	public FullVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * getDefaultSize(0, spec) returns the spec size for EXACTLY and AT_MOST, so a 960x540 slot
	 * yields 960x540 even for 4:3 video; UNSPECIFIED yields 0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 不依影片比例, 直接使用父容器給的大小
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
