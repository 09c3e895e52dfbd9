package com.calderio.tax.info.modules;

import android.os.Message;

public final class ModuleLoadRunnable
  implements Runnable
{
  final MBaseModule module;
  private String url;

  public ModuleLoadRunnable(MBaseModule paramMBaseModule, String paramString)
  {
    this.module = paramMBaseModule;
    this.url = paramString;
  }

  @Override
  public final void run()
  {
      // downloadInfo is static, so the URL stored here is the one UpdateDownloadThread later
      // downloads, for every module.
      try {
	  (MBaseModule.textHolder = new StringHolder()).setText(url);
	  
	  Message localMessage = new Message();
	  localMessage.what = 0;
	  this.module.mainHandler.sendMessage(localMessage);
	}catch(Exception localException ) {
	  // Any failure posts 1, the update-info failure toast.
	  Message localMessage2 = new Message();
	  localMessage2.what = 1;
	  this.module.mainHandler.sendMessage(localMessage2);
	}
  }
}
