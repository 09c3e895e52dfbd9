/*
 * Lists group members with an avatar, user name, in-group nickname and a role badge. The avatar
 * key is "F" plus the user id. It carries the friend's update timestamp only when the member is a
 * known friend. The badge depends on the isadmin and ismaster values.
 */
package com.calderio.tax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.domian.FriendInfo;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.domian.GroupMember;
import com.calderio.tax.info.R;
import com.calderio.tax.info.image.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public final class GroupMemberAdapter  extends BaseAdapter{

	private ArrayList members;


	private Context context;



	public GroupMemberAdapter(Context context, ArrayList members) {
		this.context = context;
		this.members = members;
	}


	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the GroupMember; callers read the member from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GroupMemberHolder holder = null;

		GroupMember member =  (GroupMember)members.get(position);

		if (convertView == null) {

			if(context!=null) {
				LayoutInflater inflater = LayoutInflater.from(context);

				holder = new GroupMemberHolder();

				convertView = inflater.inflate(R.layout.group_member_item, null);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.headimg);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.nickView = (TextView) convertView.findViewById(R.id.tv_selfnick);
				holder.adminView = (TextView) convertView.findViewById(R.id.tv_isgroup);
				convertView.setTag(holder);
			}
		} else {
			holder = (GroupMemberHolder) convertView.getTag();

		}

		if(member!=null) {

			if(holder.avatarView!=null) {

				StringBuffer iconUrl = new StringBuffer(AppConfig.avatarUrl);
				// User 8 who is a friend with timestamp 30 gives "F8&updatetimestamp=30". A user
				// who is not a friend gives "F8&updatetimestamp=" with nothing after it.
				String contactid = "F" + member.getUserid();
				Friends friend = FriendInfo.GetFriends(member.getUserid());
				if (contactid != null) {
					iconUrl.append(contactid);
					iconUrl.append("&updatetimestamp=");
					if(friend!=null){
						iconUrl.append(friend.getUpdatetimestamp());
					}

				}

				ImageLoader.getInstance().displayImage(iconUrl.toString(), holder.avatarView, DisplayOptionsFactory.createDisplayOptions());
			}

			holder.nameView.setText(member.getUname());
			holder.nickView.setText(member.getSelfnick());
			int isadmin = member.getIsadmin();
			int ismaster = member.getIsmaster();

			// isadmin 1 with ismaster not 1 shows the administrator label, and both 1 shows the
			// group-owner label. Any other combination, including ismaster 1 alone, hides the
			// badge. Setting GONE explicitly matters because a recycled row may still show a
			// previous member's badge.
			if ((isadmin == 1)&&(ismaster != 1)) {
				holder.adminView.setVisibility(View.VISIBLE);
				holder.adminView.setText("管理员");
			}else if((ismaster == 1)&&(isadmin == 1)){
				holder.adminView.setVisibility(View.VISIBLE);
				holder.adminView.setText("群主");
			}else{
				holder.adminView.setVisibility(View.GONE);
			}
		}


		return convertView;
	}
}
