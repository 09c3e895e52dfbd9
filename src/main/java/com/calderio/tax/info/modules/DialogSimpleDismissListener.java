/*
 * Dismisses the dialog whatever button was pressed, calling dismiss on the passed dialog directly
 * with no null check.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class DialogSimpleDismissListener
  implements DialogInterface.OnClickListener
{
  final MBaseModule module;

  DialogSimpleDismissListener(MBaseModule module)
  {
    this.module = module;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
