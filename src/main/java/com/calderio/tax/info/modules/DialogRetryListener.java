package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class DialogRetryListener
  implements DialogInterface.OnClickListener
{
  final MBaseModule module;

  DialogRetryListener(MBaseModule paramMBaseModule)
  {
    this.module = paramMBaseModule;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (paramDialogInterface != null) {
        paramDialogInterface.dismiss();
     }
    // The dialog is closed first, then the download restarts from the module's current upgradeUrl.
    this.module.downloadUpdate(this.module.upgradeUrl);
  }
}
