/*
 * Lets a member view and change their profile. backShow copies the stored fields from
 * WeddingSharedPreferences into the inputs. Touching a field opens MemberEditDetailActivity with a
 * type code, and tapping the photo starts a picker that returns a cropped picture.
 * onActivityResult saves that picture to a file and passes it to UpLoadUtil. handler then takes an
 * ActionResult, stores the new photo address and broadcasts so the left menu and
 * MemberCenterActivity reload the photo.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.utils.ConnectionUtil;
import com.syrezo.wedding.utils.UpLoadUtil;
import com.syrezo.wedding.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改会员信息
 */
public class MemberEditActivity extends Activity implements HeadCallBack,
		View.OnClickListener, View.OnTouchListener {

	private EditText userName, age, realName, sex, password, phone;
	private ImageView photo;
	private WeddingSharedPreferences sharedPreferences;

	/**
	 * The picked picture, kept until the upload reply arrives so handler can show it without
	 * reloading.
	 */
	private Bitmap bitmap;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_edit);
		new HeadService(this, this, null).setTitle("修改");
		init();
	}
	
	private void backShow(){
		userName.setText(sharedPreferences.getUserName());
		age.setText(sharedPreferences.getAge());
		realName.setText(sharedPreferences.getRealName());
		sex.setText(sharedPreferences.getSex());
		phone.setText(sharedPreferences.getPhone());
		password.setText(sharedPreferences.getPassword());
		imageLoader.displayImage(sharedPreferences.getPhotoUrl(), photo, options);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs again on return from another screen, so values changed while
		// MemberEditDetailActivity was on top show up.
		backShow();
	}

	private void init() {
		sharedPreferences = new WeddingSharedPreferences(this);

		// Set up before backShow, which displays the photo through this loader.
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(MemberEditActivity.this));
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

		userName = (EditText) this.findViewById(R.id.member_edit_username);
		photo = (ImageView) this.findViewById(R.id.member_edit_photo);
		age = (EditText) this.findViewById(R.id.member_edit_age);
		realName = (EditText) this.findViewById(R.id.member_edit_realname);
		sex = (EditText) this.findViewById(R.id.member_edit_sex);
		password = (EditText) this.findViewById(R.id.member_edit_password);
		phone = (EditText) this.findViewById(R.id.member_edit_phone);

		photo.setOnClickListener(this);
		age.setOnTouchListener(this);
		realName.setOnTouchListener(this);
		sex.setOnTouchListener(this);
		password.setOnTouchListener(this);
		phone.setOnTouchListener(this);
		
		backShow();
	}

	@Override
	public void callback() {
		finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.member_edit_photo:
			// Asks for an openable image with a 1:1 crop of 80 by 80 pixels, returned inline under
			// "data" instead of as a file; the reply arrives in onActivityResult.
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 80);
			intent.putExtra("outputY", 80);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 0);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a picked picture handed back as "data" is uploaded; a cancelled pick or a reply without
		// it leaves the photo as it is.
		if (resultCode == RESULT_OK && data != null && data.getParcelableExtra("data") != null) {
			bitmap = (Bitmap) data.getParcelableExtra("data");
			// The picture goes into a stream at quality 100, and saveToSDCard writes it under the
			// name "head"; the path it returns is the file that gets uploaded.
			InputStream inStream = Util.Bitmap2InputStream(bitmap, 100);
			try {
				Util.createAndClearFile(this, true);
				String filePath = Util.saveToSDCard(inStream, "head"); //返回文件地址
				File file = new File(filePath);
				System.out.println("isFile :" + file.isFile());
				System.out.println("fileLength :" + file.length());

				System.out.println(filePath);
				String fileKey = "pic";
				// 上传路径
				String webServerUrl = ConnectionUtil.getServerUrl(this);
				String uploadUrl = Util.getConfig(this, "uploadFileUrl");
				Map<String, String> params = new HashMap<String, String>();
				// The upload goes to the server URL with the configured "uploadFileUrl" path
				// appended; userId and token travel as form fields beside the file, which is sent
				// under key "pic".
				params.put("userId", sharedPreferences.getId() +"");
				params.put("token", sharedPreferences.getToken());
				UpLoadUtil.getInstance().uploadFile(this, file.getAbsolutePath(),
						fileKey, webServerUrl+uploadUrl, params);

			} catch (IOException e) {

				// If a file step throws, uploadFile is never reached and the failure is only
				// printed.
				e.printStackTrace();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only the press starts a screen, so one touch opens one editor instead of one per move or
		// release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			switch (v.getId()) {
			case R.id.member_edit_password: {
				Intent intent = new Intent(MemberEditActivity.this,
						MemberEditDetailActivity.class);
				intent.putExtra("type", MemberEditDetailActivity.PASSWORD);
				startActivity(intent);

				break;
			}
			case R.id.member_edit_realname:{
				
				Intent intent = new Intent(MemberEditActivity.this,
						MemberEditDetailActivity.class);
				intent.putExtra("type", MemberEditDetailActivity.REALNAME);
				startActivity(intent);
				break;
			}
			case R.id.member_edit_age:{
				
				Intent intent = new Intent(MemberEditActivity.this,
						MemberEditDetailActivity.class);
				intent.putExtra("type", MemberEditDetailActivity.AGE);
				startActivity(intent);
				break;
			}
			
			case R.id.member_edit_sex:{
				
				Intent intent = new Intent(MemberEditActivity.this,
						MemberEditDetailActivity.class);
				intent.putExtra("type", MemberEditDetailActivity.SEX);
				startActivity(intent);
				break;
			}
			case R.id.member_edit_phone:{
				
				Intent intent = new Intent(MemberEditActivity.this,
						MemberEditDetailActivity.class);
				intent.putExtra("type", MemberEditDetailActivity.PHONE);
				startActivity(intent);
				break;
			}
			}

		}

		// Returning false leaves the event unconsumed, so the field still gets its normal touch
		// handling.
		return false;
	}
	
	/**
	 * Expects a Bundle with an ActionResult under "actionResult"; getHandler exposes this handler
	 * to code outside the activity.
	 */
	Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			ActionResult result = (ActionResult) msg.getData().getSerializable("actionResult");
			if(result.getCode() == 0){
				try {
					String serverUrl = ConnectionUtil.getServerUrl(MemberEditActivity.this);
					// The new address is the server URL, a slash and the path that comes back in
					// action; it is stored before the broadcasts so the receivers read the new
					// value.
					sharedPreferences.putPhotoUrl(serverUrl+"/"+result.getAction());
					// bitmap is null when no picture was picked in this instance, and then the
					// displayed photo is left as it is.
					if(bitmap!= null){
						photo.setImageBitmap(bitmap);
					}
					Toast.makeText(MemberEditActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
					sendBroadcast(new Intent("com.syrezo.wedding.leftmenuphotoReceiver"));
					sendBroadcast(new Intent(MemberCenterActivity.MEMBER_CENTER));//发送member改变广播
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}else{
				
				//上传失败
				Toast.makeText(MemberEditActivity.this, "上传失败", Toast.LENGTH_LONG).show();
			}
			
		}
		
	};

	public Handler getHandler() {
		return handler;
	}

}
