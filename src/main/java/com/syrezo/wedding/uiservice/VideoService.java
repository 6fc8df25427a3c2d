/*
 * Builds the video screen for a member. init inflates a grid and starts VideoServiceThread, which
 * loads the member's videos into the shared videos field. The thread posts runnable to handler
 * only when the result is not null. runnable then fills the grid and opens VideoDetailActivity
 * with the member and the tapped video's id as text. handler binds to the Looper of the thread
 * that constructs the object.
 */
package com.syrezo.wedding.uiservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.syrezo.wedding.activity.VideoDetailActivity;
import com.syrezo.wedding.adatper.VideoGridAdapter;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.bean.Video;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;

import java.util.List;

public class VideoService {
	private Context context;
	private GridView gridView;
	private List<Video> videos;
	private Member member;
	public VideoService(Context context,String where,Member member){
		this.context = context;
		this.member = member;
		// Any other where value leaves the title unchanged, and the second branch needs a non-null
		// member.
		if(ControlCenterActivity.WHERE.equals(where)){
			ControlCenterActivity.changeTitle("我的"+context.getResources().getString(R.string.menu_video));
		}else if(OtherControlCenterActivity.WHERE.equals(where)){
			OtherControlCenterActivity.changeTitle(member.getLoginName()+"的"+context.getResources().getString(R.string.menu_video));
		}
	}
	public View init(){
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.video_list, null);
		gridView = (GridView) linearLayout.findViewById(R.id.video_gridView);
		new VideoServiceThread(context, member).start();
		return linearLayout;
	}
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if(videos==null){
				Toast.makeText(context, "请去后台添加视频", Toast.LENGTH_LONG).show();
			}else{
				VideoGridAdapter adatper = new VideoGridAdapter(context, videos);
				gridView.setAdapter(adatper);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(context, VideoDetailActivity.class);
						intent.putExtra("member", member);
						// The position indexes videos, and the id is joined with an empty string,
						// so id 12 is sent as "12".
						intent.putExtra("cid", videos.get(position).getId()+"");
						context.startActivity(intent);
					}
				});
			}
		}
	};
	Handler handler = new Handler();
	class VideoServiceThread extends Thread{
    	private Context context;
    	private Member member;
	    public VideoServiceThread(Context context,Member member){
	    	this.context = context;
	    	this.member = member;
	    }
    	@Override
    	public void run() {
    		try {
    			// The extra arguments are the fixed strings "", "1" and "100". Any failure,
    			// including a null member, is only printed and leaves the grid empty.
    			videos = AppDataControl.getInstance().getVideoList(context, member.getId(), "", "1", "100");
    			if(videos != null){
    				handler.post(runnable);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	};
    };
}
