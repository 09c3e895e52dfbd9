/*
 * Downloads the update package on a background thread from the URL that ModuleLoadRunnable stored
 * in MBaseModule.textHolder, passing the progress dialog to downloadFile. When a file comes back,
 * the thread pauses 3 seconds, dismisses the dialog and calls installApk. A null file, an
 * IOException or an interrupt dismisses the dialog and sends message 2. ModuleMessageHandler turns
 * that message into a silent flag reset after a user cancel, or into the web-page fallback
 * otherwise.
 */
package com.calderio.tax.info.modules;

import android.app.ProgressDialog;
import android.os.Message;

import java.io.File;
import java.io.IOException;

final class UpdateDownloadThread extends Thread
{
  final MBaseModule module;
  private final ProgressDialog progressDialog;

  UpdateDownloadThread(MBaseModule module, ProgressDialog progressDialog)
  {
    this.module = module;
    this.progressDialog = progressDialog;
  }

  @Override
  public final void run()
  {
    try
    {
      String url = MBaseModule.textHolder.getText();
      File apkFile = this.module.downloadFile(url, this.progressDialog);
      if (apkFile != null) {
        sleep(3000L);
        this.progressDialog.dismiss();
        this.module.installApk(apkFile);
      }else{
        this.progressDialog.dismiss();
        Message message = new Message();
        message.what = 2;
        this.module.mainHandler.sendMessage(message);
      }
    }
    catch (IOException e) {
      this.progressDialog.dismiss();
      Message message = new Message();
      message.what = 2;
      this.module.mainHandler.sendMessage(message);
    }
    catch (InterruptedException e)
    {
      this.progressDialog.dismiss();
      Message message = new Message();
      message.what = 2;
      this.module.mainHandler.sendMessage(message);
    }
  }
}
