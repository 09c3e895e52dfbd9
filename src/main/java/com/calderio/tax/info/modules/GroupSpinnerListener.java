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
     * Assumes spinner position i matches the app's group list. The nick check guards this, and on
     * a mismatch parentGroupId keeps its previous group id.
     */
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        String SelectedItem = owner.spinner.getSelectedItem().toString();
        Log.d("AddFriendAct Spinner selectedValue", SelectedItem);
        if (SelectedItem.equals(((Friends) ((ImApp) owner.getApplication()).getGroups().get(i)).getNick())) {
            owner.parentGroupId = ((Friends) ((ImApp) owner.getApplication()).getGroups().get(i)).getGroupid();
            Log.d("AddFriendAct Spinner selected groupId", owner.parentGroupId);
        }
    }

    public final void onNothingSelected(AdapterView adapterview) {
    }
}
