/*
 * Dialog button handler that closes its dialog and restarts the module's update download, ignoring
 * which button fired.
 */
package com.calderio.tax.info.modules;

import android.content.DialogInterface;

final class DialogDownloadListener
  implements DialogInterface.OnClickListener
{
  final MBaseModule module;

  DialogDownloadListener(MBaseModule module)
  {
    this.module = module;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // A null dialog skips only the dismiss; the download still starts.
    if (dialog != null) {
        dialog.dismiss();
     }
    // The dialog is closed first, then the download restarts from the module's current upgradeUrl.
    this.module.downloadUpdate(this.module.upgradeUrl);
  }
}
