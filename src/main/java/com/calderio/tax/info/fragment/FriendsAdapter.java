/*
 * Binds the fragment's friendsList to the search result list, one row per Friends showing avatar
 * and nick. getCount and getItem treat a null list as empty.
 */
package com.calderio.tax.info.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderio.tax.domian.Friends;
import com.calderio.tax.info.R;

final class FriendsAdapter extends BaseAdapter {
	
	final FriendsFragment fragment;
	FriendsAdapter(FriendsFragment f){
		fragment = f;
	}
			
	@Override
	public final int getCount() {
		return fragment.friendsList!=null?fragment.friendsList.size(): 0;
	}

	@Override
	public final Object getItem(int position) {
		return fragment.friendsList!=null?fragment.friendsList.get(position):null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		FriendViewHolder holder;
		// A row is inflated only when no recycled row is passed in. A recycled row brings its
		// holder through the tag, which skips the findViewById lookups.
		if (row == null)
		{
			LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
			row = inflater.inflate(R.layout.list_item, null);
			holder = new FriendViewHolder(this);
			holder.iconView = (ImageView) row.findViewById(R.id.imageView_item);
			holder.nameView = (TextView) row.findViewById(R.id.textView_item);
			row.setTag(holder);
		}else{
			holder = (FriendViewHolder) row.getTag();
		}

		Friends friend = (Friends) fragment.friendsList.get(position);
		//加载头像
		if (holder.iconView != null) {
			// Example: friendid 12 and updatetimestamp 345 give "F12&updatetimestamp=345" after
			// AppConfig.avatarUrl, so a new timestamp changes the address. An iconid of 1 loads
			// the image; any other value shows the default background.
			fragment.loadImage(holder.iconView, "F"+friend.getFriendid()+"&updatetimestamp="+friend.getUpdatetimestamp(), friend.getIconid().intValue());
		}
		if (holder.nameView != null) {
			holder.nameView.setText(friend.getNick());
		}
		return row;
	}

}
