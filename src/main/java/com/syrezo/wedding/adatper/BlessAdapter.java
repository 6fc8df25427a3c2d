/*
 * Adapts a list of Blessing objects to list rows with the same layout for every row: sender photo,
 * name, content and time. The name line adds the side (女方 or 男方, from the target field) and the
 * relationship text from StringUtil.number2relation. Photos are fetched by the shared Universal
 * Image Loader with stub, empty and error placeholders.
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
import com.syrezo.wedding.bean.Blessing;
import com.syrezo.wedding.utils.StringUtil;

import java.util.List;

public class BlessAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Blessing> blesses;
	/**
	 * Kept as a field but reassigned on every getView call, so it only holds the holder of the row
	 * being bound.
	 */
	private Holder holder;
	private Context context;
	public static final int ME = 1;
	public static final int OTHER = 2;
	/**
	 * getInstance returns one loader for the whole process, so the init in the constructor
	 * configures it for every user.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public BlessAdapter(Context context, List<Blessing> blesses) {
		this.blesses = blesses;
		inflater = LayoutInflater.from(context);
		this.context = context;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// RGB_565 decodes photos at two bytes per pixel instead of four, at the cost of
		// transparency; images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return blesses.size();
	}

	public Object getItem(int position) {
		return blesses.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String sex = null;
		// Only the string "0" maps to the bride's side; any other value, including null, shows 男方.
		if("0".equals(blesses.get(position).getTarget())){
			sex = "女方";
		}else{
			sex = "男方";
		}
		if (convertView == null) {
			holder = new Holder();
				convertView = inflater.inflate(R.layout.bless_woman, null);
				holder.photo = (ImageView) convertView.findViewById(R.id.woman_photo);
				holder.name = (TextView) convertView.findViewById(R.id.woman_name);
				holder.content = (TextView) convertView.findViewById(R.id.woman_content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
				holder = (Holder) convertView.getTag();
		}

		holder.content.setText(blesses.get(position).getContent());
		// E.g. user name A, target "0" and a relationship code give "A(女方" followed by that code's
		// text and ")".
		holder.name.setText(blesses.get(position).getUserName()+"("+sex+StringUtil.number2relation(context,blesses.get(position).getRelationship())+")");
		holder.time.setText(blesses.get(position).getBlessingTime());
		// Loads asynchronously; the stub shows until the photo arrives, and the error image if
		// loading fails.
		imageLoader.displayImage(blesses.get(position).getHeadPortrait(), holder.photo, options);
		return convertView;
	}

	private static class Holder {
		ImageView photo;
		TextView name;
		TextView content;
		TextView time;
	}
}
