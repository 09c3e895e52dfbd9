/*
 * Closes the dialog on any button press, skipping the call when the dialog reference is null; the
 * button id is not read.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class DialogNullSafeDismissListener
  implements DialogInterface.OnClickListener
{
  final MBaseModule module;

  DialogNullSafeDismissListener(MBaseModule module)
  {
    this.module = module;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if (dialog != null)
      dialog.dismiss();
  }
}
