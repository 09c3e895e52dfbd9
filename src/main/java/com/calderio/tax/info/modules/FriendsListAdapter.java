/*
 * Feeds an expandable friends list. Each group row shows a name and an online count, and each
 * child row shows one Friends entry with status icons, nick, signature and avatar. Groups come
 * from a list indexed by position. Children come from a map from Integer group position to an
 * ArrayList of Friends. A friend counts as online when its PC or phone status equals 1. Both row
 * kinds tag their view with group and child positions so a click handler can recover them.
 */
package com.calderio.tax.info.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderio.tax.domian.Friends;
import com.calderio.tax.info.R;

import java.util.ArrayList;
import java.util.Map;

public final class FriendsListAdapter extends BaseExpandableListAdapter {

    private ArrayList groups;
    private Context context = null;
    /**
     * Keys must be Integer objects, because each lookup boxes the position with Integer.valueOf,
     * so a map keyed by Long would never match.
     */
    private Map childMap;
    /**
     * Scratch counter shared by getGroupView calls. It is reset at the start of each call, so it
     * only holds the count for the group drawn last.
     */
    private int onlineCount = 0;

    public FriendsListAdapter(Context context, ArrayList groups, Map childMap) {
        this.context = context;
        this.groups = groups;
        this.childMap = childMap;
    }

    public final Object getChild(int gPosition, int cPosition) {
        // A group with no map entry has a child count of 0, so the list never asks for its
        // children and this cast and lookup are not reached for it.
        return ((ArrayList) childMap.get(Integer.valueOf(gPosition))).get(cPosition);
    }

    public final long getChildId(int gPosition, int cPosition) {
        return cPosition;
    }

    public final View getChildView(int gPosition, int cPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Friends friends = (Friends) getChild(gPosition, cPosition);
        if (convertView == null) {
            // A recycled row is reused as it is, so every view below is set again on each call to
            // avoid showing a previous friend's state.
            convertView = (LayoutInflater.from(context)).inflate(R.layout.contact_list_item_for_buddy, null);
        }
        ImageView onlineIcon = (ImageView) convertView.findViewById(R.id.stateicon);
        // Online means PC status 1 or phone status 1, which uses Integer equality, so a friend
        // with phone status 1 and PC status 0 shows the icon.
        if (friends.getPcStatus().equals(Integer.valueOf(1)) || friends.getPhStatus().equals(Integer.valueOf(1)))
            onlineIcon.setVisibility(View.VISIBLE);
        else
            onlineIcon.setVisibility(View.GONE);

        TextView NickName = (TextView) convertView.findViewById(R.id.contact_list_item_name);
        TextView LabelText = (TextView) convertView.findViewById(R.id.contact_imgtag);


        if (NickName != null) NickName.setText(friends.getNick());
        if (LabelText != null) {
            // PC status wins over phone status, so a friend online on both shows the PC badge
            // only.
            if (friends.getPcStatus().equals(Integer.valueOf(1))) {
                LabelText.setVisibility(View.VISIBLE);
                LabelText.setBackgroundResource(R.drawable.pc);
            }else if (friends.getPhStatus().equals(Integer.valueOf(1))) {

                LabelText.setVisibility(View.VISIBLE);
                LabelText.setBackgroundResource(R.drawable.iphone_online);
            } else {
                // INVISIBLE keeps the badge's space, so names stay aligned with rows that do show
                // a badge.
                LabelText.setVisibility(View.INVISIBLE);
            }
        }
        TextView SignText = (TextView) convertView.findViewById(R.id.tv_sign);
        SignText.setText(friends.getSign());
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
        imageView.setTag(friends.getFriendid());
        if (imageView != null) {
            // The timestamp is part of the key, so friend 42 at timestamp 100 loads
            // "F42&updatetimestamp=100", and a new timestamp loads a fresh image.
            String iconKey = "F" + friends.getFriendid() + "&updatetimestamp=" + friends.getUpdatetimestamp();
            friends.getIconid().intValue();
            MHome.loadImage(imageView, iconKey);
        }
        // These two tags carry group and child positions for whoever handles clicks on the row.
        convertView.setTag(R.id.xxx01, Integer.valueOf(gPosition));
        convertView.setTag(R.id.xxx02, Integer.valueOf(cPosition));
        return convertView;
    }

    public final int getChildrenCount(int gPosition) {
        // Returns 0 when the map or the group's entry is missing, instead of failing.
        return childMap == null || childMap.get(Integer.valueOf(gPosition)) == null ? 0 : ((ArrayList) childMap.get(Integer.valueOf(gPosition))).size();
    }

    public final Object getGroup(int gPosition) {
        return groups.get(gPosition);
    }

    public final int getGroupCount() {
        return groups.size();
    }

    public final long getGroupId(int gPosition) {
        return gPosition;
    }

    public final View getGroupView(int gPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        onlineCount = 0;
        if (childMap != null && gPosition >= 0 && childMap.get(Integer.valueOf(gPosition)) != null) {
            // Counts the friends in this group who are online on PC or phone, using the same rule
            // as the child rows.
            for (int i = 0; i < ((ArrayList) childMap.get(Integer.valueOf(gPosition))).size(); i++)
                if (((Friends) ((ArrayList) childMap.get(Integer.valueOf(gPosition))).get(i)).getPcStatus().equals(Integer.valueOf(1)) || ((Friends) ((ArrayList) childMap.get(Integer.valueOf(gPosition))).get(i)).getPhStatus().equals(Integer.valueOf(1)))
                    onlineCount = 1 + onlineCount;

        }
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_buddy_list_group, null);
        TextView groupName = (TextView) convertView.findViewById(R.id.group_name);
        groupName.setText(getGroup(gPosition).toString());
        TextView onlineText = (TextView) convertView.findViewById(R.id.online_count);
        // Shows online over total, so 2 of 5 friends online reads "2/5".
        onlineText.setText(new StringBuilder(String.valueOf(onlineCount)).append("/").append(getChildrenCount(gPosition)).toString());
        ImageView indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
        if (isExpanded)
            indicator.setBackgroundResource(R.drawable.indicator_expanded);
        else
            indicator.setBackgroundResource(R.drawable.indicator_unexpanded);
        convertView.setTag(R.id.xxx01, Integer.valueOf(gPosition));
        // A child position of -1 marks the row as a group header rather than a friend.
        convertView.setTag(R.id.xxx02, Integer.valueOf(-1));
        return convertView;
    }

    public final boolean hasStableIds() {
        return true;
    }

    public final boolean isChildSelectable(int gPosition, int cPosition) {
        return true;
    }
}
