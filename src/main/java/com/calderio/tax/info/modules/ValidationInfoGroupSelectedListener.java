package com.calderio.tax.info.modules;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Friends;

final class ValidationInfoGroupSelectedListener implements AdapterView.OnItemSelectedListener {
    final MValidationInfo info;

    ValidationInfoGroupSelectedListener(MValidationInfo info) {
        this.info = info;
    }

    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        String strSelectedValue = this.info.spinner.getSelectedItem().toString();
        Log.d("AddFriendAct Spinner selectedValue", strSelectedValue);
        // groupId changes only when the spinner text equals the nick at the same position in
        // getFriendGroups(). This means both must share one order. Otherwise the previous groupId stays.
        if (strSelectedValue.equals(((Friends) ((ImApp) this.info.getApplication()).getFriendGroups().get(position)).getNick())) {
            this.info.groupId = ((Friends) ((ImApp) this.info.getApplication()).getFriendGroups().get(position)).getGroupid();
            Log.d("AddFriendAct Spinner selected groupId", this.info.groupId);
        }
    }

    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
