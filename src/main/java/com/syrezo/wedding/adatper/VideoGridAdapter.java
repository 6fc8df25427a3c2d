/*
 * Shows each video's picture and title in media_grid_item cells through the shared image-row
 * adapter, with no count line.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;

import com.actionbarsherlock.R;
import com.syrezo.wedding.bean.Video;

import java.util.List;

/**
 * 视频网格适配器：视频图片与标题
 */
public class VideoGridAdapter extends ImageRowAdatper<Video> {

	public VideoGridAdapter(Context context, List<Video> videos) {
		super(context, videos, R.layout.media_grid_item);
	}

	protected String name(Video video) {
		return video.getTitle();
	}

	protected String picUrl(Video video) {
		return video.getPicUrl();
	}
}
