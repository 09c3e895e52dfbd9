/*
 * Dispatches app-wide broadcast actions to an MBaseModule screen. Each action string is tested in
 * its own if, and because the strings differ, one intent triggers at most one branch. Chat, speak
 * and push broadcasts rebind events. Friend and group list updates call onUserChanged and
 * refreshData. The exit action shows a forced-offline alert. The delete-friend action purges that
 * friend from memory and the local database before refreshing.
 */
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

  AppBroadcastReceiver(MBaseModule module)
  {
    this.module = module;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    int updateSize = intent.getIntExtra("updatesize", 0);
    // A login broadcast counts only when it carries a positive updatesize; with updatesize 0 or
    // missing it does nothing here.
    if ((action.equals("com.calderio.chat")) || ((updateSize > 0) && (action.equals("com.calderio.Login"))))
    {
      this.module.bindEvents();
      this.module.onConnectionChanged(true);
    }
    if (action.equals("com.calderio.UpdateFriendList"))
    {
      this.module.onUserChanged();
    }
    if (action.equals("com.calderio.UpdateGroupList"))
    {
      this.module.refreshData();
    }
    if ((action.equals("com.calderio.speak")) || (action.equals("com.calderio.Push")))
    {
      this.module.bindEvents();
    }
    if (action.equals("com.calderio.updateview"))
    {
      this.module.onExit();
    }
    if (action.equals("com.calderio.exit"))
    {
      long now = System.currentTimeMillis();
      // The notice says the account was logged in on another phone at the current time and
      // suggests changing the password; LogoutClickListener and ReconnectClickListener go on its
      // two buttons.
      String message = "你的账号于" + TimeFormatter.formatTime(now) + "在另一台手机登陆。如非本人操作。则密码可能泄露，建议你修改密码。";
      this.module.showAlertDialog("下线通知", message, "退出", "重新登陆", new LogoutClickListener(this), new ReconnectClickListener(this), false);
    }
    if (action.equals("com.calderio.deletefriend"))
    {
      long friendId = intent.getLongExtra("friendid", 0L);
      // A missing friendid defaults to 0 and skips the whole purge.
      if (friendId > 0L)
      {
        int count = ImApp.getInstance().getFriends().size();
        for (int i = 0; i < count; i++)
        {
          Friends friend = (Friends)ImApp.getInstance()
            .getFriends()
            .get(i);
          if (friend.getFriendid().longValue() == friendId)
          {
            ImApp.getInstance().getFriends().remove(i);
            FriendInfo.DelFriends(friend);
            // Breaking right after remove stops the loop from reading past the shortened list.
            break;
          }
        }
        // The chat records, speak entries and friend row are deleted even when the friend was not
        // in the in-memory list.
        ImApp.getInstance()
          .getDbHelper()
          .deleteChatRecordsBetween(friendId,
            AppConfig.currentUserId.longValue());
        ImApp.getInstance()
          .getDbHelper()
          .deleteSpeak(friendId,
            AppConfig.currentUserId.longValue());
        ImApp.getInstance()
          .getDbHelper()
          .deleteFriend(friendId);
        this.module.bindEvents();
        this.module.onUserChanged();
      }
    }
  }
}
