/*
 * Opens ImageActivity for a tapped chat image. It passes the path or URL held in the image view's
 * tag as "picPath" and the attribute name, "code" or "url", as "isAttrVal". The row is recorded as
 * the adapter's selected position first.
 */
package com.calderio.tax.adapter;

import android.content.Intent;
import android.view.View;

import com.calderio.tax.info.modules.ImageActivity;

final class ImageClickListener implements View.OnClickListener {
    final ChatAdapter owner;
    private final int position;
    private final ChatViewHolder holder;
    private final String attrName;

    ImageClickListener(ChatAdapter owner, int position, ChatViewHolder holder, String attrName) {
        this.owner = owner;
        this.position = position;
        this.holder = holder;
        this.attrName = attrName;
    }

    @Override
    public final void onClick(View v) {
        owner.setSelectedPosition(position);

        Intent i = new Intent(owner.context, ImageActivity.class);

        Object imagePathObj = holder.imageView.getTag();
        String imagePath = imagePathObj != null ? imagePathObj.toString() : "";

        // With no tag the selection is still updated, but no activity starts.
        if (imagePath == null || "".equals(imagePath)) {
            return;
        }

        i.putExtra("picPath", imagePath);
        i.putExtra("isAttrVal", attrName);
        owner.context.startActivity(i);
    }
}
