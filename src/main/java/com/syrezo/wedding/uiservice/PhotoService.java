/*
 * Builds the album screen for a member. The constructor retitles one of two control-center
 * activities, and init inflates the list, copies a bundled test image to the SD card in the
 * background if it is missing, and starts PhotoSerivceThread. That thread stores the result in the
 * shared albums field and posts runnable to handler. runnable then either shows a toast or fills
 * listView, and opens PhotoCategoryActivity for a tapped album.
 */
package com.syrezo.wedding.uiservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.nostra13.universalimageloader.utils.L;
import com.syrezo.wedding.activity.PhotoCategoryActivity;
import com.syrezo.wedding.adatper.PhotoIndexAdatper;
import com.syrezo.wedding.bean.Albums;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 相册业务
 * @ClassName: PhotoService 
 * 
 */
public class PhotoService {
	private Context context;
	private Member member;
	/**
	 * Written by PhotoSerivceThread and read by runnable on the handler's thread; it stays null if
	 * the load throws before assigning it.
	 */
	List<Albums> albums ;
	private ListView listView;
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if(albums==null){
				Toast.makeText(context, "请去后台添加相册", Toast.LENGTH_LONG).show();
			}else{
				PhotoIndexAdatper adatper = new PhotoIndexAdatper(context, albums);
				listView.setAdapter(adatper);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(context, PhotoCategoryActivity.class);
						intent.putExtra("member", member);
						// The list position indexes albums directly, and the id is joined with an
						// empty string to send it as text, so an album with id 7 goes out as "7".
						intent.putExtra("cid", (albums.get(position).getId())+"");
						context.startActivity(intent);
					}
				});
			}
		}
	};
	/**
	 * Created during construction, so it posts to the Looper of the constructing thread, which
	 * must have one and must be the UI thread for runnable to touch listView.
	 */
	Handler handler = new Handler();
	public PhotoService(Context context,String where,Member member) {
		this.context = context;
		this.member = member;
		// Any other where value leaves the title unchanged. The otherControlCenter branch needs a
		// non-null member.
		if(ControlCenterActivity.WHERE.equals(where)){
			ControlCenterActivity.changeTitle("我的"+context.getResources().getString(R.string.menu_photo));
		}else if(OtherControlCenterActivity.WHERE.equals(where)){
			OtherControlCenterActivity.changeTitle(member.getLoginName()+"的"+context.getResources().getString(R.string.menu_photo));
		}
	}
	/**
	 * Returns the layout at once, and the list fills later when runnable runs; listView is
	 * assigned before the thread starts so the posted runnable finds it.
	 */
	public View init(){
		File testImageOnSdCard = new File("/mnt/sdcard", TEST_FILE_NAME);
        if (!testImageOnSdCard.exists()) {
            copyTestImageToSdCard(testImageOnSdCard);
        }
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.photo_index, null);
		listView = (ListView)linearLayout.findViewById(R.id.photo_index_listView);
		new PhotoSerivceThread(context, member).start();
		return linearLayout;
	}
	/**
	 * 异步加载相册信息
	 * @ClassName: PhotoSerivceThread 
	 * 
	 */
	class PhotoSerivceThread extends Thread{
    	private Context context;
    	private Member member;
	    public PhotoSerivceThread(Context context,Member member){
	    	this.context = context;
	    	this.member = member;
	    }
    	@Override
    	public void run() {
    		try {
    			// An exception here is printed and the runnable still posted, so its toast appears.
    			albums = AppDataControl.getInstance().getAlbums(context, member.getId());
    			handler.post(runnable);
    		} catch (Exception e) {
    			e.printStackTrace();
    			handler.post(runnable);
    		}
    	};
    };
    private static final String TEST_FILE_NAME = "Universal Image Loader @#&=+-_.,!()~'%20.png";
    /**
     * Copies on a new thread so init does not wait. Any IOException from opening, reading or
     * writing is logged as a warning and leaves the copy unfinished.
     */
    private void copyTestImageToSdCard(final File testImageOnSdCard) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = context.getAssets().open(TEST_FILE_NAME);
                    FileOutputStream fos;
                    try {
                        // If the output cannot be opened, the input is closed here before the
                        // exception reaches the outer catch, since the finally below covers only
                        // the copy loop.
                        fos = new FileOutputStream(testImageOnSdCard);
                    } catch (IOException e) {
                        is.close();
                        throw e;
                    }

                    byte[] buffer = new byte[8192];
                    int read;
                    try {
                        // read returns -1 at the end, and only the bytes read are written because
                        // the last chunk is usually short: a 20000-byte asset copies as 8192, 8192
                        // and 3616.
                        while ((read = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, read);
                        }
                    } finally {
                        // Runs even when a write fails, so both streams get closed.
                        fos.flush();
                        fos.close();
                        is.close();
                    }
                } catch (IOException e) {
                    L.w("Can't copy test image onto SD card");
                }
            }
        }).start();
    }
}
