/*
 * Opens the adapter's shared action dialog on a long press and tags the dialog with the row
 * position, so its users can read which message was pressed.
 */
package com.calderio.tax.adapter;

import android.view.View;

final class LongClickListener implements View.OnLongClickListener {
    final ChatAdapter owner;
    private final int position;

    LongClickListener(ChatAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        owner.actionDialog.setCanceledOnTouchOutside(true);
        owner.actionDialog.show();
        owner.actionDialog.setTag(Integer.valueOf(position));
        // Returning false reports the long press as unconsumed.
        return false;
    }
}
