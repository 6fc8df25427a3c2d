/*
 * Shows the photos of one album in a grid. The member and album id come from the launching
 * intent's member and cid extras. A background thread fetches the list, then posts runnable to the
 * main-thread handler, which binds an ImageRowAdatper showing each photo's name and picture. The
 * photos field is written by the worker and read by runnable only after the post.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;

import com.syrezo.wedding.adatper.ImageRowAdatper;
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
	/**
	 * Created during field initialisation on the main thread, so the runnables posted to it run
	 * where views may be touched.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_category);
		new HeadService(this, this, null).setTitle(getString(R.string.menu_photo));
		member = (Member) getIntent().getSerializableExtra("member");
		cid = getIntent().getStringExtra("cid");
		gridView = (GridView) findViewById(R.id.photo_category_gridView);
		new Thread() {
			@Override
			public void run() {
				try {
					// Passes the fixed strings 1 and 100 along with the member id and cid. A null
					// result leaves the grid empty, and an exception is only printed.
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
			gridView.setAdapter(new ImageRowAdatper<Album>(PhotoCategoryActivity.this, photos, R.layout.media_grid_item) {
				protected String name(Album photo) {
					return photo.getPhotoName();
				}

				protected String picUrl(Album photo) {
					return photo.getPhotoUrl();
				}
			});
		}
	};

	@Override
	public void callback() {
		finish();
	}
}
