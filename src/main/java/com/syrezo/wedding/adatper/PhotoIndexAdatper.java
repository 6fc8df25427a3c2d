/*
 * Shows each album's cover, name and photo count in image_row_item rows through the shared
 * image-row adapter.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;

import com.actionbarsherlock.R;
import com.syrezo.wedding.bean.Albums;

import java.util.List;

/**
 * 相册列表适配器：封面、相册名、照片数
 */
public class PhotoIndexAdatper extends ImageRowAdatper<Albums> {

	public PhotoIndexAdatper(Context context, List<Albums> albums) {
		super(context, albums, R.layout.image_row_item);
	}

	protected String name(Albums album) {
		return album.getPhotoName();
	}

	protected String picUrl(Albums album) {
		return album.getPhotoUrl();
	}

	protected String count(Albums album) {
		// The photo count text is passed unchanged as the format argument of the photo_count
		// resource.
		return context.getString(R.string.photo_count, album.getPhotoCount());
	}
}
