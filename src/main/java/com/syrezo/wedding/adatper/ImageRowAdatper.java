/*
 * Base adapter for rows with a picture, a name and an optional count. Subclasses choose the layout
 * and supply name, picUrl and, if wanted, count for each item. getView reads these and hands the
 * URL to the shared Universal Image Loader. A layout without row_count skips the count, so one
 * class serves both grids and lists.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 图片行适配器：图片、名称，行中有 row_count 时再加计数；相册、照片、视频、推广与好友的行共用
 */
public abstract class ImageRowAdatper<T> extends BaseAdapter {
	protected Context context;
	private LayoutInflater inflater;
	private List<T> items;
	private int layout;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ImageRowAdatper(Context context, List<T> items, int layout) {
		this.context = context;
		this.items = items;
		this.layout = layout;
		inflater = LayoutInflater.from(context);
		// Initialises the shared singleton loader with its default configuration each time an
		// adapter is created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Shows ic_stub while loading, ic_empty for an empty URL and ic_error on failure. Images
		// are cached in memory and on disk and decoded as RGB_565, which has no alpha.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(layout, null);
			holder.img = (ImageView) convertView.findViewById(R.id.row_img);
			holder.name = (TextView) convertView.findViewById(R.id.row_name);
			holder.count = (TextView) convertView.findViewById(R.id.row_count);
			// Caching the three views in the tag means a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		T item = items.get(position);
		holder.name.setText(name(item));
		// Only layouts that contain a row_count view get a count; the default count() returns
		// null.
		if (holder.count != null)
			holder.count.setText(count(item));
		imageLoader.displayImage(picUrl(item), holder.img, options);
		return convertView;
	}

	protected abstract String name(T item);

	protected abstract String picUrl(T item);

	protected String count(T item) {
		return null;
	}

	static class Holder {
		ImageView img;
		TextView name;
		TextView count;
	}
}
