package com.calderio.tax.info.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.network.TimeFormatter;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.FriendInfo;
import com.calderio.tax.domian.Friends;

final class AppBroadcastReceiver extends BroadcastReceiver
{
  final MBaseModule module;

  AppBroadcastReceiver(MBaseModule paramMBaseModule)
  {
    this.module = paramMBaseModule;
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    String str = paramIntent.getAction();
    // Defaults to 0, so a Login broadcast without "updatesize" triggers no refresh. Chat
    // broadcasts always refresh.
    int j = paramIntent.getIntExtra("updatesize", 0);
    if ((str.equals("com.calderio.chat")) || ((j > 0) && (str.equals("com.calderio.Login"))))
    {
      this.module.bindEvents();
      this.module.onConnectionChanged(true);
    }
    if (str.equals("com.calderio.UpdateFriendList"))
    {
      this.module.onUserChanged();
    }
    if (str.equals("com.calderio.UpdateGroupList"))
    {
      this.module.refreshData();
    }
    if ((str.equals("com.calderio.speak")) || (str.equals("com.calderio.Push")))
    {
      this.module.bindEvents();
    }
    if (str.equals("com.calderio.updateview"))
    {
      this.module.onExit();
    }
    if (str.equals("com.calderio.exit"))
    {
      // The time shown is the moment this broadcast is received.
      long l = System.currentTimeMillis();
      String str2 = "你的账号于" + TimeFormatter.formatTime(l) + "在另一台手机登陆。如非本人操作。则密码可能泄露，建议你修改密码。";
      this.module.showAlertDialog("下线通知", str2, "退出", "重新登陆", new LogoutClickListener(this), new ReconnectClickListener(this), false);
    }
    if (str.equals("com.calderio.deletefriend"))
    {
      long l = paramIntent.getLongExtra("friendid", 0L);
      // Ids of 0 or less, including a missing extra, are ignored.
      if (l > 0L)
      {
        int k = ImApp.getInstance().getFriends().size();
        // Only the first matching friend is removed, and the break right after remove keeps the
        // index valid.
        for (int m = 0; m < k; m++)
        {
          Friends localFriends = (Friends)ImApp.getInstance()
            .getFriends()
            .get(m);
          if (localFriends.getFriendid().longValue() == l)
          {
            ImApp.getInstance().getFriends().remove(m);
            FriendInfo.DelFriends(localFriends);
            break;
          }
        }
        // Stored messages and the session are deleted even when the friend was not in the
        // in-memory list.
        ImApp.getInstance()
          .getDbHelper()
          .deleteChatRecordsBetween(l,
            AppConfig.currentUserId.longValue());
        ImApp.getInstance()
          .getDbHelper()
          .deleteSpeak(l,
            AppConfig.currentUserId.longValue());
        ImApp.getInstance()
          .getDbHelper()
          .deleteFriend(l);
        // Views are refreshed only after both the list and the database are updated.
        this.module.bindEvents();
        this.module.onUserChanged();
      }
    }
  }
}
