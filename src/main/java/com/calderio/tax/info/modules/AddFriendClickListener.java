package com.calderio.tax.info.modules;

import android.view.View;

final class AddFriendClickListener
  implements View.OnClickListener
{
  final AddFriendAct addFriendAct;

  AddFriendClickListener(AddFriendAct paramAddFriendAct)
  {
    this.addFriendAct = paramAddFriendAct;
  }

  @Override
  public final void onClick(View paramView)
  {
      // Any click registers the activity's message receiver, and the clicked view is ignored.
      addFriendAct.goBack();
  }
}
