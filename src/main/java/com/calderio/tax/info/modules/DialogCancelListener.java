/*
 * Handles dialog cancellation by doing nothing, so a cancel just closes the dialog with no further
 * effect.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final MBaseModule module;

  DialogCancelListener(MBaseModule module)
  {
    this.module = module;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
  }
}
