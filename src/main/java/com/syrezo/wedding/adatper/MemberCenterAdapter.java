/*
 * Feeds an expandable list in which each MemberCenterMsg is a group. The group's title heads a
 * collapsible block, and the entries from its getMsgs() are the child rows, each showing a send
 * time and content. Group and child views are recycled through holders kept in each view's tag.
 * Backgrounds and the arrow image switch with the group's expansion state, and the last child gets
 * its own background so the block closes off.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.syrezo.wedding.bean.MemberCenterMsg;

import java.util.List;

/**
 * 会员中心分组列表适配器
 * 
 */
public class MemberCenterAdapter extends BaseExpandableListAdapter {

	Context context;
	LayoutInflater inflater;
	/**
	 * The list is kept exactly as passed, and every count and lookup reads it live, so a caller
	 * that changes it must call notifyDataSetChanged.
	 */
	List<MemberCenterMsg> centerMsg;

	public MemberCenterAdapter(Context context, List<MemberCenterMsg> msgs) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.centerMsg = msgs;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return centerMsg.get(groupPosition).getMsgs().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the child's index inside its group, so the same id appears under every
		// group that has that many children.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Depends on every MemberCenterMsg returning a non-null getMsgs() list.
		return centerMsg.get(groupPosition).getMsgs().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return centerMsg.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return centerMsg.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder gHolder = null;
		// A fresh row is inflated only when there is no recycled view; a recycled view already
		// carries its GroupViewHolder in its tag, which skips the findViewById lookups.
		if (convertView == null) {
			gHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.member_center_group, null);
			gHolder.arrow = (ImageView) convertView
					.findViewById(R.id.member_arrow);
			gHolder.title = (TextView) convertView
					.findViewById(R.id.member_title);
			convertView.setTag(gHolder);
		} else {
			gHolder = (GroupViewHolder) convertView.getTag();
		}
		gHolder.title.setText(centerMsg.get(groupPosition).getTitle());
		// The expansion state decides both background and arrow, and both must be set on every
		// call because a recycled view keeps whatever the previous group gave it.
		if (isExpanded) {
			convertView.setBackgroundResource(R.drawable.member_edit_bg2);
			gHolder.arrow.setImageResource(R.drawable.invitation_up);
		} else {
			convertView.setBackgroundResource(R.drawable.member_edit_bg1);
			gHolder.arrow.setImageResource(R.drawable.invitation_down);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder cHolder = null;
		if (convertView == null) {
			cHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.member_center_children,
					null);
			cHolder.time = (TextView) convertView.findViewById(R.id.member_time);
			cHolder.content = (TextView) convertView
					.findViewById(R.id.member_content);
			convertView.setTag(cHolder);
		} else {
			cHolder = (ChildViewHolder) convertView.getTag();
		}
		cHolder.time.setText(centerMsg.get(groupPosition).getMsgs()
				.get(childPosition).getSendTime());
		cHolder.content.setText(centerMsg.get(groupPosition).getMsgs()
				.get(childPosition).getContent());
		// The last child of a group takes the closing background (bg4), and every other child
		// takes bg3. With three messages the rows come out bg3, bg3, bg4.
		if (isLastChild) {
			convertView.setBackgroundResource(R.drawable.member_edit_bg4);
		} else {
			convertView.setBackgroundResource(R.drawable.member_edit_bg3);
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
	 * Caches the child's sub-views and lives in the row's tag.
	 */
	static class ChildViewHolder {
		TextView time;
		TextView content;
	}

	static class GroupViewHolder {
		TextView title;
		ImageView arrow;
	}

}
