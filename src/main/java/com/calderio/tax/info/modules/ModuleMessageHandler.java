/*
 * Runs module work on the handler's thread, chosen by message code. Code 0 opens the download
 * dialog after ModuleLoadRunnable stores the URL, and 1 reports that update info could not be
 * fetched. Code 2 handles a failed download, 3 a user cancel, and 4 calls onExit; other codes are
 * ignored.
 */
package com.calderio.tax.info.modules;

import android.os.Handler;
import android.os.Message;

final class ModuleMessageHandler extends Handler
{
  final MBaseModule module;

  ModuleMessageHandler(MBaseModule module)
  {
    this.module = module;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    switch (msg.what) {
    case 0:
    	this.module.showDownloadDialog();
    	break;
    case 1:
    	this.module.showToast("获取服务器更新信息失败");
    	break;
    case 2:
      // A set downloading flag means the user cancelled, so the failure is absorbed and the flag
      // reset; otherwise the app falls back to openUpgradeUrl.
      if (this.module.downloading) {
          this.module.downloading = false;
        } else {
          this.module.showToast("直接安装出现问题, 正在启用网页下载...");
        this.module.openUpgradeUrl();
      }
      break;
    case 3:
      if (this.module.downloadConnection != null) {
          this.module.downloadConnection.disconnect();
      }
      this.module.showToast("下载已被取消......");
      break;
    case 4:
    	this.module.onExit();
    	break;
    default:
      break;
    }
  }
}
