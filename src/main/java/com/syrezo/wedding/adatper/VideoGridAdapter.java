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
import com.syrezo.wedding.bean.Video;

import java.util.List;

/**
 * 视频网格适配器：视频图片与标题
 */
public class VideoGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Video> videos;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public VideoGridAdapter(Context context, List<Video> videos) {
		this.videos = videos;
		inflater = LayoutInflater.from(context);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return videos.size();
	}

	public Object getItem(int position) {
		return videos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.media_grid_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.grid_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.grid_item_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(videos.get(position).getTitle());
		imageLoader.displayImage(videos.get(position).getPicUrl(), holder.img, options);
		return convertView;
	}

	static class Holder {
		ImageView img;
		TextView title;
	}
}
