/*
 * Lists groups with an avatar, name and signature. Each recycled row keeps its views in a
 * GroupHolder tag, so list_item is inflated only once per row. The avatar URL is avatarUrl plus
 * "C" and the group id, then the group's update timestamp, so a changed timestamp yields a new URL
 * to load.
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
import com.calderio.tax.domian.Groups;
import com.calderio.tax.info.R;
import com.calderio.tax.info.image.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public final class GroupAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes to the caller's list show after the next redraw.
	 */
	private ArrayList groups;

	private Context context;

	public GroupAdapter(Context context, ArrayList groups){
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Groups group = (Groups)groups.get(position);


		GroupHolder holder;

		if (convertView == null && context != null) {

			LayoutInflater inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new GroupHolder();

			holder.iconView = (ImageView) convertView.findViewById(R.id.imageView_item);
			holder.nameView = (TextView) convertView.findViewById(R.id.textView_item);
			holder.signView =(TextView) convertView.findViewById(R.id.tv_gsign);

			convertView.setTag(holder);
		} else {

			holder = (GroupHolder) convertView.getTag();

			}


		StringBuffer groupUrl = new StringBuffer(AppConfig.avatarUrl);

		// Group 15 with timestamp 99 appends "C15&updatetimestamp=99" to the base.
		String groupKey = "C"+group.getId();

		if (groupKey != null) {
			groupUrl.append(groupKey);
			groupUrl.append("&updatetimestamp=");
			groupUrl.append(group.getUpdatetimestamp());
		}

		// The image load is skipped for a layout without the icon view.
		if(holder.iconView!=null) {
			ImageLoader.getInstance().displayImage(groupUrl.toString(), holder.iconView, DisplayOptionsFactory.createDisplayOptions());
		}

		holder.nameView.setText(group.getNick());
		holder.signView.setText(group.getSign());

		return convertView;
	}


}
