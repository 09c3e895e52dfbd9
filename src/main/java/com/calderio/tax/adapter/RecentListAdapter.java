/*
 * Shows Speaking entries as recent-chat rows: avatar, friend or group name, time, last message
 * with face tags rendered, and an unread badge. Each row view carries a RecentHolder tag so
 * recycled views skip the findViewById lookups. Every field is rewritten on each bind, so nothing
 * from the previous entry stays on a reused row.
 */
package com.calderio.tax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.network.EmojiParser;
import app.network.TimeFormatter;
import com.calderio.tax.AppConfig;
import com.calderio.tax.domian.Speaking;
import com.calderio.tax.info.R;
import com.calderio.tax.info.image.DisplayOptionsFactory;
import com.calderio.tax.info.views.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of the recent chats SwipeListView. The list is the caller's own, so removals made on it
 * directly show after notifyDataSetChanged.
 */
public final class RecentListAdapter extends BaseAdapter {

	private final List items;
	private final LayoutInflater inflater;

	public RecentListAdapter(Context context, List items, SwipeListView listView) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Drops the row from the list only; the stored conversation stays.
	 */
	public void removeItem(int position) {
		// Later rows shift up by one. An index outside the list throws from List.remove before the
		// notify.
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentHolder holder;
		// A fresh view gets a new holder stored as its tag; a recycled view returns the holder
		// stored when it was first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recent_list_item, parent, false);
			holder = new RecentHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.recent_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.recent_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.recent_time);
			holder.messageView = (TextView) convertView.findViewById(R.id.recent_message);
			holder.countView = (TextView) convertView.findViewById(R.id.recent_count);
			convertView.setTag(holder);
		} else {
			holder = (RecentHolder) convertView.getTag();
		}

		Speaking speaking = (Speaking) items.get(position);
		String avatar = null;
		// The avatar key depends on the type. "talk" rows use F plus the friend id, and
		// "grouptalk" rows use C plus the class id, each with the update timestamp appended so a
		// new timestamp yields a new URL. For example, friend 42 with timestamp 1000 gives
		// F42&updatetimestamp=1000.
		if ("talk".equals(speaking.getType())) {
			avatar = "F" + speaking.getFriendid() + "&updatetimestamp=" + speaking.getUpdatetimestamp();
		} else if ("grouptalk".equals(speaking.getType())) {
			avatar = "C" + speaking.getClassid() + "&updatetimestamp=" + speaking.getUpdatetimestamp();
		}
		if (avatar != null) {
			ImageLoader.getInstance().displayImage(AppConfig.avatarUrl + avatar, holder.iconView,
					DisplayOptionsFactory.createDisplayOptions());
		} else {
			// Any other type first cancels a load still pending for this recycled ImageView, so an
			// earlier row's avatar cannot land here, and then shows the default image.
			ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
			holder.iconView.setImageResource(R.drawable.btn_default);
		}

		holder.nameView.setText("grouptalk".equals(speaking.getType()) ? speaking.getGroupName() : speaking.getFriendName());
		holder.timeView.setText(TimeFormatter.formatDateLabel(speaking.getTime()));
		String message = speaking.getMessage();
		// Face tags are restored and then formatted for display; a null message shows as empty
		// text.
		holder.messageView.setText(message != null ? EmojiParser.formatFaceTags(EmojiParser.restoreFaceTags(message), false) : "");
		// The badge shows only a positive count and is hidden otherwise, which also clears a badge
		// left on a recycled view.
		if (speaking.getNewNum() > 0) {
			holder.countView.setText(String.valueOf(speaking.getNewNum()));
			holder.countView.setVisibility(View.VISIBLE);
		} else {
			holder.countView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views; it is filled once per inflated view and reused on every rebind.
	 */
	static final class RecentHolder {
		ImageView iconView;
		TextView nameView;
		TextView timeView;
		TextView messageView;
		TextView countView;
	}
}
