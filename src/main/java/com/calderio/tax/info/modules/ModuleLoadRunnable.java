package com.calderio.tax.info.modules;

import android.os.Message;

public final class ModuleLoadRunnable
  implements Runnable
{
  final MBaseModule module;
  private String url;

  public ModuleLoadRunnable(MBaseModule module, String url)
  {
    this.module = module;
    this.url = url;
  }

  @Override
  public final void run()
  {
      // textHolder is static, so the URL stored here is the one UpdateDownloadThread later
      // downloads, for every module.
      try {
	  (MBaseModule.textHolder = new StringHolder()).setText(url);
	  
	  Message message = new Message();
	  message.what = 0;
	  this.module.mainHandler.sendMessage(message);
	}catch(Exception e ) {
	  // Any failure posts 1, the update-info failure toast.
	  Message failureMessage = new Message();
	  failureMessage.what = 1;
	  this.module.mainHandler.sendMessage(failureMessage);
	}
  }
}
