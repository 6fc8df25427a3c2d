/*
 * Lists the replies attached to one Video. Every call reads video.getReplies() again, so the
 * adapter keeps no list of its own. Rows reuse the mood_children_item layout with avatar, name,
 * time and content. Avatars load through the Universal Image Loader, which shows stub, empty and
 * error drawables.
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
import com.syrezo.wedding.bean.Reply;
import com.syrezo.wedding.bean.Video;

/**
 * 视频评论适配器：评论取自视频本身，新增评论后刷新即可显示
 */
public class VideoDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Video video;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public VideoDetailAdapter(Context context, Video video) {
		this.video = video;
		inflater = LayoutInflater.from(context);
		// Like ImageRowAdatper, this initialises the singleton loader with a default configuration
		// each time an adapter is built.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		// A null reply list counts as zero rows, so the list shows nothing and never indexes into
		// it.
		return video.getReplies() == null ? 0 : video.getReplies().size();
	}

	public Object getItem(int position) {
		return video.getReplies().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled: the four child views are looked up once and kept in a Holder tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.mood_children_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.comment_photo);
			holder.name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Reply reply = video.getReplies().get(position);
		holder.name.setText(reply.getUserName());
		holder.time.setText(reply.getPublishTime());
		holder.content.setText(reply.getContent());
		// The avatar URL comes from getTitleurl. An empty URL shows ic_empty, and a failed load
		// shows ic_error.
		imageLoader.displayImage(reply.getTitleurl(), holder.photo, options);
		return convertView;
	}

	static class Holder {
		ImageView photo;
		TextView name;
		TextView time;
		TextView content;
	}
}
