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
import com.syrezo.wedding.bean.Albums;

import java.util.List;

/**
 * 相册列表适配器：封面、相册名、照片数
 */
public class PhotoIndexAdatper extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Albums> albums;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public PhotoIndexAdatper(Context context, List<Albums> albums) {
		this.context = context;
		this.albums = albums;
		inflater = LayoutInflater.from(context);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return albums.size();
	}

	public Object getItem(int position) {
		return albums.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.photo_index_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.photo_index_img);
			holder.name = (TextView) convertView.findViewById(R.id.photo_index_name);
			holder.count = (TextView) convertView.findViewById(R.id.photo_index_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Albums album = albums.get(position);
		holder.name.setText(album.getPhotoName());
		holder.count.setText(context.getString(R.string.photo_count, album.getPhotoCount()));
		imageLoader.displayImage(album.getPhotoUrl(), holder.img, options);
		return convertView;
	}

	static class Holder {
		ImageView img;
		TextView name;
		TextView count;
	}
}
