/*
 * Adapts a caller-owned list of Popmsg objects to rows of the popmsg_list_item layout, one row per
 * entry in list order. Recycled row views are reused as given, and their three text fields are
 * rewritten on every getView call.
 */
package com.calderio.tax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.network.TimeFormatter;
import com.calderio.tax.domian.Popmsg;
import com.calderio.tax.info.R;

import java.util.ArrayList;

/**
 * Push message rows: title, time and text. Row i is list entry i (no header rows).
 */
public final class MessageListAdapter extends BaseAdapter {

	private final ArrayList messages;
	private final LayoutInflater inflater;

	public MessageListAdapter(Context context, ArrayList messages) {
		this.messages = messages;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popmsg_list_item, parent, false);
		}
		// Every entry must be a Popmsg, since the list is raw, or this cast fails. A null
		// timestamp leaves the time field empty rather than formatting a value.
		Popmsg popmsg = (Popmsg) messages.get(position);
		((TextView) convertView.findViewById(R.id.popmsg_title)).setText(popmsg.getTitle());
		((TextView) convertView.findViewById(R.id.popmsg_time)).setText(
				popmsg.getTimestamp() != null ? TimeFormatter.formatDateLabel(popmsg.getTimestamp().longValue()) : "");
		((TextView) convertView.findViewById(R.id.popmsg_content)).setText(popmsg.getContent());
		return convertView;
	}
}
