/*
 * Cancelling the download progress dialog sets module.downloading, closes the dialog and sends
 * message 3, for which ModuleMessageHandler disconnects the download and shows a toast. Because
 * the flag is set, the later failure message 2 from UpdateDownloadThread only resets the flag and
 * does not open the web fallback.
 */
package com.calderio.tax.info.modules;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Message;

final class DownloadCancelListener
  implements DialogInterface.OnCancelListener
{
  final MBaseModule module;
  private final ProgressDialog progressDialog;

  DownloadCancelListener(MBaseModule module, ProgressDialog progressDialog)
  {
    this.module = module;
    this.progressDialog = progressDialog;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.module.downloading = true;
    this.progressDialog.dismiss();
    
    Message message = new Message();
    message.what = 3;
    this.module.mainHandler.sendMessage(message);
  }
}
