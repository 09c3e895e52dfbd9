package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class ConfirmActionListener
  implements DialogInterface.OnClickListener
{
  final MBaseModule module;

  ConfirmActionListener(MBaseModule paramMBaseModule)
  {
    this.module = paramMBaseModule;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The session is cleared and logout announced before exitApp, which has to come last.
    MBaseModule.saveSettings(this.module);
    MBaseModule.notifyLogout();
    this.module.exitApp();
  }
}
