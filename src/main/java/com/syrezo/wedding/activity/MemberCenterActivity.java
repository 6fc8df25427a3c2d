/*
 * Shows the member's name and photo from WeddingSharedPreferences above an expandable list with
 * one group of messages. init registers a receiver, sets up the image loader, fills the header and
 * starts MemberCenterThread. That thread fetches messages off the main thread and posts runnable,
 * which builds the adapter on the main thread. The header's edit button opens MemberEditActivity,
 * and a successful photo upload there broadcasts MEMBER_CENTER, so receiver reloads the photo.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syrezo.wedding.adatper.MemberCenterAdapter;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.bean.MemberCenterMsg;
import com.syrezo.wedding.bean.Msg;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员中心
 */
public class MemberCenterActivity extends Activity implements HeadCallBack,
		HeadOtherAction {

	private ExpandableListView exList;
	private List<MemberCenterMsg> msgList;
	/**
	 * Broadcast action that receiver listens for; MemberEditActivity sends it after the photo
	 * changes.
	 */
	public static final String MEMBER_CENTER = "com.syrezo.wedding.membercenter";
	
	private TextView name;
	private ImageView photo;
	
	private WeddingSharedPreferences sharedPreferences;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_center);
		HeadService service = new HeadService(this, this, this);
		service.setTitle("个人中心");
		service.setOtherDrawable(getResources().getDrawable(
				R.drawable.member_edit_selector));
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in init, which runs once, from onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	private void init(){
		//注册广播接收器
		registerReceiver(receiver, new IntentFilter(MEMBER_CENTER));
				
		this.imageLoader.init(ImageLoaderConfiguration
				.createDefault(MemberCenterActivity.this));
		this.options = new DisplayImageOptions.Builder()
				// 图片载入过程中显示
				.showStubImage(R.drawable.ic_stub)
				// uri 为空时显示
				.showImageForEmptyUri(R.drawable.ic_empty)
				// 载入失败时显示
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory() // 内存
				.cacheOnDisc() // 文件
				// Config.RGB_565(every pixel is stored on 2 bytes)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
				
		sharedPreferences = new WeddingSharedPreferences(this);
		
		name = (TextView) this.findViewById(R.id.member_center_name);
		photo = (ImageView) this.findViewById(R.id.member_center_photo);
		name.setText(sharedPreferences.getUserName());
		imageLoader.displayImage(sharedPreferences.getPhotoUrl(), photo, options);
		
		
		
		exList = (ExpandableListView) this.findViewById(R.id.member_center_expandlist);
		// Null removes the default expand and collapse arrow from group rows.
		exList.setGroupIndicator(null);
		
		new MemberCenterThread().start();
	}
	
	/**
	 * Built on the main thread, so runnable posted through it runs there and may touch exList.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable(){
		public void run(){
			MemberCenterAdapter adapter = new MemberCenterAdapter(MemberCenterActivity.this, msgList);
			exList.setAdapter(adapter);
		}
	};
	
	class MemberCenterThread extends Thread {
		private Context context;
		private Member member;
		public MemberCenterThread(){
			
		}
		public void run() {
			
			try {
				// Uses the stored id and token; + "" turns the id into a string.
				List<Msg> msgs = AppDataControl.getInstance().getMessage(MemberCenterActivity.this, sharedPreferences.getId()+"", sharedPreferences.getToken());
				// msgList is rebuilt even when msgs is null, but the adapter is set only when
				// messages came back, so otherwise the list stays empty; exceptions are only
				// printed.
				getData(msgs);
				if(msgs != null){
					handler.post(runnable);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Wraps all messages in a single group titled "我的消息" and replaces msgList, which runnable
	 * reads later.
	 */
	public List<MemberCenterMsg> getData(List<Msg> msgs) {
		msgList = new ArrayList<MemberCenterMsg>();
		MemberCenterMsg centerMsg = new MemberCenterMsg();
		centerMsg.setTitle("我的消息");
		centerMsg.setMsgs(msgs);
		msgList.add(centerMsg);
		return msgList;
	}

	@Override
	public void callback() {
		finish();

	}

	@Override
	public void action() {
		Intent intent =new Intent(this ,MemberEditActivity.class);
		startActivity(intent);

	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries no data; the new address is read from the preferences, where
			// MemberEditActivity stored it before sending.
			imageLoader.displayImage(sharedPreferences.getPhotoUrl(), photo, options);
		}
	};

}
