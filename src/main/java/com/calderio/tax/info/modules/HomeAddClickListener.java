/*
 * Opens a profile or add page from the home screen, chosen by the flag given at construction.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.view.View;

final class HomeAddClickListener implements View.OnClickListener {
    private final int flag;
    final MHome owner;

    HomeAddClickListener(MHome owner, int flag) {

        super();
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final void onClick(View v) {

        // Flag 0 opens MmyInfo with type U. Any other flag opens AddFriendAct.
        if(this.flag == 0) {
            Intent intent = new Intent(this.owner, MmyInfo.class);
            intent.putExtra("type", "U");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.owner.startActivity(intent);
        }
        else {
            // Flag 1 sets the add-friend title and flag 2 the add-group title. Any other flag
            // leaves currentTitle as it was.
            if(this.flag == 1) {
                this.owner.currentTitle = "添加好友";
            }
            else if (this.flag == 2) {
                this.owner.currentTitle = "添加群";
            }
            else if (this.flag == 0) {
                this.owner.currentTitle = "个人资料";
            }

            Intent intent = new Intent(this.owner, AddFriendAct.class);
            // addFlag is only passed when currentTitle is non-empty. This means a flag of 3 still
            // sends it if an earlier click had set a title.
            if(this.owner.currentTitle != null && !this.owner.currentTitle.equals("")) {
                intent.putExtra("addFlag", this.flag);
            }

            // FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and closes the
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.owner.startActivity(intent);
        }
    }
}
