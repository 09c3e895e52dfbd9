package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class DialogSimpleDismissListener
  implements DialogInterface.OnClickListener
{
  final MBaseModule module;

  DialogSimpleDismissListener(MBaseModule paramMBaseModule)
  {
    this.module = paramMBaseModule;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Closes the dialog with no null check, so a null dialog throws. Module state is untouched.
    paramDialogInterface.dismiss();
  }
}
