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
import com.syrezo.wedding.bean.Market;

import java.util.List;

/**
 * 婚礼推广列表适配器：图片、标题、浏览次数
 */
public class PromoteAdatper extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Market> markets;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public PromoteAdatper(Context context, List<Market> markets) {
		this.context = context;
		this.markets = markets;
		inflater = LayoutInflater.from(context);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return markets.size();
	}

	public Object getItem(int position) {
		return markets.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.promote_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.promote_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.promote_item_title);
			holder.count = (TextView) convertView.findViewById(R.id.promote_item_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Market market = markets.get(position);
		holder.title.setText(market.getTitle());
		holder.count.setText(context.getString(R.string.promote_visit_count, market.getVisitCount()));
		imageLoader.displayImage(market.getPicUrl(), holder.img, options);
		return convertView;
	}

	static class Holder {
		ImageView img;
		TextView title;
		TextView count;
	}
}
