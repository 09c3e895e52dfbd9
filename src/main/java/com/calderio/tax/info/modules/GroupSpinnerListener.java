package com.calderio.tax.info.modules;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Friends;

final class GroupSpinnerListener
        implements AdapterView.OnItemSelectedListener {
    final AddFriendAct owner;

    GroupSpinnerListener(AddFriendAct addfriendact) {
        super();
        owner = addfriendact;
    }

    /**
     * Assumes spinner position matches the app's group list. The nick check guards this, and on
     * a mismatch parentGroupId keeps its previous group id.
     */
    public final void onItemSelected(AdapterView adapterview, View view, int position, long id) {
        String selectedItem = owner.spinner.getSelectedItem().toString();
        Log.d("AddFriendAct Spinner selectedValue", selectedItem);
        if (selectedItem.equals(((Friends) ((ImApp) owner.getApplication()).getFriendGroups().get(position)).getNick())) {
            owner.parentGroupId = ((Friends) ((ImApp) owner.getApplication()).getFriendGroups().get(position)).getGroupid();
            Log.d("AddFriendAct Spinner selected groupId", owner.parentGroupId);
        }
    }

    public final void onNothingSelected(AdapterView adapterview) {
    }
}
