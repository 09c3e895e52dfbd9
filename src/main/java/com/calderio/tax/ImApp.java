/*
 * Keeps the chat client's process-wide state in the Application object and builds its login
 * request and status-bar alerts. onCreate runs first: it publishes the singleton, fills the
 * ordered emoji table, initialises the shared image loader and copies device details into
 * AppConfig, which buildLoginJson later reads. Friend, friend-group and chat-group lists, the
 * socket service and the paused flag are plain fields that their setters replace wholesale and
 * their getters return as they are. The notification manager, push-message prefs and message store
 * are each created lazily on first use and then reused.
 */
package com.calderio.tax;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import app.database.MessageStore;
import app.network.EmojiParser;
import app.network.UserPrefs;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.calderio.tax.data.PasswordEncoder;
import com.calderio.tax.domian.FriendInfo;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.domian.MsgRecord;
import com.calderio.tax.info.R;
import com.calderio.tax.info.image.DeviceInfo;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.service.ImWebSocketService;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide state for the chat client. It holds the singleton, cached friends, friend groups and
 * chat groups, the emoji table, the socket service and chat-paused flag, and it posts all
 * message notifications under one shared notification id of 0.
 */
public class ImApp extends Application {
	
	  /**
	   * Set only in onCreate, so until onCreate has run in this process getInstance returns null.
	   */
	  private static ImApp instance;
	  /**
	   * Filled lazily by getNotificationManager; cancelNotification reads this field directly, so
	   * it makes sure the field is filled first.
	   */
	  private NotificationManager notificationManager;
	  /**
	   * Created on the first getPushMsgPrefs call; its nick starts every message-notification
	   * title.
	   */
	  private UserPrefs pushMsgPrefs;
	  private boolean chatPaused;
	  /**
	   * Replaced with a fresh map on each buildLoginJson call, so it holds the fields of the last
	   * login request, with the password already passed through PasswordEncoder.
	   */
	  protected Map loginParams;
	  /**
	   * Public, static and not final, so any code may change it; nothing in this class reads it.
	   */
	  public static int facesPerPage = 20;
	  /**
	   * A LinkedHashMap, so iteration follows the insertion order used in onCreate; keys are
	   * bracketed tags and values are drawable resource ids boxed as Integer.
	   */
	  private Map emojiMap = new LinkedHashMap();
	  /**
	   * Starts empty; isFriend casts each element to Friends, so whatever setFriends stores must
	   * hold only Friends objects.
	   */
	  private ArrayList<Friends> friends = new ArrayList<Friends>();
	  private ArrayList friendGroups = new ArrayList();
	  private ArrayList chatGroups = new ArrayList();
	  /**
	   * Created by getDbHelper on first use.
	   */
	  private MessageStore dbHelper = null;
	  /**
	   * Kept here so components can reach the service through the Application singleton. Both the
	   * service and the chat-paused flag are only what callers last set.
	   */
	  private ImWebSocketService webSocketService = null;
	  
	  /**
	   * Synchronized on the class but only reads the field; the result is non-null once onCreate
	   * has run.
	   */
	  public static synchronized ImApp getInstance()
	  {
	    return instance;
	  }
	  
	  /**
	   * Lazy and unsynchronized; the system service is looked up once and the result reused by
	   * later calls.
	   */
	  private NotificationManager getNotificationManager()
	  {
	    if (this.notificationManager == null) {
	      this.notificationManager = ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE));
	    }
	    return this.notificationManager;
	  }
	  
	  /**
	   * Builds the login request from a fresh map and returns it as JSON. Gson writes a HashMap in
	   * its iteration order, not in the order of the puts below, so key order in the JSON is not
	   * fixed. The model, os, cpu and memory values are read from AppConfig at call time, so
	   * onCreate must have run for the values it sets to be present.
	   */
	  public final String buildLoginJson(String name, String password)
	  {
	    this.loginParams = new HashMap();
	    Gson gson = new Gson();
	    this.loginParams.put("type", "login");
	    this.loginParams.put("name", name);
	    // Only the result of PasswordEncoder.encode enters the map; the plain password is not
	    // stored by this method.
	    this.loginParams.put("pwd", PasswordEncoder.encode(password));
	    this.loginParams.put("res", "phone");
	    // The three version parts go into the JSON as strings, not numbers.
	    this.loginParams.put("maxVersion", "1");
	    this.loginParams.put("midVersion", "0");
	    this.loginParams.put("minVersion", "1");
	    this.loginParams.put("model", AppConfig.deviceModel);
	    this.loginParams.put("os", AppConfig.osVersion);
	    this.loginParams.put("cpu", AppConfig.cpuInfo);
	    // Concatenating with an empty string turns totalMemory, whatever its type, into text, so
	    // the JSON carries it as a string.
	    this.loginParams.put("memory", AppConfig.totalMemory+"");
	    return gson.toJson(this.loginParams);
	  }
	  
	  /**
	   * Builds a notification for one incoming message. alert decides both whether sound,
	   * vibration and lights are added and whether the notification is posted at all. A null
	   * record does nothing.
	   */
	  public final void showMessageNotification(MsgRecord record, boolean alert)
	  {
	    if (record != null)
	    {
	      // Called only to make sure the field is set; the result is discarded and fetched again
	      // before notify.
	      getNotificationManager();
	      
	      // This counts every call with a non-null record, including calls where alert is
	      // false and nothing is posted. The title below shows this running total.
	      AppConfig.newMessageCount += 1;
	      // Stays null unless the group branch below fills it, which is how the fallback detects
	      // that no group nick was found.
	      CharSequence ticker = null;
	      
	      String messageText;
	      // When EmojiParser.hasAttribute reports both a url and a code attribute in the message,
	      // a fixed placeholder text is shown instead of the raw message markup.
	      if ((EmojiParser.hasAttribute(record.getTalkmsg(), "url")) && (EmojiParser.hasAttribute(record.getTalkmsg(), "code")))
	      {
	        messageText = "[图片]";
	      }
	      else
	      {
	        messageText = record.getTalkmsg();
	      }
	      // A positive classid marks a group message, so the ticker is prefixed with the group's
	      // nick. Otherwise, or when the group or its nick is not known, it is prefixed with the
	      // sender's nick.
	      if (record.getClassid() > 0L)
	      {
	        // Example: classid 12 whose group nick is Team, with text hi, gives ticker Team:hi; a
	        // null group or nick leaves ticker null for the fallback.
	        Groups group = FriendInfo.GetGroups(record.getClassid());
	        if ((group != null) && (group.getNick() != null)) {
	          ticker = new StringBuilder(String.valueOf(group.getNick())).append(":").append(messageText).toString();
	        }
	      }
	      if (ticker == null)
	      {
	        ticker = new StringBuilder(String.valueOf(record.getFromNick())).append(":").append(messageText).toString();
	      }
	      // One timestamp feeds both the notification's when field and the custom time view, so
	      // the two always agree.
	      long currentTimeMillis = System.currentTimeMillis();
	      // The ticker goes through restoreFaceTags and then formatFaceTags with false before use;
	      // the same conversion is repeated for the content text below.
	      Notification notification = new Notification(R.drawable.notify_newmessage, 
	      		EmojiParser.formatFaceTags(EmojiParser.restoreFaceTags(ticker.toString()),false),
	        currentTimeMillis);
	      
	      // When alert is true, this value is replaced outright by DEFAULT_SOUND below, not
	      // combined with it.
	      notification.defaults = 8;
	      
	      // Auto-cancel removes the notification when the user taps it.
	      notification.flags |= Notification.FLAG_AUTO_CANCEL;
	      
	      if (alert)
	      {
	        // An opaque green LED. It blinks 300 ms on and 1000 ms
	        // off.
	        notification.ledARGB = Color.GREEN;
	        notification.ledOnMS = 300;
	        notification.ledOffMS = 1000;
	        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	        notification.defaults = Notification.DEFAULT_SOUND;
	        // Android reads the pattern as alternating off and on durations in milliseconds: wait
	        // 0, vibrate 100, pause 200, vibrate 300, about 600 ms in all, played once.
	        notification.vibrate = new long[] { 0L, 100L, 200L, 300L };
	      }
	      // Its title and text are filled only for the talk and grouptalk types below, so a record
	      // of any other type keeps the layout's default text.
	      RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notify_status_bar_latest_event_view);
	      if (record.getType().equals("talk"))
	      {
	        // For a direct message the sender's nick is the title and the message text the body.
	        remoteViews.setTextViewText(R.id.title, record.getFromNick());
	        remoteViews.setTextViewText(R.id.text, messageText);
	      }
	      if (record.getType().equals("grouptalk"))
	      {
	        // fromNick is split at its first colon: Team:Ann gives title Team and body Ann:
	        // followed by the message. A colon is required here, since indexOf returning -1 makes
	        // substring(0, -1) throw.
	        String groupName = record.getFromNick().substring(0, record.getFromNick().indexOf(":"));
	        String memberNick = record.getFromNick().substring(record.getFromNick().indexOf(":") + 1, record.getFromNick().length());
	        remoteViews.setTextViewText(R.id.title, groupName);
	        remoteViews.setTextViewText(R.id.text, memberNick + ":" + messageText);
	      }
	      // The icon view always shows btn_default, whatever the message or sender.
	      remoteViews.setImageViewResource(R.id.icon, R.drawable.btn_default);
	      // Calls setTime on the time view through RemoteViews' reflective setter, passing the
	      // same timestamp as the notification.
	      remoteViews.setLong(R.id.time, "setTime", currentTimeMillis);
	      Intent intent = new Intent(this, MHome.class);
	      // CLEAR_TOP clears the activities above MHome in its task, so tapping goes back to MHome
	      // instead of stacking it on top.
	      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      // Request code and flags are both 0, so each call yields a PendingIntent for the same
	      // MHome intent.
	      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
	      
	      // Title example: after three counted calls it reads the nick from getPushMsgPrefs, a
	      // space, then an opening parenthesis, 3 and the new-message suffix. The content text is
	      // the converted ticker.
	      notification.setLatestEventInfo(getInstance(), getPushMsgPrefs().getNick()+" ("+AppConfig.newMessageCount+"条新消息)", 
	      		EmojiParser.formatFaceTags(EmojiParser.restoreFaceTags(ticker.toString()),false), pendingIntent);
	      // Set after setLatestEventInfo, which puts its own standard view in contentView.
	      notification.contentView = remoteViews;
	      // With alert false, the notification is built and the counter rises, but nothing
	      // is shown. Id 0 means each post replaces the previous message notification.
	      if (alert) {
	        getNotificationManager().notify(0,notification);
	      }
	    }
	  }
	  
	  /**
	   * Stores whatever reference is passed, null included; getWebSocketService hands it back
	   * unchanged.
	   */
	  public final void setWebSocketService(ImWebSocketService webSocketService)
	  {
	    this.webSocketService = webSocketService;
	  }
	  
	  /**
	   * Replaces the list reference rather than copying it; a raw ArrayList is accepted, but
	   * getFriends and isFriend treat every element as Friends.
	   */
	  public final void setFriends(ArrayList friends)
	  {
	    this.friends = friends;
	  }
	  
	  public final void setChatPaused(boolean chatPaused)
	  {
	    this.chatPaused = chatPaused;
	  }
	  
	  /**
	   * Scans the cached friends list for the given id; an empty list gives false.
	   */
	  public final boolean isFriend(long friendId)
	  {
	    boolean found = false;
	    int count = this.friends.size();
	    for (int i = 0; i < count; i++) {
	      // The bitwise | keeps true once set and still checks every element, since there is no
	      // break; example: ids 5 and 7 with friendId 7 give false, then true.
	      found = ((Friends)this.friends.get(i)).getFriendid().equals(Long.valueOf(friendId)) | found;
	    }
	    return found;
	  }
	  
	  public final String getTopActivityName()
	  {
	    // Looks only at the first entry from getRunningTasks(1), the task in front, and takes its
	    // top activity; get(0) needs that list to be non-empty.
	    ComponentName topActivity = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
	    if (topActivity != null) {
	      return topActivity.getClassName();
	    }
	    // An empty string, not null, when the front task reports no top activity.
	    return "";
	  }
	  
	  public final void setFriendGroups(ArrayList friendGroups)
	  {
	    this.friendGroups = friendGroups;
	  }
	  
	  /**
	   * Synchronized so that concurrent first calls still create a single UserPrefs for the
	   * push_msg_sp name.
	   */
	  public final synchronized UserPrefs getPushMsgPrefs()
	  {
	    if (this.pushMsgPrefs == null) {
	      this.pushMsgPrefs = new UserPrefs(this, "push_msg_sp");
	    }
	    return this.pushMsgPrefs;
	  }
	  
	  public final void setChatGroups(ArrayList chatGroups)
	  {
	    this.chatGroups = chatGroups;
	  }
	  
	  /**
	   * Returns null rather than an empty map when there are no entries, as before onCreate fills
	   * it, so callers must check for null; otherwise the live map itself is returned, not a copy.
	   */
	  public final Map getEmojiMap()
	  {
	    if (!this.emojiMap.isEmpty()) {
	      return this.emojiMap;
	    }
	    return null;
	  }
	  
	  /**
	   * Gives the same LED, sound and vibration as an alerting message notification, but sets no
	   * icon, text or tap intent. It posts under id 0, so it replaces any shown message
	   * notification, and it leaves AppConfig.newMessageCount unchanged.
	   */
	  public final void showVibrateNotification()
	  {
	    Notification notification = new Notification();
	    notification.ledARGB = Color.GREEN;
	    notification.ledOnMS = 300;
	    notification.ledOffMS = 1000;
	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	    notification.defaults = Notification.DEFAULT_SOUND;
	    notification.vibrate = new long[] { 0L, 100L, 200L, 300L };
	    
	    getNotificationManager().notify(0,notification);
	  }
	  
	  /**
	   * Removes whatever is posted under id 0, from either show method; AppConfig.newMessageCount
	   * is not touched here, so the next message title keeps counting from the old total.
	   */
	  public final void cancelNotification()
	  {
	    // Needed because the cancel call reads the field directly, and it is still null if no
	    // notification was shown before.
	    if (this.notificationManager == null) {
	      getNotificationManager();
	    }
	    this.notificationManager.cancel(0);
	  }
	  
	  public final ArrayList<Friends> getFriends()
	  {
	    return this.friends;
	  }
	  
	  public final ArrayList getFriendGroups()
	  {
	    return this.friendGroups;
	  }
	  
	  public final ArrayList getChatGroups()
	  {
	    return this.chatGroups;
	  }
	  
	  /**
	   * Lazy and unsynchronized; later calls return the same MessageStore.
	   */
	  public final MessageStore getDbHelper()
	  {
	    if (this.dbHelper == null) {
	      this.dbHelper = new MessageStore(this);
	    }
	    return this.dbHelper;
	  }
	  
	  public final ImWebSocketService getWebSocketService()
	  {
	    return this.webSocketService;
	  }
	  
	  public final boolean isChatPaused()
	  {
	    return this.chatPaused;
	  }
	  
	  @Override
	  public void onCreate()
	  {
	    // The singleton is published before the rest of onCreate, so any getInstance call made
	    // during the later steps already sees this object.
	    super.onCreate();
	    instance = this;
	    // Entries are inserted in this order, which the LinkedHashMap keeps for iteration; each
	    // key pairs a label with a drawable name and maps to that drawable's resource id.
	    this.emojiMap.put("[呲牙,f20c4d4b178bf0eb5b9cabc900000ef15]", Integer.valueOf(R.drawable.f20c4d4b178bf0eb5b9cabc900000ef15));
	    this.emojiMap.put("[调皮,f4547a0cc6239e058c36b13a5f95549ec]", Integer.valueOf(R.drawable.f4547a0cc6239e058c36b13a5f95549ec));
	    this.emojiMap.put("[流汗,fc49a1873e97f938fd0baab9fd28c25bb]", Integer.valueOf(R.drawable.fc49a1873e97f938fd0baab9fd28c25bb));
	    this.emojiMap.put("[偷笑,ffa3a6a2596827e85e4a78ba41d203c03]", Integer.valueOf(R.drawable.ffa3a6a2596827e85e4a78ba41d203c03));
	    this.emojiMap.put("[再见,fa39b005c2952f4ebe53dc63ffad52dec]", Integer.valueOf(R.drawable.fa39b005c2952f4ebe53dc63ffad52dec));
	    this.emojiMap.put("[敲打,f0516021e8916f08263b63b733fa670fc]", Integer.valueOf(R.drawable.f0516021e8916f08263b63b733fa670fc));
	    this.emojiMap.put("[擦汗,ff69b644fa00944f2a0cba579bd904c8d]", Integer.valueOf(R.drawable.ff69b644fa00944f2a0cba579bd904c8d));
	    this.emojiMap.put("[猪头,fdac220f033b57ac38a8b5dfacd7c3f74]", Integer.valueOf(R.drawable.fdac220f033b57ac38a8b5dfacd7c3f74));
	    this.emojiMap.put("[玫瑰,f71c52c7e99344d6144bbeb39639482be]", Integer.valueOf(R.drawable.f71c52c7e99344d6144bbeb39639482be));
	    this.emojiMap.put("[流泪,f589c9872d0fe787eeef9961fd579a3cf]", Integer.valueOf(R.drawable.f589c9872d0fe787eeef9961fd579a3cf));
	    this.emojiMap.put("[大哭,fa7eacd23509c8293f9f9b35467906231]", Integer.valueOf(R.drawable.fa7eacd23509c8293f9f9b35467906231));
	    this.emojiMap.put("[嘘,f40fcd8ca18c80d799b49bb24495d4b49]", Integer.valueOf(R.drawable.f40fcd8ca18c80d799b49bb24495d4b49));
	    this.emojiMap.put("[酷,ff329679b2ab14413a33e863d14873cc1]", Integer.valueOf(R.drawable.ff329679b2ab14413a33e863d14873cc1));
	    this.emojiMap.put("[抓狂,f54232064b4e1d27b6f11265f9bfc20f2]", Integer.valueOf(R.drawable.f54232064b4e1d27b6f11265f9bfc20f2));
	    this.emojiMap.put("[委屈,f50824600754e7e418e673241d5d22422]", Integer.valueOf(R.drawable.f50824600754e7e418e673241d5d22422));
	    this.emojiMap.put("[便便,f01b2bc7b0d1eb901137cf53f4827c6d2]", Integer.valueOf(R.drawable.f01b2bc7b0d1eb901137cf53f4827c6d2));
	    this.emojiMap.put("[炸弹,f337c3c5933da37d8a996073e613c0ca3]", Integer.valueOf(R.drawable.f337c3c5933da37d8a996073e613c0ca3));
	    this.emojiMap.put("[菜刀,f85619d491f6069b5bddbb634b4cb6a1a]", Integer.valueOf(R.drawable.f85619d491f6069b5bddbb634b4cb6a1a));
	    this.emojiMap.put("[可爱,fb313339becf346582ca1d4707257e997]", Integer.valueOf(R.drawable.fb313339becf346582ca1d4707257e997));
	    this.emojiMap.put("[色,faf1110225318a84d8ba530e464d05aca]", Integer.valueOf(R.drawable.faf1110225318a84d8ba530e464d05aca));
	    this.emojiMap.put("[害羞,f2e517e7fb29f87d623993b8e0cf9b7c8]", Integer.valueOf(R.drawable.f2e517e7fb29f87d623993b8e0cf9b7c8));
	    this.emojiMap.put("[得意,f70ddbe45759bffb6c23fa10f87d849bc]", Integer.valueOf(R.drawable.f70ddbe45759bffb6c23fa10f87d849bc));
	    this.emojiMap.put("[吐,f66eb10c6e4dd6c3bee7c5011a9cd14e0]", Integer.valueOf(R.drawable.f66eb10c6e4dd6c3bee7c5011a9cd14e0));
	    this.emojiMap.put("[微笑,f4895013eb3a161a9e2c82519c2b327f7]", Integer.valueOf(R.drawable.f4895013eb3a161a9e2c82519c2b327f7));
	    this.emojiMap.put("[发怒,f13d0d45002c200de57ea9522ce73dd7c]", Integer.valueOf(R.drawable.f13d0d45002c200de57ea9522ce73dd7c));
	    this.emojiMap.put("[尴尬,f6c7428e8830eb0e52b68164b71a894de]", Integer.valueOf(R.drawable.f6c7428e8830eb0e52b68164b71a894de));
	    this.emojiMap.put("[惊恐,f937b26f95098ab44e796c6c5bdf4fcf5]", Integer.valueOf(R.drawable.f937b26f95098ab44e796c6c5bdf4fcf5));
	    this.emojiMap.put("[冷汗,fb3f5a790d9a5bd50442669d295df959b]", Integer.valueOf(R.drawable.fb3f5a790d9a5bd50442669d295df959b));
	    this.emojiMap.put("[爱心,fd1e5b80b77f6bfd5ace18802d034e512]", Integer.valueOf(R.drawable.fd1e5b80b77f6bfd5ace18802d034e512));
	    this.emojiMap.put("[示爱,fb7f03c201a3aec722f66eb8741388a59]", Integer.valueOf(R.drawable.fb7f03c201a3aec722f66eb8741388a59));
	    this.emojiMap.put("[白眼,f95caba40a94985e9cef5cc7597dae57a]", Integer.valueOf(R.drawable.f95caba40a94985e9cef5cc7597dae57a));
	    this.emojiMap.put("[傲慢,f7117550025024caa9fae3d45e9a671ac]", Integer.valueOf(R.drawable.f7117550025024caa9fae3d45e9a671ac));
	    this.emojiMap.put("[难过,f9417ae460d237a4bd2225368dd0afa71]", Integer.valueOf(R.drawable.f9417ae460d237a4bd2225368dd0afa71));
	    this.emojiMap.put("[惊讶,fe53330763bf83e3fc6745da9ed780018]", Integer.valueOf(R.drawable.fe53330763bf83e3fc6745da9ed780018));
	    this.emojiMap.put("[疑问,fbf3e14110ab76d9665b3d9c008a524ee]", Integer.valueOf(R.drawable.fbf3e14110ab76d9665b3d9c008a524ee));
	    this.emojiMap.put("[睡,f6d51435343230b1e9b981f2a567ff362]", Integer.valueOf(R.drawable.f6d51435343230b1e9b981f2a567ff362));
	    this.emojiMap.put("[亲亲,fc3cec23f2236b0f57747065f826991dd]", Integer.valueOf(R.drawable.fc3cec23f2236b0f57747065f826991dd));
	    this.emojiMap.put("[憨笑,fcd046b1dfad45f9979ceb084a6da5812]", Integer.valueOf(R.drawable.fcd046b1dfad45f9979ceb084a6da5812));
	    this.emojiMap.put("[爱情,f714c18f3844a5b78d6c4ffb7a9135d77]", Integer.valueOf(R.drawable.f714c18f3844a5b78d6c4ffb7a9135d77));
	    this.emojiMap.put("[衰,fa0e2b81172706953c5dfdfb0cc114a95]", Integer.valueOf(R.drawable.fa0e2b81172706953c5dfdfb0cc114a95));
	    this.emojiMap.put("[撇嘴,f1d80ac96b7ef535409069255d49fee02]", Integer.valueOf(R.drawable.f1d80ac96b7ef535409069255d49fee02));
	    this.emojiMap.put("[阴险,f37b037e5820cd1cb7f5e8c93edce438c]", Integer.valueOf(R.drawable.f37b037e5820cd1cb7f5e8c93edce438c));
	    this.emojiMap.put("[奋斗,f9156e1b25bb917456c189c30b4fc6583]", Integer.valueOf(R.drawable.f9156e1b25bb917456c189c30b4fc6583));
	    this.emojiMap.put("[发呆,ff0505e75dfba76f53bd493210fcccc17]", Integer.valueOf(R.drawable.ff0505e75dfba76f53bd493210fcccc17));
	    this.emojiMap.put("[右哼哼,f4fa0ffba2add19cfef7222c55b36e1d7]", Integer.valueOf(R.drawable.f4fa0ffba2add19cfef7222c55b36e1d7));
	    this.emojiMap.put("[拥抱,f9fd981d7c41a210c340f6c31de6e952d]", Integer.valueOf(R.drawable.f9fd981d7c41a210c340f6c31de6e952d));
	    this.emojiMap.put("[坏笑,f7b3fb8c1c29d9371024a3951f237aaa1]", Integer.valueOf(R.drawable.f7b3fb8c1c29d9371024a3951f237aaa1));
	    this.emojiMap.put("[飞吻,ff84858da73830cd55417905cf2be90bc]", Integer.valueOf(R.drawable.ff84858da73830cd55417905cf2be90bc));
	    this.emojiMap.put("[鄙视,f98c5f75c8a4d573fc2ee0979349d6758]", Integer.valueOf(R.drawable.f98c5f75c8a4d573fc2ee0979349d6758));
	    this.emojiMap.put("[晕,f0f7ff2b3848903d90fe12bd8fbb23b56]", Integer.valueOf(R.drawable.f0f7ff2b3848903d90fe12bd8fbb23b56));
	    this.emojiMap.put("[大兵,f6f9a4976f710fb12aa05b2621a54dc58]", Integer.valueOf(R.drawable.f6f9a4976f710fb12aa05b2621a54dc58));
	    this.emojiMap.put("[可怜,fa05e99f22f9fcb06f703476efa6483a2]", Integer.valueOf(R.drawable.fa05e99f22f9fcb06f703476efa6483a2));
	    this.emojiMap.put("[强,fac85ed4a06464a8d7e48d35cd4a78dd2]", Integer.valueOf(R.drawable.fac85ed4a06464a8d7e48d35cd4a78dd2));
	    this.emojiMap.put("[弱,fca50f806ee15c1f152057268c6c07f8a]", Integer.valueOf(R.drawable.fca50f806ee15c1f152057268c6c07f8a));
	    this.emojiMap.put("[握手,f85ac82413630e02281fb0911479c84f5]", Integer.valueOf(R.drawable.f85ac82413630e02281fb0911479c84f5));
	    this.emojiMap.put("[胜利,f5bc0841473745d24cbaefaa2e302cbe0]", Integer.valueOf(R.drawable.f5bc0841473745d24cbaefaa2e302cbe0));
	    this.emojiMap.put("[抱拳,fcaa53c64adf9d75a76f340529ea8dc9b]", Integer.valueOf(R.drawable.fcaa53c64adf9d75a76f340529ea8dc9b));
	    this.emojiMap.put("[凋谢,fd89ea063e9515b611db390425f517b14]", Integer.valueOf(R.drawable.fd89ea063e9515b611db390425f517b14));
	    this.emojiMap.put("[饭,f9173aa09ca04c36f333f540b836264ee]", Integer.valueOf(R.drawable.f9173aa09ca04c36f333f540b836264ee));
	    this.emojiMap.put("[蛋糕,f4b195743ffda3ad631f856362b585473]", Integer.valueOf(R.drawable.f4b195743ffda3ad631f856362b585473));
	    this.emojiMap.put("[西瓜,f9efbf3db9ebb8de8a41426d3acee8803]", Integer.valueOf(R.drawable.f9efbf3db9ebb8de8a41426d3acee8803));
	    this.emojiMap.put("[啤酒,fd22ce477008e15c9b854315c57921a14]", Integer.valueOf(R.drawable.fd22ce477008e15c9b854315c57921a14));
	    this.emojiMap.put("[飘虫,f7cb0c83032a09fb2dcf073c5833fb309]", Integer.valueOf(R.drawable.f7cb0c83032a09fb2dcf073c5833fb309));
	    this.emojiMap.put("[勾引,f5b703fdeff49ae9074a0504d5d998e44]", Integer.valueOf(R.drawable.f5b703fdeff49ae9074a0504d5d998e44));
	    this.emojiMap.put("[OK,f500342925b05e4325029e605eab6729d]", Integer.valueOf(R.drawable.f500342925b05e4325029e605eab6729d));
	    this.emojiMap.put("[爱你,fff264748eac5f1be23f9d5465a283f10]", Integer.valueOf(R.drawable.fff264748eac5f1be23f9d5465a283f10));
	    this.emojiMap.put("[咖啡,f51c63a16a6bb4e17e6888456b89d4492]", Integer.valueOf(R.drawable.f51c63a16a6bb4e17e6888456b89d4492));
	    this.emojiMap.put("[钱,f5750f5f99b867faa50a01d20d1397f0d]", Integer.valueOf(R.drawable.f5750f5f99b867faa50a01d20d1397f0d));
	    this.emojiMap.put("[月亮,fb0420843444b9a5a63da285ea9363ce7]", Integer.valueOf(R.drawable.fb0420843444b9a5a63da285ea9363ce7));
	    this.emojiMap.put("[美女,ffdb9b6892b89b4afd171259cd318572e]", Integer.valueOf(R.drawable.ffdb9b6892b89b4afd171259cd318572e));
	    this.emojiMap.put("[刀,fd4c97ac8d8b1b85d49570ea72a1a8528]", Integer.valueOf(R.drawable.fd4c97ac8d8b1b85d49570ea72a1a8528));
	    this.emojiMap.put("[发抖,f87cdbb8c638bc3782e243910d1f0c9e5]", Integer.valueOf(R.drawable.f87cdbb8c638bc3782e243910d1f0c9e5));
	    this.emojiMap.put("[差劲,f68b95b59b73a0c1022bec3d31eff732c]", Integer.valueOf(R.drawable.f68b95b59b73a0c1022bec3d31eff732c));
	    this.emojiMap.put("[拳头,f33112e789db001bf638cf2cef7a80916]", Integer.valueOf(R.drawable.f33112e789db001bf638cf2cef7a80916));
	    this.emojiMap.put("[心碎,f5db637a36f0ca0a5e947e1d381ff1115]", Integer.valueOf(R.drawable.f5db637a36f0ca0a5e947e1d381ff1115));
	    this.emojiMap.put("[太阳,fe814f475a7e409d2e37f57a80ed6df99]", Integer.valueOf(R.drawable.fe814f475a7e409d2e37f57a80ed6df99));
	    this.emojiMap.put("[礼物,f5b255f38e2c8b9516be54bb842ece0ea]", Integer.valueOf(R.drawable.f5b255f38e2c8b9516be54bb842ece0ea));
	    this.emojiMap.put("[足球,f589c7f0ed36c8ddcc920ea71075c7b66]", Integer.valueOf(R.drawable.f589c7f0ed36c8ddcc920ea71075c7b66));
	    this.emojiMap.put("[骷髅,faa8a14b95a62d4bf6d03b00c0a317ed6]", Integer.valueOf(R.drawable.faa8a14b95a62d4bf6d03b00c0a317ed6));
	    this.emojiMap.put("[挥手,f6749716f8e14af1a7b50576a5461e6ca]", Integer.valueOf(R.drawable.f6749716f8e14af1a7b50576a5461e6ca));
	    this.emojiMap.put("[闪电,fe47990804428e56f01884c2460bd6c6a]", Integer.valueOf(R.drawable.fe47990804428e56f01884c2460bd6c6a));
	    this.emojiMap.put("[饥饿,ff6a76cb73231e911de9b4af47eaf5115]", Integer.valueOf(R.drawable.ff6a76cb73231e911de9b4af47eaf5115));
	    this.emojiMap.put("[困,f85a323803f647102bcd70b95fcea9e6a]", Integer.valueOf(R.drawable.f85a323803f647102bcd70b95fcea9e6a));
	    this.emojiMap.put("[咒骂,fb36d638f2cd78d5d5d1bf8b30168368a]", Integer.valueOf(R.drawable.fb36d638f2cd78d5d5d1bf8b30168368a));
	    this.emojiMap.put("[折磨,f96ce347e8222ba38987ecaac320be15f]", Integer.valueOf(R.drawable.f96ce347e8222ba38987ecaac320be15f));
	    this.emojiMap.put("[抠鼻,f9423fadcfe95069832e3c889cf5c81df]", Integer.valueOf(R.drawable.f9423fadcfe95069832e3c889cf5c81df));
	    this.emojiMap.put("[鼓掌,f18463bfa372d8d856a03f6ea5cb529de]", Integer.valueOf(R.drawable.f18463bfa372d8d856a03f6ea5cb529de));
	    this.emojiMap.put("[糗大了,fadd5a7b7f404dcae12546e2f4ce892e6]", Integer.valueOf(R.drawable.fadd5a7b7f404dcae12546e2f4ce892e6));
	    this.emojiMap.put("[左哼哼,fbd3a15ade1c8c80aa39f7e946e8f9ad2]", Integer.valueOf(R.drawable.fbd3a15ade1c8c80aa39f7e946e8f9ad2));
	    this.emojiMap.put("[哈欠,fcbf64ea37a0caa9bba932092d04c10a3]", Integer.valueOf(R.drawable.fcbf64ea37a0caa9bba932092d04c10a3));
	    this.emojiMap.put("[快哭了,f796c19844e28e005c865171c198ed0ee]", Integer.valueOf(R.drawable.f796c19844e28e005c865171c198ed0ee));
	    this.emojiMap.put("[吓,f69d45d41ee5f4fab101afb9cc3adb6bf]", Integer.valueOf(R.drawable.f69d45d41ee5f4fab101afb9cc3adb6bf));
	    this.emojiMap.put("[篮球,fca4222a876a757bbbd466aa99188925c]", Integer.valueOf(R.drawable.fca4222a876a757bbbd466aa99188925c));
	    this.emojiMap.put("[乒乓球,f54d8ebcd02b7d3faf7a81acc8320d886]", Integer.valueOf(R.drawable.f54d8ebcd02b7d3faf7a81acc8320d886));
	    this.emojiMap.put("[NO,f77bcd6651d28458ed516d5e11b55f5b5]", Integer.valueOf(R.drawable.f77bcd6651d28458ed516d5e11b55f5b5));
	    this.emojiMap.put("[跳跳,fb8905297e900818803c072ee2086c5e1]", Integer.valueOf(R.drawable.fb8905297e900818803c072ee2086c5e1));
	    this.emojiMap.put("[怄火,fa84f8d0aab82809e8e441dd44729cfbc]", Integer.valueOf(R.drawable.fa84f8d0aab82809e8e441dd44729cfbc));
	    this.emojiMap.put("[转圈,f4baa7be0e25fa8aec5894eb7c732db81]", Integer.valueOf(R.drawable.f4baa7be0e25fa8aec5894eb7c732db81));
	    this.emojiMap.put("[磕头,f669e3563738fa200fcae38b011abcde4]", Integer.valueOf(R.drawable.f669e3563738fa200fcae38b011abcde4));
	    this.emojiMap.put("[回头,f3f6346511795f7228206bb811dba8b2f]", Integer.valueOf(R.drawable.f3f6346511795f7228206bb811dba8b2f));
	    this.emojiMap.put("[跳绳,f1371d4d9032d224026aca2a54f9f452b]", Integer.valueOf(R.drawable.f1371d4d9032d224026aca2a54f9f452b));
	    this.emojiMap.put("[激动,ff265b6b5624ca4ea023749631b33147c]", Integer.valueOf(R.drawable.ff265b6b5624ca4ea023749631b33147c));
	    this.emojiMap.put("[街舞,f9978c358978cf744efe3076ab639d1e0]", Integer.valueOf(R.drawable.f9978c358978cf744efe3076ab639d1e0));
	    this.emojiMap.put("[献吻,f610b66e24062ebc6456733b969530536]", Integer.valueOf(R.drawable.f610b66e24062ebc6456733b969530536));
	    this.emojiMap.put("[左太极,faeff9cca124d0944b60cca20e99702ab]", Integer.valueOf(R.drawable.faeff9cca124d0944b60cca20e99702ab));
	    this.emojiMap.put("[右太极,fb4c926c6a0ecd41626c315c9b9828320]", Integer.valueOf(R.drawable.fb4c926c6a0ecd41626c315c9b9828320));
	    this.emojiMap.put("[闭嘴,fd121a54e0339d231d1a50e18c621f056]", Integer.valueOf(R.drawable.fd121a54e0339d231d1a50e18c621f056));
	    
	    
	    // The application context lets the image loader outlive any single activity.
	    Context context = getApplicationContext();
	    File cacheDir;
	    // The image loader's disc cache directory, taken from the relative path tax/Cache.
	    cacheDir = StorageUtils.getOwnCacheDirectory(context, "tax/Cache");
	    
	    // LIFO processing means the most recently requested images load first. The disc cache over
	    // cacheDir has no size limit.
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	    		.denyCacheImageMultipleSizesInMemory()
	    		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
	    		.tasksProcessingOrder(QueueProcessingType.LIFO)
	    		.diskCache(new UnlimitedDiskCache(cacheDir))
	    		.build();
	    
	    // The shared ImageLoader must be initialised before any image is requested from it; doing
	    // it at process start means later callers find it ready.
	    ImageLoader.getInstance().init(config);
	    
	    DeviceInfo.getInstance();
	    // saveDeviceModel runs before the getters below, which copy the device values into AppConfig.
	    DeviceInfo.saveDeviceModel();

	    DeviceInfo.getInstance();
	    // Together with the memory and os lines below, these are the values buildLoginJson sends
	    // as cpu, memory and os.
	    AppConfig.cpuInfo = DeviceInfo.getCpuInfo();
	    AppConfig.totalMemory = DeviceInfo.getTotalMemory();
	    // Example: a release string of 4.4.2 gives Android 4.4.2.
	    AppConfig.osVersion = ("Android " + Build.VERSION.RELEASE);
	    
	  }
}
