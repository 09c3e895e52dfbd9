package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class DialogNullSafeDismissListener
  implements DialogInterface.OnClickListener
{
  final MBaseModule module;

  DialogNullSafeDismissListener(MBaseModule paramMBaseModule)
  {
    this.module = paramMBaseModule;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Closes the dialog when one is given. A null dialog is ignored, and no module state changes.
    if (paramDialogInterface != null)
      paramDialogInterface.dismiss();
  }
}
