/*
 * A fragment that shows one member's wedding invitation. init() builds the view and starts a
 * background load of the invitation. The result is posted back to the handler's thread, which
 * fills in the couple's names and photos and an expandable list with one group per wedding round.
 * Expanding a round collapses the others and shows that round's dates. It then looks up the
 * round's city in the local city_code table and fetches that day's weather on another thread,
 * sending it back to the handler tagged with the round's position. The join and love-story buttons
 * read the loaded invitation, so they rely on that load having finished.
 */
package com.syrezo.wedding.uiservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syrezo.wedding.activity.JoinActivity;
import com.syrezo.wedding.activity.LoginActivity;
import com.syrezo.wedding.activity.LoveStoryActivity;
import com.syrezo.wedding.adatper.WeddingInvitationAdapter;
import com.syrezo.wedding.bean.Invitation;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.bean.Wedding;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.db.DBOpenHelper;
import com.syrezo.wedding.domain.WeddingInvitationChildren;
import com.syrezo.wedding.domain.WeddingInvitationGroup;
import com.syrezo.wedding.management.LoginSkipManager;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;
import com.syrezo.wedding.utils.ConnectionUtil;
import com.syrezo.wedding.utils.TimeUtil;
import com.syrezo.wedding.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class WeddingInvitationService extends Fragment implements View.OnClickListener {
	
	private Context context;
	private View view;
	private ExpandableListView exList;
	private WeddingInvitationAdapter adapter;
	private LayoutInflater inflater;
	private boolean isCollapse;
	private TextView gregorian,lunar,dayOfWeek,weather;
	private ImageView weatherImg,bottomImg,manPhoto,womanPhoto;
	private String cityName;
	private WeddingSharedPreferences sharedPreferences;
	private Button join,loveStory;
	private Member member;
	/**
	 * Compared with the control centers' WHERE constants to pick the title and to decide whether
	 * the join and love-story buttons are hidden.
	 */
	private String where;
	private TextView manName,womanName; 
	private int count;
	/**
	 * isAnimation is true while the bottom image is held in its lowered position; startAnimation
	 * flips it each time it runs an animation.
	 */
	private boolean isExpand,isAnimation;
	/**
	 * Written by WeddingInvitationThread and read on the handler's thread by runnable and onClick;
	 * it stays null until the load succeeds.
	 */
	private Invitation invitation;
	private DisplayImageOptions options ;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Sets the host's title from where: "我的" plus the menu name on the member's own screen, or the
	 * member's login name plus "的" on another member's screen. Any other where value leaves the
	 * title unchanged.
	 */
	public WeddingInvitationService(Context context,String where, Member member) {
		this.context = context;
		this.member = member;
		this.where = where;
		inflater = LayoutInflater.from(context);
		sharedPreferences = new WeddingSharedPreferences(context);
		
		if(ControlCenterActivity.WHERE.equals(where)){
			ControlCenterActivity.changeTitle("我的"+context.getResources().getString(R.string.menu_invitation));
		}else if(OtherControlCenterActivity.WHERE.equals(where)){
			OtherControlCenterActivity.changeTitle(member.getLoginName()+"的"+context.getResources().getString(R.string.menu_invitation));
		}
		
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Failed, empty and loading images get placeholders, and images are cached in memory and
		// on disk. RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_stub) 
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error) 
		.cacheInMemory() 
		.cacheOnDisc() 
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build(); 
	}
	
	/**
	 * Must be called before the fragment is used, because the listeners, handler and runnable all
	 * touch the views bound here. The load thread is started last so the views exist when runnable
	 * runs.
	 */
	public View init() {
		view = inflater.inflate(R.layout.wedding_invitation, null);
		
		manPhoto = (ImageView) view.findViewById(R.id.man);
		manName = (TextView) view.findViewById(R.id.man_name);
		womanPhoto = (ImageView) view.findViewById(R.id.woman);
		womanName = (TextView) view.findViewById(R.id.woman_name);
		gregorian = (TextView) view.findViewById(R.id.date1);
		lunar = (TextView) view.findViewById(R.id.date2);
		dayOfWeek = (TextView) view.findViewById(R.id.week);
		weather = (TextView) view.findViewById(R.id.weather);
		weatherImg = (ImageView) view.findViewById(R.id.weather_img);
		bottomImg = (ImageView) view.findViewById(R.id.bottom_img);
		join = (Button) view.findViewById(R.id.join);
		loveStory = (Button) view.findViewById(R.id.love_story);
		join.setOnClickListener(this);
		loveStory.setOnClickListener(this);
		
		// On the member's own invitation there is nothing to join, so both buttons are hidden.
		if(ControlCenterActivity.WHERE.equals(where)){
			join.setVisibility(View.GONE);
			loveStory.setVisibility(View.GONE);
		}
		
		exList = (ExpandableListView) view.findViewById(R.id.wedding_invitation_expand);
		// A null indicator removes the default expand arrow from each group row.
		exList.setGroupIndicator(null);
		exList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Accordion behaviour: collapsing every other group leaves at most one round open
				// at a time.
				for(int i = 0; i < adapter.getGroupCount(); i++) {
					if(groupPosition != i) {
						exList.collapseGroup(i);
					}
				}
				// the weather of the round shown before is cleared, its icon's load too
				weather.setText("");
				weatherImg.setImageDrawable(null);
				imageLoader.cancelDisplayTask(weatherImg);
				// Only the first child of a group is read; getchilds builds exactly one child per
				// wedding, so get(0) exists for each group made from it.
				gregorian.setText("公历:" + adapter.getChild().get(groupPosition).get(0).getGregorian());
				lunar.setText("农历:" + adapter.getChild().get(groupPosition).get(0).getLunar());
				dayOfWeek.setText(TimeUtil.number2Week(adapter.getChild().get(groupPosition).get(0).getDayOfWeek()));
				String city = adapter.getChild().get(groupPosition).get(0).getCity();
				String targetDate = adapter.getChild().get(groupPosition).get(0).getGregorian();
				
				// A value of -1 skips the weather lookup and the bottom-image animation, but the
				// dates set above still show.
				final int severalDaysBeforeTarget = TimeUtil.getSeveralDaysBeforeTarget(targetDate);
				if(severalDaysBeforeTarget != -1){
					DBOpenHelper dBOpenHelper = new DBOpenHelper(context);
					SQLiteDatabase database = dBOpenHelper.getWritableDatabase();
					// For example, a city of "广州市" gives the candidates {"州市", "广州市"}, and getSql
					// turns them into "select * from city_code where city like ? or city like ?".
					String[] cityItems = city2Array(city);
					Cursor cursor = database.rawQuery(getSql(cityItems), cityItems);
					// Only the first matching row's code is used. With no match no request is
					// made, but the animation below still runs.
					if (cursor.moveToFirst()) {
						// Copied before the thread starts, because the cursor and database are
						// closed right after, possibly before the thread runs; each request keeps
						// its own code.
						final String code = cursor.getString(cursor.getColumnIndex("code"));
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String weatherInfo = ConnectionUtil.doGet(context, Util.getConfig(context, "weatherUrl") + "/data", code + ".html");
									try {
										JSONObject jsonObject = new JSONObject(weatherInfo);
										JSONObject objects = jsonObject.getJSONObject("weatherinfo");
										// The day offset picks the numbered key, so an offset of 0
										// reads "weather1" and "img1", and 1 reads "weather2" and
										// "img2".
										String targetWeather = objects.getString("weather"+(severalDaysBeforeTarget+1));
										String targetWeatherImg = objects.getString("img"+(severalDaysBeforeTarget+1));
										Message msg = handler.obtainMessage();
										Bundle bundle = new Bundle();
										bundle.putString("weather", targetWeather);
										// The icon URL is built from the same configured
										// weatherUrl, for example an img value of 3 gives
										// weatherUrl + "/img/c3.gif".
										bundle.putString("img", Util.getConfig(context, "weatherUrl") + "/img/c" + targetWeatherImg + ".gif");
										msg.setData(bundle);
										msg.what = 0;
										// The round's position travels with the reply, so the
										// handler can tell whether that round is still the one on
										// screen.
										msg.arg1 = groupPosition;
										handler.sendMessage(msg);
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} catch (ParseException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}) .start();
					}
					cursor.close();
					database.close();
					startAnimation(true);
				}
			}
		});
		
		exList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				// isCollapse ends true only if every group is collapsed, since the scan stops at
				// the first expanded one. With zero groups the loop never runs and isCollapse
				// keeps its previous value.
				for(int i = 0; i < adapter.getGroupCount(); i++){
					isCollapse = !exList.isGroupExpanded(i);
					if(!isCollapse) break;
				}
				// Once no round is open, the date and weather fields are cleared and the bottom
				// image is moved back.
				if(isCollapse){
					gregorian.setText("");
					lunar.setText("");
					dayOfWeek.setText("");
					weather.setText("");
					weatherImg.setImageDrawable(null);
					imageLoader.cancelDisplayTask(weatherImg);
					startAnimation(false);
				}
			}
		});
		
		new WeddingInvitationThread(context, member).start();
		
		return view;
	}
	
	// 每个城市名候选对应一个 ? 参数
	public String getSql(String[] candidates) {
		String sql = "select * from city_code where ";
		for (int i = 0; i < candidates.length; i++) {
			sql = sql + "city like ?";
			if (i != candidates.length - 1) {
				sql = sql + " or ";
			}
		}
		return sql;
	}
	
	// 取城市名末尾的2、3、4个字作为匹配候选
	public String[] city2Array(String city) {
		String[] candidates = null;
		if (city.length() >= 4) {
			candidates = new String[] {
					city.substring(city.length() - 2),
					city.substring(city.length() - 3),
					city.substring(city.length() - 4) };
		} else if (city.length() >= 3) {
			candidates = new String[] { city.substring(city.length() - 2),
					city.substring(city.length() - 3) };
		} else if (city.length() >= 2) {
			candidates = new String[] { city.substring(city.length() - 2) };
		}
		return candidates;
	}
	
	/**
	 * Created while the fragment is constructed, so it runs messages and posted runnables on that
	 * thread's looper. Only what 0, a weather reply, is acted on.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A reply for a wedding no longer expanded is dropped.
				if (msg.getData() != null && exList.isGroupExpanded(msg.arg1)) {
					Bundle bundle = msg.getData();
					weather.setText(bundle.getString("weather"));
					imageLoader.displayImage(bundle.getString("img"), weatherImg, options);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * One group per wedding, in list order and titled with the round name, so group index i lines
	 * up with wedding i and with getchilds' list i.
	 */
	public List<WeddingInvitationGroup> getGroups(List<Wedding> weddingList) {
		List<WeddingInvitationGroup> groups = new ArrayList<WeddingInvitationGroup>();
		for (int i = 0; i < weddingList.size(); i++) {
			WeddingInvitationGroup group = new WeddingInvitationGroup();
			group.setGroupTitle(weddingList.get(i).getRoundName());
			groups.add(group);
		}
		return groups;
	}
	
	/**
	 * Each wedding becomes a list holding exactly one child. Address, hotel and time get display
	 * labels, while city, dates and weekday stay raw for the expand listener.
	 */
	public List<List<WeddingInvitationChildren>> getchilds(List<Wedding> weddingList) {
		List<List<WeddingInvitationChildren>> childs = new ArrayList<List<WeddingInvitationChildren>>();
		for (int i = 0; i < weddingList.size(); i++) {
			List<WeddingInvitationChildren> children = new ArrayList<WeddingInvitationChildren>();
			WeddingInvitationChildren child = new WeddingInvitationChildren();
			child.setAddress("地址:" + weddingList.get(i).getHotelAddress());
			child.setHotel("酒店:" + weddingList.get(i).getHotelName());
			child.setTime("时间:" + weddingList.get(i).getDetailTime());
			child.setLatitude(weddingList.get(i).getLatitude());
			child.setLongitude(weddingList.get(i).getLongitude());
			child.setCity(weddingList.get(i).getHotelCity());
			child.setGregorian(weddingList.get(i).getGregorian());
			child.setLunar(weddingList.get(i).getLunar());
			child.setDayOfWeek(weddingList.get(i).getDayOfWeek());
			child.setProcedure(weddingList.get(i).getProcedure());
			children.add(child);
			childs.add(children);
		}
		return childs;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.love_story:
			Intent intent = new Intent(context, LoveStoryActivity.class);
			intent.putExtra("url", invitation.getContentUrl());
			context.startActivity(intent);
			break;
		case R.id.join:
			// When the stored invitation value is "none", only a toast is shown and no screen is
			// opened.
			if("none".equals(sharedPreferences.getInvitation())){
				Toast.makeText(context, "只有通过邀请码才能报名参加", Toast.LENGTH_LONG).show();
			}else{
				//未登录时先跳转登录
				if(!sharedPreferences.getIsLogin()){
					Intent loginIntent = new Intent(context, LoginActivity.class);
					LoginSkipManager skipManager = LoginSkipManager.getInstance(WeddingInvitationService.class);
					loginIntent.putExtra("weddingList", invitation.getList());
					loginIntent.putExtra("memberId", member.getId());
					loginIntent.putExtra("loginSkipManager", skipManager);
					((Activity)context).startActivityForResult(loginIntent, 2);
				}else{
					Intent joinIntent = new Intent(context, JoinActivity.class);
					joinIntent.putExtra("weddingList", invitation.getList());
					joinIntent.putExtra("memberId", member.getId());
					context.startActivity(joinIntent);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The isAnimation check stops repeated expands or collapses from re-running the same move.
	 * Lowering shifts the image down by 80% of its height, so a 200px image ends 160px lower, and
	 * fillAfter keeps it there. Raising replaces that with a still animation at 0, which puts the
	 * image back at its start.
	 */
	public void startAnimation(boolean hasSomeOneExpanded) {
		if (hasSomeOneExpanded && !isAnimation) {
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0.1f,bottomImg.getHeight() * 8/10);
			translateAnimation.setDuration(1000);
			translateAnimation.setFillAfter(true);
			bottomImg.setAnimation(translateAnimation);
			isAnimation = !isAnimation;
		} else if (!hasSomeOneExpanded && isAnimation) {
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
			translateAnimation.setDuration(1000);
			bottomImg.setAnimation(translateAnimation);
			isAnimation = !isAnimation;
		}
	}
	
	/**
	 * Fetches the invitation off the main thread and stores it in the outer invitation field, then
	 * posts runnable to the handler. If the fetch throws, nothing is posted, so no error toast
	 * appears either.
	 */
	class WeddingInvitationThread extends Thread{
		
		private Context context;
		private Member member;
		
		public WeddingInvitationThread(Context context,Member member) {
			this.context = context;
			this.member = member;
		}
		
		@Override
		public void run() {
			try {
				invitation = AppDataControl.getInstance().getWeedingList(context,member.getId());
				handler.post(runnable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// A null invitation only shows an error toast, and the list and buttons stay
			// untouched.
			if(invitation!=null){
				manName.setText(invitation.getBridegroom());
				womanName.setText(invitation.getBride());
				imageLoader.displayImage(invitation.getBridegroomImg(), manPhoto, options); 
				imageLoader.displayImage(invitation.getBrideImg(), womanPhoto, options); 
				List<WeddingInvitationGroup> groups = getGroups(invitation.getList());
				adapter = new WeddingInvitationAdapter(context, groups, getchilds(invitation.getList()));
				exList.setAdapter(adapter);
				if(groups != null && !groups.isEmpty()){
					// Expanding the first round runs the expand listener, so its dates and weather
					// load without a tap.
					exList.expandGroup(0);
				}
				join.setEnabled(true);
				loveStory.setEnabled(true);
			}else{
				Toast.makeText(context, "出错", Toast.LENGTH_LONG).show();
			}
		}
	};
}
