package com.calderio.tax.info.modules;

import android.view.View;

import com.calderio.tax.AppConfig;
import com.calderio.tax.domian.Classs;
import com.calderio.tax.info.R;

final class JoinGroupListener
        implements View.OnClickListener {
    private final Classs group;
    final GroupListAdapter adapter;

    JoinGroupListener(GroupListAdapter grouplistadapter, Classs group) {
        super();
        adapter = grouplistadapter;
        this.group = group;
    }

    /**
     * Acts only when addFlag is 2, the group mode.
     */
    public final void onClick(View view) {
        if (adapter.owner.addFlag == 2) {
            // If the tapped group needs verification, this switches to the join-message screen and makes
            // the title-bar button send the request. Otherwise it joins at once with an empty message.
            adapter.owner.verify = group.getVerify();
            if (adapter.owner.verify.equals(Integer.valueOf(1))) {
                adapter.owner.groupInfoLayout.setVisibility(View.GONE);
                adapter.owner.addLayout.setVisibility(View.GONE);
                adapter.owner.searchLayout.setVisibility(View.GONE);
                adapter.owner.addGroupLayout.setVisibility(View.VISIBLE);
                adapter.owner.titleBar.addRightButton("", R.drawable.success, new JoinGroupConfirmListener(this, group));
                adapter.owner.showInfoKeyboard();
            } else if (AppConfig.currentUserId != null && group.getId() != null)
                adapter.owner.joinGroup(AppConfig.currentUserId, group.getId(), "");
        }
    }
}
