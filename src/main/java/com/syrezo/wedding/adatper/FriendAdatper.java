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
import com.syrezo.wedding.bean.Friend;

import java.util.List;

/**
 * 好友列表适配器
 */
public class FriendAdatper extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Friend> friends;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public FriendAdatper(Context context, List<Friend> friends) {
		this.friends = friends;
		inflater = LayoutInflater.from(context);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return friends.size();
	}

	public Object getItem(int position) {
		return friends.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.friend_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.friend_photo);
			holder.name = (TextView) convertView.findViewById(R.id.friend_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(friends.get(position).getLoginName());
		imageLoader.displayImage(friends.get(position).getPhotoUrl(), holder.photo, options);
		return convertView;
	}

	private static class Holder {
		ImageView photo;
		TextView name;
	}
}
