/*
 * Closes the dialog on any button press; which button was pressed is not read.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class DialogDismissListener
  implements DialogInterface.OnClickListener
{
  final MBaseModule module;

  DialogDismissListener(MBaseModule module)
  {
    this.module = module;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
