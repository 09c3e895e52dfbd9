/*
 * Lists search results for groups inside AddFriendAct, reading groupList from the owner on every
 * call so the rows follow its current contents. Rows reuse a GroupViewHolder stored in the view
 * tag. Each bind loads the group avatar through ImageLoader and sets the name and signature. It
 * also attaches a fresh JoinGroupListener for the group that the row now shows.
 */
package com.calderio.tax.info.modules;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.domian.Classs;
import com.calderio.tax.info.R;
import com.calderio.tax.info.image.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

final class GroupListAdapter
        extends BaseAdapter
{
    final AddFriendAct owner;

    GroupListAdapter(AddFriendAct addfriendact) {
        super();
        this.owner = addfriendact;
    }

    public final int getCount() {
        // The count comes from the live owner list, so the list must be changed together with a
        // data-change notification to keep count and rows in step.
        return this.owner.groupList.size();
    }

    public final Object getItem(int position) {
        return this.owner.groupList.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        StringBuffer iconUrl;
        Classs group = (Classs)this.owner.groupList.get(position);
        // Child views are looked up only when a row is first inflated. Recycled rows take them
        // from the holder in the tag.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = this.owner.inflater.inflate(R.layout.group_list_item, null);
            holder.icon = (ImageView)convertView.findViewById(R.id.img_group);
            holder.name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.about = (TextView)convertView.findViewById(R.id.tv_about);
            holder.groupAdd = (TextView)convertView.findViewById(R.id.tv_groupadd);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        if (holder.icon != null) {
            // Builds the avatar URL as avatarUrl + "C" + id + "&updatetimestamp=" + timestamp, so
            // group 7 at timestamp 100 ends in "C7&updatetimestamp=100".
            iconUrl = new StringBuffer(AppConfig.avatarUrl);
            String groupKey = "C" + group.getId();

            if (groupKey != null) {
                iconUrl.append(groupKey);
                iconUrl.append("&updatetimestamp=");
                iconUrl.append(group.getUpdatetimestamp());
            }


           ImageLoader.getInstance().displayImage(iconUrl.toString(), holder.icon, DisplayOptionsFactory.createDisplayOptions());
        }
        if (holder.name != null) {
            holder.name.setText(group.getName());
        }
        if (holder.about != null) {
            holder.about.setText(group.getSign());
        }
        if (holder.groupAdd != null) {
            // A new listener is built on each bind, so a recycled row's button joins the group it
            // now shows rather than one it showed before.
            holder.groupAdd.setOnClickListener(new JoinGroupListener(this, group));
        }
        return convertView;
    }
}
