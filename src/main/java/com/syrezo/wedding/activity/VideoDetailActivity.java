/*
 * Shows one video's title, text, cover image and replies, fetched by the "cid" extra on a
 * background thread, and lets the user post a reply. Worker threads report to the main-thread
 * handler with message codes: 0 loaded, 1 load failed, 2 reply accepted, 3 reply rejected.
 * Pull-to-refresh repeats the same fetch, while load-more only resets the list's indicators. When
 * the reply box gains focus while the user is logged out, LoginActivity opens. The video field is
 * written by the fetch thread and read by the handler, the click handler and getVideo.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syrezo.wedding.adatper.VideoDetailAdapter;
import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.bean.Reply;
import com.syrezo.wedding.bean.Video;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.management.LoginSkipManager;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.utils.TimeUtil;
import com.syrezo.wedding.utils.ToastUtil;
import com.syrezo.wedding.xlist.XListView;

import java.util.ArrayList;

/**
 * 视频详情
 * 
 */
public class VideoDetailActivity extends Activity implements HeadCallBack, View.OnClickListener, XListView.IXListViewListener {
	/** title内容 */
	private TextView title;
	/** content内容 */
	private TextView content;
	/** 视频图片详情 */
	private ImageView detailImg;
	/** 视频播放开始图片 */
	private ImageView detailImgPlay;
	/** 留言图片 */
	private ImageView comment;
	/** 回复listview */
	private XListView xListView;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/** 视频评论内容 */
	private TextView writeContent;

	private Member member;
	private VideoDetailAdapter adapter;

	private Video video;

	private String cid;
	private WeddingSharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays hidden when the screen opens, and the window pans rather than resizes
		// when it appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		/** 设置为本地的布局文件 */
		setContentView(R.layout.video_detail);
		// This activity is passed as the HeadCallBack; its callback() finishes the activity.
		HeadService headService = new HeadService(this, this, null);
		headService.setTitle("视频详情");
		sharedPreferences = new WeddingSharedPreferences(this);
		/** 初始化View */
		this.init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		member = (Member) getIntent().getSerializableExtra("member");
		cid = getIntent().getStringExtra("cid");
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		detailImg = (ImageView) findViewById(R.id.video_detail_img);
		detailImgPlay = (ImageView) findViewById(R.id.video_detail_img_play);
		detailImg.setOnClickListener(this);
		title = (TextView) findViewById(R.id.video_detail_title);
		content = (TextView) findViewById(R.id.video_detail_content);
		comment = (ImageView) findViewById(R.id.video_detail_comment);
		findViewById(R.id.video_detail_send).setOnClickListener(this);
		findViewById(R.id.video_detail_play).setOnClickListener(this);

		xListView = (XListView) findViewById(R.id.video_detail_listView);
		xListView.setXListViewListener(this);
		// Load-more is enabled, but onLoadMore fetches nothing; it only stops the indicators.
		xListView.setPullLoadEnable(true);

		writeContent = (TextView) findViewById(R.id.video_detail_write_content);
		writeContent.clearFocus();
		// Only a gain of focus while logged out launches LoginActivity, with request code 1 and
		// this class's LoginSkipManager as an extra.
		writeContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!sharedPreferences.getIsLogin()) {  //not logged in
						Intent intent = new Intent(VideoDetailActivity.this, LoginActivity.class);
						LoginSkipManager loginSkipManager = LoginSkipManager.getInstance(VideoDetailActivity.class);
						intent.putExtra("loginSkipManager", loginSkipManager);
						startActivityForResult(intent, 1);
					}
				}
			}
		});

		// These options are used for the cover image when a load succeeds.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片以如何的编码方式显示
				.build(); // 创建配置过得DisplayImageOption对象

		
		
		// First fetch; the result arrives in the handler as message 0 or 1.
		new VideoDetailThread().start();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.video_detail_img:
			case R.id.video_detail_img_play:
			case R.id.video_detail_play:
				// getVideo never returns null, so this works before the fetch ends; until then the
				// path comes from an empty Video.
				Intent intent = new Intent(this, VideoPlayActivity.class);
				intent.putExtra("path", getVideo().getVideoUrl());
				startActivity(intent);
				break;
			case R.id.video_detail_send:
				final String contentStr = writeContent.getText().toString();
				if (contentStr != null && contentStr.length() > 0) {
					// Off until the reply is answered, so a second tap posts nothing twice.
					v.setEnabled(false);
					new Thread() {
						@Override
						public void run() {
							Message msg = null;
							try {
								msg = handler.obtainMessage();
								// Sends the user id as a string, the token, this video's cid, the
								// literal "1", the typed text and two empty strings.
								ActionResult actionResult = AppDataControl.getInstance().reply(VideoDetailActivity.this,
										sharedPreferences.getId() + "",
										sharedPreferences.getToken(),
										cid,
										"1",
										contentStr, 
										"",
										"");
								Bundle bundle = new Bundle();
								bundle.putString("msg", actionResult.getMsg());
								msg.setData(bundle);
								// A code of 0 means success. The second setData replaces the
								// bundle holding the server message, so message 2 carries only the
								// typed text.
								if (actionResult.getCode() == 0) {
									msg.what = 2;
									Bundle bundle2 = new Bundle();
									bundle2.putString("content", contentStr);
									msg.setData(bundle2);
								} else {
									msg.what = 3;
								}
							}  catch (Exception e) {
								msg.what = 3;
								e.printStackTrace();
							}  finally{
								// Always sent, so case 2 or 3 re-enables the send button even
								// after an exception.
								handler.sendMessage(msg);
							}
							
						}
					}.start();

				}

				break;
			default:
				break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Each successful load builds a new adapter over the fetched video, replacing
					// the previous list contents.
					title.setText(video.getTitle());
					content.setText(video.getContent());
					imageLoader.displayImage(video.getPicUrl(), detailImg, options);
					adapter = new VideoDetailAdapter(VideoDetailActivity.this, video);
					xListView.setAdapter(adapter);
					xListView.requestFocus();
					xListView.stopRefresh();
					xListView.setRefreshTime(TimeUtil.converTime(TimeUtil.getTimestamp()));
					break;
				case 1:
					xListView.stopRefresh();
					ToastUtil.connectionError(VideoDetailActivity.this);
					break;
				case 2:
					findViewById(R.id.video_detail_send).setEnabled(true);
					String content = msg.getData().getString("content");
					Reply reply = new Reply();
					// The reply row is built locally from the saved profile and the current time
					// rather than read back from the server, so it appears at once.
					reply.setTitleurl(sharedPreferences.getPhotoUrl());
					reply.setContent(content);
					reply.setPublishTime(TimeUtil.getCurretnAllTime());
					reply.setUserName(sharedPreferences.getUserName());
					VideoCommentAdapterChange(reply);
					break;
				case 3:
					findViewById(R.id.video_detail_send).setEnabled(true);
					Toast.makeText(VideoDetailActivity.this, msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
	

	@Override
	public void onRefresh() {
		// Repeats the same fetch; its result clears the refresh indicator in case 0 or 1.
		new VideoDetailThread().start();
	}

	@Override
	public void onLoadMore() {
		// Nothing more is fetched; the indicators stop and the label is set.
		onLoad();
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void callback() {
		finish();
	}

	class VideoDetailThread extends Thread {
		@Override
		public void run() {
			// The message is obtained before the try so the finally block always has one to send.
			Message msg = handler.obtainMessage();
			try {
				// A failed reload keeps the video already shown.
				Video detail = AppDataControl.getInstance().getVideoDetail(VideoDetailActivity.this, cid);
				if (detail != null) {
					video = detail;
					msg.what = 0;
				} else {
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = 1;
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
	
	public Video getVideo(){
		// Creates an empty Video when nothing has loaded yet, so callers never receive null.
		if (video == null) {
			video = new Video();
		}
		return video;
	}
	/**
	 * 视频评论信息更新
	 */
	public void VideoCommentAdapterChange(Reply reply) {
		// Storing the result keeps a placeholder Video made here, so the reply stays in the field.
		video = getVideo();
		if (video.getReplies() == null) {
			video.setReplies(new ArrayList<Reply>());
		}
		video.getReplies().add(reply);
		// The adapter exists only after a successful load; before that the reply is stored but no
		// list is refreshed.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		xListView.requestFocus();
		// The new reply is the last row above the footer.
		xListView.smoothScrollToPosition(xListView.getCount() - xListView.getFooterViewsCount() - 1);
		// Example: a count of 12 with one footer view gives position 10.
		xListView.setSelection(xListView.getCount() - xListView.getFooterViewsCount() - 1);
		writeContent.requestFocus();
		// Clearing the box after refocusing it leaves it ready for the next reply.
		writeContent.setText("");
	}
	
	/** 当其它活动显示后调用 */
	@Override
	protected void onRestart() {
		// If the user comes back still logged out, focus moves to the list so the reply box no
		// longer holds it.
		if (!sharedPreferences.getIsLogin()) {
			xListView.requestFocus();
		}
		super.onRestart();
	}
}
