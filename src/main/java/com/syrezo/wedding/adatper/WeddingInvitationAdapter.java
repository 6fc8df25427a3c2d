/*
 * Backs an expandable list of wedding sessions. groups holds one header per session, and childs
 * holds that session's detail rows at the same index. Group rows show the title and an up or down
 * arrow for the expansion state. Child rows show hotel, address and time; their process button
 * opens WeddingProcessActivity with the procedure text as the content extra.
 */
package com.syrezo.wedding.adatper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.syrezo.wedding.activity.WeddingProcessActivity;
import com.syrezo.wedding.domain.WeddingInvitationChildren;
import com.syrezo.wedding.domain.WeddingInvitationGroup;

import java.util.List;

/**
 * 通知函的场次列表：每场一组，子项为酒店、地址、时间和婚礼流程
 */
public class WeddingInvitationAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<WeddingInvitationGroup> groups;
	/**
	 * Parallel to groups: entry n is the list of children of group n, so both lists must have the
	 * same length. An empty inner list gives a group with nothing to expand.
	 */
	private List<List<WeddingInvitationChildren>> childs;

	public WeddingInvitationAdapter(Context context,
			List<WeddingInvitationGroup> groups,
			List<List<WeddingInvitationChildren>> childs) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.childs = childs;
	}

	/**
	 * Returns the stored nested list itself, so changes made through it show up once the adapter
	 * is notified.
	 */
	public List<List<WeddingInvitationChildren>> getChild() {
		return childs;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, so the title and arrow are set again on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wedding_invitation_group, null);
		}
		((TextView) convertView.findViewById(R.id.invitation_group_title))
				.setText(groups.get(groupPosition).getGroupTitle());
		((ImageView) convertView.findViewById(R.id.invitation_arrow))
				.setImageResource(isExpanded ? R.drawable.invitation_up
						: R.drawable.invitation_down);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wedding_invitation_child, null);
		}
		// Final so the click listener can capture it; each listener sends the procedure of this
		// exact child.
		final WeddingInvitationChildren child = childs.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.invitation_hotel)).setText(child.getHotel());
		((TextView) convertView.findViewById(R.id.invitation_address)).setText(child.getAddress());
		((TextView) convertView.findViewById(R.id.invitation_time)).setText(child.getTime());
		// A new listener is set on every bind, so a recycled row always opens the procedure of the
		// child it now shows.
		convertView.findViewById(R.id.invitation_process).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, WeddingProcessActivity.class);
						intent.putExtra("content", child.getProcedure());
						context.startActivity(intent);
					}
				});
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
}
