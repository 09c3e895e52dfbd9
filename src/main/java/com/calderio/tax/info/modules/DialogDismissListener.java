package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class DialogDismissListener
  implements DialogInterface.OnClickListener
{
  final MBaseModule module;

  DialogDismissListener(MBaseModule paramMBaseModule)
  {
    this.module = paramMBaseModule;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Closes the dialog and nothing else. With no null check, a null dialog throws.
    paramDialogInterface.dismiss();
  }
}
