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
import com.syrezo.wedding.bean.Mood;

import java.util.List;

/**
 * 心情列表适配器
 */
public class MoodAdatper extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Mood> moods;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public MoodAdatper(Context context, List<Mood> moods) {
		this.moods = moods;
		inflater = LayoutInflater.from(context);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return moods.size();
	}

	public Object getItem(int position) {
		return moods.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.mood_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.mood_user_photo);
			holder.name = (TextView) convertView.findViewById(R.id.mood_user_name);
			holder.time = (TextView) convertView.findViewById(R.id.mood_released_time);
			holder.content = (TextView) convertView.findViewById(R.id.mood_content);
			holder.count = (TextView) convertView.findViewById(R.id.mood_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Mood mood = moods.get(position);
		holder.name.setText(mood.getAuthor());
		holder.time.setText(mood.getCreateTime());
		holder.content.setText(mood.getTitle());
		holder.count.setText(mood.getReplyCount());
		imageLoader.displayImage(mood.getTitleurl(), holder.photo, options);
		return convertView;
	}

	private static class Holder {
		ImageView photo;
		TextView name;
		TextView time;
		TextView content;
		TextView count;
	}
}
