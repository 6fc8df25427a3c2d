/*
 * Wires a screen's header bar. init looks up the back button, the title and two optional
 * right-hand buttons in the Activity passed as context, and makes this object their click
 * listener. onClick sends each button's click to its matching callback interface. The optional
 * buttons are shown only when their action was supplied, and setting their drawable re-runs that
 * check. Construction calls init, so the context must be an Activity whose content view already
 * holds all four ids.
 */
package com.syrezo.wedding.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.interf.HeadOtherAction;
import com.syrezo.wedding.interf.HeadRightSecondAction;

/**
 * 
 * 可包含一个按钮的头部服务
 * 
 */
public class HeadService implements View.OnClickListener {

	private HeadCallBack callBack;
	private HeadOtherAction otherAction;
	private HeadRightSecondAction secondAction;
	private Button head_back;
	private TextView head_title;
	private Button head_other;
	private Button head_right_second;
	private Drawable otherDrawable;
	private Drawable secondDrawable;
	private Drawable leftDrawable;
	private Context context;

	public Drawable getOtherDrawable() {
		return otherDrawable;
	}

	public void setOtherDrawable(Drawable otherDrawable) {
		this.otherDrawable = otherDrawable;
		showOther();
	}

	public Drawable getSecondDrawable() {
		return secondDrawable;
	}

	public void setSecondDrawable(Drawable secondDrawable) {
		this.secondDrawable = secondDrawable;
		showSecondOther();
	}

	/**
	 * With this constructor secondAction stays null, so any later showSecondOther call hides the
	 * second right button.
	 */
	public HeadService(Context context, HeadCallBack callBack, HeadOtherAction otherAction) {
		this.context = context;
		this.callBack = callBack;
		this.otherAction = otherAction;
		init();
	}

	public HeadService(Context context, HeadCallBack callBack, HeadOtherAction otherAction,
			HeadRightSecondAction secondAction) {
		this.context = context;
		this.callBack = callBack;
		this.otherAction = otherAction;
		this.secondAction = secondAction;
		init();
	}

	/**
	 * Each view is cast as it is found; a layout lacking one of the ids leaves a null that fails
	 * at its setOnClickListener call.
	 */
	public void init() {
		head_back = (Button) ((Activity) context).findViewById(R.id.head_back);
		head_title = (TextView) ((Activity) context).findViewById(R.id.head_title);
		head_other = (Button) ((Activity) context).findViewById(R.id.head_other);
		head_right_second = (Button) ((Activity) context).findViewById(R.id.head_right_second);
		head_back.setOnClickListener(this);
		head_title.setOnClickListener(this);
		head_other.setOnClickListener(this);
		head_right_second.setOnClickListener(this);

	}

	/**
	 * The drawable is stored even when null, but a null leaves the button's current background in
	 * place.
	 */
	public void changeLeftDrawable(Drawable leftDrawable) {
		this.leftDrawable = leftDrawable;
		if (leftDrawable != null) {
			head_back.setBackgroundDrawable(leftDrawable);
		}
	}

	/**
	 * Unlike setSecondDrawable, this only swaps the background and leaves the button's visibility
	 * as it is; a null drawable changes nothing on screen.
	 */
	public void changeSecondDrawable(Drawable secondDrawable) {
		this.secondDrawable = secondDrawable;
		if (secondDrawable != null) {
			head_right_second.setBackgroundDrawable(secondDrawable);
		}
	}

	/**
	 * Called from setOtherDrawable. When the action exists the stored drawable is applied as is,
	 * so calling this before any drawable was set clears the button's background.
	 */
	public void showOther() {
		if (otherAction != null) {
			head_other.setVisibility(View.VISIBLE);
			head_other.setBackgroundDrawable(getOtherDrawable());
			head_other.setOnClickListener(this);
		} else {
			head_other.setVisibility(View.GONE);
		}
	}

	public void showSecondOther() {
		if (secondAction != null) {
			head_right_second.setVisibility(View.VISIBLE);
			head_right_second.setBackgroundDrawable(getSecondDrawable());
			head_right_second.setOnClickListener(this);
		} else {
			head_right_second.setVisibility(View.GONE);
		}
	}

	public void setTitle(String titleName) {
		head_title.setText(titleName);
	}

	@Override
	public void onClick(View v) {
		// Title clicks land in default and do nothing; the other three ids go to their callback
		// interface.
		switch (v.getId()) {
		case R.id.head_back:
			callBack.callback();
			break;
		case R.id.head_other:
			otherAction.action();
			break;
		case R.id.head_right_second:
			secondAction.secondAction();
			break;
		default:
			break;
		}

	}

}
