/*
 * Shows the sliding side menu: a list of function names with icons, the member's name and photo,
 * and login and register buttons. The host centre passes the function list, its WHERE tag and the
 * member through the constructor, or they come back from the saved state. onActivityCreated then
 * sets up the adapter, the views, the image loader and two broadcast actions. A row click builds a
 * ContentFragment for that position, hands it to whichever centre activity hosts the menu through
 * switchContent, and marks only that row as selected in the adapter.
 */
package com.syrezo.wedding.slidingmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syrezo.wedding.activity.LoginActivity;
import com.syrezo.wedding.activity.MemberCenterActivity;
import com.syrezo.wedding.activity.RegisterActivity;
import com.syrezo.wedding.adatper.MenuAdatper;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.management.LoginSkipManager;
import com.syrezo.wedding.management.RoleManagement;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧面菜单的 fragment
 * 
 */
public class LeftMenuFragment extends ListFragment implements View.OnClickListener {
	/**
	 * Menu labels, one per row; onListItemClick indexes it by the clicked position, and it is
	 * saved under "functions".
	 */
	private String[] functions;
	/**
	 * Row icons handed to MenuAdatper with functions; they are not put in the Bundle, so after
	 * re-creation they are fetched from RoleManagement instead.
	 */
	private TypedArray functionImgs;
	private MenuAdatper adatper;
	/**
	 * Host tag compared with ControlCenterActivity.WHERE and OtherControlCenterActivity.WHERE. It
	 * picks the ContentFragment constructor, decides whether login and register start hidden, and
	 * decides whether the personal area opens MemberCenterActivity.
	 */
	private String where;
	/**
	 * Supplies the shown login name and photo URL and is passed on into each ContentFragment;
	 * onActivityCreated dereferences it, so it must be set by then.
	 */
	private Member member;

	/**
	 * Used when the system re-creates the fragment; onActivityCreated then reads functions, where
	 * and member back from the saved state and the icons from the host's RoleManagement.
	 */
	public LeftMenuFragment() {
	}

	/**
	 * Values set here win over saved state, because onActivityCreated restores only when functions
	 * is still null.
	 */
	public LeftMenuFragment(String[] functions, TypedArray functionImgs,
			String where, Member member) {
		super();
		this.functions = functions;
		this.functionImgs = functionImgs;
		this.where = where;
		this.member = member;
	}

	private Button otherLogin;
	private Button otherRegister;
	private ImageView otherImg;
	/**
	 * Shared singleton; it is initialised in onActivityCreated before the first displayImage call.
	 */
	protected ImageLoader   imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions  options;
	private WeddingSharedPreferences sharedPreferences;
	/**
	 * Both actions go to the one receiver below: this one hides the login and register buttons,
	 * and LEFTMENU_PHOTO_RECEIVER reloads the header photo.
	 */
	public static final String LEFTMENU_RECEIVER = "com.syrezo.wedding.leftmenuReceiver";
	public static final String LEFTMENU_PHOTO_RECEIVER = "com.syrezo.wedding.leftmenuphotoReceiver";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.left_menu, null);
	}
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than LEFTMENU_RECEIVER is treated as the photo update.
			if (intent.getAction().equals(LEFTMENU_RECEIVER)) {
				otherLogin.setVisibility(View.GONE);
				otherRegister.setVisibility(View.GONE);
			}else {
				// The URL is read from shared preferences, not from member, so the photo follows
				// the latest stored value.
				imageLoader.displayImage(sharedPreferences.getPhotoUrl(), otherImg, options);
			}
		}
	};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores only when the no-argument constructor ran, as after system re-creation.
		if (functions == null && savedInstanceState != null) {
			functions = savedInstanceState.getStringArray("functions");
			functionImgs = RoleManagement.getInstance(getActivity()).getFunctionImgs();
			where = savedInstanceState.getString("where");
			member = (Member) savedInstanceState.getSerializable("member");
		}
		sharedPreferences=new WeddingSharedPreferences(getActivity());
		// Must come before displayImage at the end of this method.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// Registered here and unregistered in onDestroyView. onReceive runs on the main thread
		// after this method returns, so otherLogin, otherRegister and otherImg are assigned before
		// it can use them.
		getActivity().registerReceiver(receiver, new IntentFilter(LEFTMENU_RECEIVER));
		getActivity().registerReceiver(receiver, new IntentFilter(LEFTMENU_PHOTO_RECEIVER));
		adatper = new MenuAdatper(getActivity(), functions, functionImgs);
		setListAdapter(adatper);
		otherLogin = (Button) getView().findViewById(R.id.other_login);
		otherRegister = (Button) getView().findViewById(R.id.other_register);
		otherImg = (ImageView) getView().findViewById(R.id.other_img);
		TextView otherName = (TextView) getView().findViewById(
				R.id.other_name);
		otherName.setText(member.getLoginName());
		imageLoader.displayImage(member.getPhotoUrl(), otherImg, options);
		otherLogin.setOnClickListener(this);
		otherRegister.setOnClickListener(this);

		// Hidden in the main centre or for a logged-in user; otherwise they stay visible until a
		// LEFTMENU_RECEIVER broadcast arrives.
		if ((ControlCenterActivity.WHERE.equals(where) || sharedPreferences.getIsLogin())) {
			otherLogin.setVisibility(View.GONE);
			otherRegister.setVisibility(View.GONE);
		}
		RelativeLayout relativeLayout=(RelativeLayout) getView().findViewById(R.id.personal_information);
		relativeLayout.setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("functions", functions);
		outState.putString("where", where);
		outState.putSerializable("member", member);
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the view goes away, so no broadcast reaches buttons that are being
		// released.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {

		Fragment newContent = null;
		// The other-centre constructor also gets member.getType(). For any other where value
		// newContent stays null, and only the highlight changes.
		if (ControlCenterActivity.WHERE.equals(where)) {
			newContent = new ContentFragment(position, functions[position],
					functions, where, member);
		} else if (OtherControlCenterActivity.WHERE.equals(where)) {
			newContent = new ContentFragment(position, functions[position],
					functions, where, member.getType(), member);
		}

		if (newContent != null)
			switchFragment(newContent);

		itemSelected(lv, v, position);
	}

	/**
	 * Highlights the clicked row; the flag list has one entry per menu row and is true only at
	 * index position.
	 */
	public void itemSelected(ListView lv, View v, int position) {
		List<MenuAdatper.ItemSelected> itemsSelecteds = new ArrayList<MenuAdatper.ItemSelected>();
		for (int i = 0; i < adatper.getCount(); i++) {
			itemsSelecteds.add(adatper.new ItemSelected(i == position));
		}
		adatper.setItemSelecteds(itemsSelecteds);
		adatper.notifyDataSetChanged();
	}

	// the meat of switching the above fragment
	private void switchFragment(Fragment fragment) {
		// A detached fragment has no host to switch content in.
		if (getActivity() == null)
			return;

		// The host activity is checked against both centre types, and only the matching one swaps
		// in the fragment.
		if (getActivity() instanceof ControlCenterActivity) {
			ControlCenterActivity controlCenterActivity = (ControlCenterActivity) getActivity();
			controlCenterActivity.switchContent(fragment);
		}
		if (getActivity() instanceof OtherControlCenterActivity) {
			OtherControlCenterActivity otherControlCenterActivity = (OtherControlCenterActivity) getActivity();
			otherControlCenterActivity.switchContent(fragment);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_register:
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.other_login:
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			LoginSkipManager manager= LoginSkipManager.getInstance(LeftMenuFragment.class);
			loginIntent.putExtra("loginSkipManager", manager);
			startActivity(loginIntent);
			break;
		case R.id.personal_information:
			// The personal area opens the member centre only inside the main
			// ControlCenterActivity; in the other centre the click does nothing.
			if (ControlCenterActivity.WHERE.equals(where)) {
				Intent memberCenterIntent=new Intent(getActivity(), MemberCenterActivity.class);
				startActivity(memberCenterIntent);
			}
			break;
		default:
			break;
		}
	}

}
