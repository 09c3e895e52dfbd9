/*
 * List click handler for MValidation that opens MValidationInfo for the tapped friend request.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calderio.tax.domian.ValidationFriend;

final class ValidationItemClickListener implements AdapterView.OnItemClickListener {
    final MValidation validation;

    ValidationItemClickListener(MValidation validation) {
        this.validation = validation;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this.validation, MValidationInfo.class);
        // The list position indexes validationFriends directly, so the list must show that list in
        // the same order, with no header rows.
        intent.putExtra("validationFriend", (ValidationFriend) this.validation.validationFriends.get(position));
        this.validation.startActivity(intent);
    }
}
