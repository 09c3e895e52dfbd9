/*
 * Binds ValidationFriend requests from a caller-owned list to validation_list_item rows, one row
 * per entry in order. Each bind looks its views up again and rewrites all of them, so recycled
 * rows carry nothing over.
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
import com.calderio.tax.domian.Users;
import com.calderio.tax.domian.ValidationFriend;
import com.calderio.tax.info.R;
import com.calderio.tax.info.image.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Friend and group request rows: sender avatar and nick, request text and the answer given.
 * Row i is list entry i.
 */
public final class ValidationAdapter extends BaseAdapter {

	private final ArrayList requests;
	private final LayoutInflater inflater;

	public ValidationAdapter(Context context, ArrayList requests) {
		this.requests = requests;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return requests.size();
	}

	@Override
	public Object getItem(int position) {
		return requests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.validation_list_item, parent, false);
		}
		ValidationFriend request = (ValidationFriend) requests.get(position);
		Users fromuser = request.getFromuser();

		// As in MValidationInfo: the avatar loads only for a sender id with iconid 1.
		ImageView iconView = (ImageView) convertView.findViewById(R.id.validation_icon);
		// The URL key is F plus the sender id and the request's update timestamp. For example,
		// sender 7 with timestamp 55 gives F7&updatetimestamp=55.
		if (fromuser != null && fromuser.getId() != null && fromuser.getIconid() == 1) {
			ImageLoader.getInstance().displayImage(AppConfig.avatarUrl + "F" + fromuser.getId()
					+ "&updatetimestamp=" + request.getUpdatetimestamp(), iconView,
					DisplayOptionsFactory.createDisplayOptions());
		} else {
			// Cancelling first stops a load started for an earlier row of this recycled view from
			// replacing the default image.
			ImageLoader.getInstance().cancelDisplayTask(iconView);
			iconView.setImageResource(R.drawable.btn_default);
		}

		// The sender's own nick is preferred. When the sender or its nick is null, the alias nick
		// stored on the request is shown instead.
		String nick = fromuser != null ? fromuser.getSelfnick() : null;
		((TextView) convertView.findViewById(R.id.validation_nick)).setText(nick != null ? nick : request.getFromaliasnick());
		((TextView) convertView.findViewById(R.id.validation_msg)).setText(request.getAddmsg());
		// Only "agree" and "refuse" get a label; any other answer, including null, leaves the
		// state text empty.
		String state = "";
		if ("agree".equals(request.getAgreeornot())) {
			state = "已同意";
		} else if ("refuse".equals(request.getAgreeornot())) {
			state = "已拒绝";
		}
		((TextView) convertView.findViewById(R.id.validation_state)).setText(state);
		return convertView;
	}
}
