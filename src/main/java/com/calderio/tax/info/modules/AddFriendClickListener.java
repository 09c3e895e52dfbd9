package com.calderio.tax.info.modules;

import android.view.View;

final class AddFriendClickListener
  implements View.OnClickListener
{
  final AddFriendAct addFriendAct;

  AddFriendClickListener(AddFriendAct addFriendAct)
  {
    this.addFriendAct = addFriendAct;
  }

  @Override
  public final void onClick(View view)
  {
      // Any click goes back one panel, and the clicked view is ignored.
      addFriendAct.goBack();
  }
}
