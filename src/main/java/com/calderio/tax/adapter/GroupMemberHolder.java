/*
 * Caches one member row's avatar, name, nickname and badge views.
 */
package com.calderio.tax.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupMemberHolder {
	ImageView avatarView;
	TextView nameView;
	TextView nickView;
	TextView adminView;
}
