package com.calderio.tax.info.modules;

import android.app.ProgressDialog;
import android.os.Message;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the update off the main thread. Results reach the UI only as message 2 through
 * messageHandler, or through the install call.
 */
final class UpdateDownloadThread extends Thread
{
  final MBaseModule module;
  private final ProgressDialog progressDialog;

  UpdateDownloadThread(MBaseModule paramMBaseModule, ProgressDialog paramProgressDialog)
  {
    this.module = paramMBaseModule;
    this.progressDialog = paramProgressDialog;
  }

  @Override
  public final void run()
  {
    try
    {
      String str = MBaseModule.textHolder.getText();
      File localFile2 = this.module.downloadFile(str, this.progressDialog);
      if (localFile2 != null) {
        // Waits 3 s with the dialog still showing, then dismisses it and starts the install.
        sleep(3000L);
        this.progressDialog.dismiss();
        this.module.installApk(localFile2);
      }else{
        // Every failure path (a null file, IOException or interrupt) dismisses the dialog before
        // posting 2.
        this.progressDialog.dismiss();
        Message localMessage = new Message();
        localMessage.what = 2;
        this.module.mainHandler.sendMessage(localMessage);
      }
    }
    catch (IOException localIOException) {
      this.progressDialog.dismiss();
      Message localMessage3 = new Message();
      localMessage3.what = 2;
      this.module.mainHandler.sendMessage(localMessage3);
    }
    catch (InterruptedException localInterruptedException)
    {
      this.progressDialog.dismiss();
      Message localMessage2 = new Message();
      localMessage2.what = 2;
      this.module.mainHandler.sendMessage(localMessage2);
    }
  }
}
