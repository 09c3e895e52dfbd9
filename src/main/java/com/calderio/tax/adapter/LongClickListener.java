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
        owner.imageDialog.setCanceledOnTouchOutside(true);
        owner.imageDialog.show();
        owner.imageDialog.setTag(Integer.valueOf(position));
        return false;
    }
}
