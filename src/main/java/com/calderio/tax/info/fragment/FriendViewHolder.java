/*
 * Caches one friend row's icon and name views; FriendsAdapter stores it as the row's tag for
 * reuse.
 */
package com.calderio.tax.info.fragment;

import android.widget.ImageView;
import android.widget.TextView;

final class FriendViewHolder {
	
	final FriendsAdapter adapter;
	ImageView iconView ;
	TextView nameView;
	
	FriendViewHolder(FriendsAdapter a) {
		adapter = a;
		iconView = null;
		nameView = null;
	}
	
}
