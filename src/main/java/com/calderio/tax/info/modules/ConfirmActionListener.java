/*
 * Any button press saves the module's settings, announces logout, then exits the app, so both the
 * save and the notice come before exit.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class ConfirmActionListener
  implements DialogInterface.OnClickListener
{
  final MBaseModule module;

  ConfirmActionListener(MBaseModule module)
  {
    this.module = module;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    MBaseModule.saveSettings(this.module);
    MBaseModule.notifyLogout();
    this.module.exitApp();
  }
}
