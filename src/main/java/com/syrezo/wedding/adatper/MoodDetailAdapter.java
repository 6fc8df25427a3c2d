/*
 * Shows one mood as a two-level list. The single group row holds the author, time, title, reply
 * count and photo, and there is one child row for each reply. getGroupCount always returns 1, and
 * the child methods ignore groupPosition and index straight into mood.getReplies(). Photos at both
 * levels load asynchronously through the shared Universal Image Loader singleton, with stub, empty
 * and error placeholders and with memory and disc caching. Each reply's background is picked from
 * four drawables according to its place in the list, so the replies form one framed block.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syrezo.wedding.bean.Mood;

/**
 * 心情详情变形的ExpandableListView适配器 显示两级列表
 * 
 */
public class MoodDetailAdapter extends BaseExpandableListAdapter {
	public static final int TOP = 1;
	public static final int CENTER = 2;
	public static final int BOTTOM = 3;

	Context context;
	LayoutInflater inflater;
	Mood mood;

	/**
	 * The loader is a process-wide singleton, so every adapter and screen that uses it shares its
	 * configuration and caches.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public MoodDetailAdapter(Context context, Mood mood) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.mood = mood;
		// Configures the singleton with default settings built from this context before any
		// displayImage call in this adapter.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// The stub shows while a load runs, ic_empty is used for an empty URI and ic_error on
		// failure. RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory but
		// drops transparency.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// groupPosition is ignored because the only group is the mood itself.
		return mood.getReplies().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Requires mood.getReplies() to be non-null; an empty list gives a group with no children.
		return mood.getReplies().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mood;
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder gHolder = null;
		// Uses the same recycling scheme as the child rows: inflate and tag a holder once, then
		// reuse it for later calls.
		if (convertView == null) {
			gHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.mood_item, null);
			gHolder.photo = (ImageView) convertView
					.findViewById(R.id.mood_user_photo);
			gHolder.name = (TextView) convertView
					.findViewById(R.id.mood_user_name);
			gHolder.time = (TextView) convertView
					.findViewById(R.id.mood_released_time);
			gHolder.content = (TextView) convertView
					.findViewById(R.id.mood_content);
			gHolder.count = (TextView) convertView
					.findViewById(R.id.mood_count);
			convertView.setTag(gHolder);
		} else {
			gHolder = (GroupViewHolder) convertView.getTag();

		}
		gHolder.name.setText(mood.getAuthor());
		gHolder.time.setText(mood.getCreateTime());
		gHolder.content.setText(mood.getTitle());
		gHolder.count.setText(mood.getReplyCount());
		// Starts an asynchronous load of the mood's image into the photo view. The placeholder
		// from options shows until the load finishes.
		imageLoader.displayImage(mood.getTitleurl(), gHolder.photo, options);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder cHolder = null;
		if (convertView == null) {
			cHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.mood_children_item, null);
			cHolder.photo = (ImageView) convertView
					.findViewById(R.id.comment_photo);
			cHolder.name = (TextView) convertView
					.findViewById(R.id.comment_name);
			cHolder.time = (TextView) convertView
					.findViewById(R.id.comment_time);
			cHolder.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			cHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.mood_children_layout);
			convertView.setTag(cHolder);
		} else {
			cHolder = (ChildViewHolder) convertView.getTag();
		}
		cHolder.name.setText(mood.getReplies().get(childPosition).getUserName());
		cHolder.time.setText(mood.getReplies().get(childPosition)
				.getPublishTime());
		cHolder.content.setText(mood.getReplies().get(childPosition)
				.getContent());
		imageLoader.displayImage(mood.getReplies().get(childPosition)
				.getTitleurl(), cHolder.photo, options);

		// The single-reply check comes first because a lone reply is both first and last. It gets
		// the fully framed background instead of bg1. With three replies the rows get bg1, bg2 and
		// bg3 in that order.
		if (getChildrenCount(groupPosition) == 1) {
			cHolder.layout.setBackgroundResource(R.drawable.mood_comment_bg);
		} else if (childPosition == 0) {
			cHolder.layout.setBackgroundResource(R.drawable.mood_comment_bg1);
		} else if (isLastChild) {
			cHolder.layout.setBackgroundResource(R.drawable.mood_comment_bg3);
		} else {
			cHolder.layout.setBackgroundResource(R.drawable.mood_comment_bg2);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches one reply row's views, including the RelativeLayout whose background carries the
	 * framing.
	 */
	static class ChildViewHolder {
		ImageView photo;
		TextView name;
		TextView time;
		TextView content;
		RelativeLayout layout;
	}

	static class GroupViewHolder {
		ImageView photo;
		TextView name;
		TextView time;
		TextView content;
		TextView count;
	}

}
