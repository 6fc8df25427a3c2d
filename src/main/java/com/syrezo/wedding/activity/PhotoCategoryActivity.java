package com.syrezo.wedding.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syrezo.wedding.bean.Album;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.service.HeadService;

import java.util.List;

/**
 * 相册照片：一个相册内的照片
 */
public class PhotoCategoryActivity extends Activity implements HeadCallBack {
	private Member member;
	private String cid;
	private List<Album> photos;
	private GridView gridView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_category);
		new HeadService(this, this, null).setTitle(getString(R.string.menu_photo));
		member = (Member) getIntent().getSerializableExtra("member");
		cid = getIntent().getStringExtra("cid");
		gridView = (GridView) findViewById(R.id.photo_category_gridView);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		new Thread() {
			@Override
			public void run() {
				try {
					photos = AppDataControl.getInstance().getAlbumList(PhotoCategoryActivity.this, member.getId(), cid, "1", "100");
					if (photos != null)
						handler.post(runnable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			gridView.setAdapter(new BaseAdapter() {
				public int getCount() {
					return photos.size();
				}

				public Object getItem(int position) {
					return photos.get(position);
				}

				public long getItemId(int position) {
					return position;
				}

				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null)
						convertView = LayoutInflater.from(PhotoCategoryActivity.this).inflate(R.layout.media_grid_item, null);
					((TextView) convertView.findViewById(R.id.grid_item_name)).setText(photos.get(position).getPhotoName());
					imageLoader.displayImage(photos.get(position).getPhotoUrl(), (ImageView) convertView.findViewById(R.id.grid_item_img), options);
					return convertView;
				}
			});
		}
	};

	@Override
	public void callback() {
		finish();
	}
}
