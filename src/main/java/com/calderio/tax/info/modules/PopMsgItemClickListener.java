/*
 * Opens a recommendation screen for the tapped pop-up message.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calderio.tax.domian.Popmsg;

final class PopMsgItemClickListener implements AdapterView.OnItemClickListener {
    final MPopMsg owner;

    PopMsgItemClickListener(MPopMsg owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        // The position indexes owner.messages directly, so that list must be in the adapter's
        // order. The Popmsg travels in the intent under popmsg, which requires it to be
        // Serializable or Parcelable.
        Popmsg recommend = (Popmsg) this.owner.messages.get(position);
        Intent intent = new Intent(this.owner, MRecommend.class);
        intent.putExtra("popmsg", recommend);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.owner.startActivity(intent);
    }
}
