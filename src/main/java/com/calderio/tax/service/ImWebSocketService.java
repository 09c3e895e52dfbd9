/*
 * Keeps a WebSocket chat connection alive inside an Android service and turns server pushes into
 * local state, database rows, notifications and broadcasts. onCreate, onBind and onStart create
 * the connection and connect it, passing this service to SocketConnectionHandler. Incoming text
 * goes to handleTextMessage, which branches on the JSON "type" field into parsers that fill
 * Friends, Groups, Users and MsgRecord objects, update the lists held by ImApp and FriendInfo,
 * save through the app's DbHelper and broadcast com.calderio.* actions. A successful "login" reply
 * starts this service's run() loop as a heartbeat thread and an hourly Timer task, and the loop
 * reconnects when the link drops. The shared database field is opened per message, and every save
 * helper writes through it.
 */
package com.calderio.tax.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.FriendInfo;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.domian.MsgRecord;
import com.calderio.tax.domian.Popmsg;
import com.calderio.tax.domian.Speaking;
import com.calderio.tax.domian.Users;
import com.google.gson.Gson;

import app.network.EmojiParser;
import app.network.NetworkUtil;
import app.network.PinyinInitials;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImWebSocketService extends Service implements LocationListener, Runnable {

    /**
     * Created in onCreate and recreated in onBind or onStart when null. It is public so outside
     * code can reach it, and run() restarts the service when it finds this field null.
     */
    public WebSocketConnection connection = null;
    private final String TAG = "ImWebSocketService";

    /**
     * Registered in onCreate. onDestroy unregisters it only when AppConfig.loggedIn is false, so
     * it stays registered while a user is logged in.
     */
    private MyReceiver receiver;
    /**
     * Replaced by a new Users at every "login" reply and filled from "myinfo" by handleSyncData.
     * The heartbeat reads user.getId() as its fromid, and the heartbeat thread is started only
     * after a successful login.
     */
    Users user;
    /**
     * Reassigned to a writable database at the start of each handleTextMessage call and closed in
     * its finally block. fillRecord, handleSystemMessage, handleVerifyNotice, handlePopMessage and
     * saveSpeaking all save through whatever this field holds when they run.
     */
    SQLiteDatabase database;
    // 离线消息中的聊天记录
    ArrayList pendingRecords;
    // 登录结果
    String loginResult;
    Long disconnectedAt;

    Long reconnectedAt;

    Long outageMillis;
    Bitmap icon;
    // 登录成功后启动的定时任务
    Timer heartTimer;
    // 登录成功后启动的心跳线程
    Thread heartThread;
    /**
     * Maps a friend id (Long) to a map with Integer "phone" and "pc" entries. It is rebuilt from
     * scratch on every "heart" reply.
     */
    private Map friendStatusMap = new HashMap();
    //关闭连接的标识 0:未关闭 1：正常关闭
    int shutdownFlag = 0;
    // 好友在线状态是否改变
    boolean friendStateChanged = false;
    // 登录成功时是否启动心跳线程和定时任务（重连时为false）
    boolean reconnectEnabled = true;


    /**
     * Holds the login payload taken from the start intent or, when the intent has no "loginmsg"
     * extra, from the saved push prefs. onStart writes it back to the prefs so a later start can
     * reuse it.
     */
    String loginMsg = "";
    /**
     * 接收好友上下线的消息
     * @param json
     */
    final void receiveFriendStateChanged(String json) {
        // Expects "friends" as a comma-separated id string and "resstatus" as an array in the same
        // order, so entry i belongs to ids[i]. For example, friends "12,34" with resstatus
        // [{phone:1,pc:0},{phone:0,pc:1}] gives 12 → {phone=1,pc=0} and 34 → {phone=0,pc=1}. If
        // there are fewer ids than entries, ids[i] throws and the catch below ends the pass.
        try {
            // Both are reset first so a map or flag left over from the previous heartbeat can
            // never trigger an UpdateFriendList broadcast.
            friendStatusMap.clear();
            friendStateChanged = false;

            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.has("friends") && jsonObj.has("resstatus")) {
                String[] ids = jsonObj.getString("friends").split(",");
                JSONArray arr = jsonObj.getJSONArray("resstatus");
                int size = arr.length();
                JSONObject obj = null;
                Map statusMap = null;
                for (int i = 0; i < size; i++) {
                    obj = arr.getJSONObject(i);
                    statusMap = new HashMap();
                    if (obj.has("phone")) {
                        statusMap.put("phone", Integer.valueOf(obj.getInt("phone")));
                    }
                    if (obj.has("pc")) {
                        statusMap.put("pc", Integer.valueOf(obj.getInt("pc")));
                    }
                    // When an id appears twice, the first entry is kept and the later ones are
                    // ignored.
                    if (!friendStatusMap.containsKey(Long.valueOf(ids[i]))) {
                        friendStatusMap.put(Long.valueOf(ids[i]), statusMap);
                    }
                }
                int phone;
                int pc;
                // The second pass walks ImApp's friend list by index and looks each friend up by
                // id. Friends with no entry in the reply keep their old statuses.
                int friendSize = ((ImApp)getApplication()).getFriends().size();
                for (int i = 0; i < friendSize; i++) {
                    Friends friends = ((ImApp)getApplication()).getFriends().get(i);
                    Map statuses = (Map) friendStatusMap.get(friends.getFriendid());
                    if (statuses != null) {
                        // Both keys are unboxed directly. An entry that lacks "pc" or "phone"
                        // yields null here, and the resulting exception is caught below, which
                        // stops the remaining friends from being updated.
                        pc = (Integer) statuses.get("pc");
                        phone = (Integer) statuses.get("phone");
                        // getPcStatus and getPhStatus are compared with equals against the boxed
                        // ints. The flag becomes true as soon as any one status differs, and the
                        // heart branch in handleTextMessage reads it.
                        if (!friends.getPcStatus().equals(pc)) {
                            friends.setPcStatus(pc);
                            friendStateChanged = true;
                            Log.d(TAG, "friendState:"+friendStateChanged);
                        }
                        if (!friends.getPhStatus().equals(phone)) {
                            friends.setPhStatus(phone);
                            friendStateChanged = true;
                            Log.d(TAG, "friendState:"+friendStateChanged);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the "friends" key to the caller's map, so that map is changed, then sends the map as
     * JSON through the connection. The connection must be non-null when this is called.
     */
    private void sendFriendsMessage(Map statusMsg, String friendIds) {
        statusMsg.put("friends", friendIds);
        Gson gson = new Gson();
        String superMessage = gson.toJson(statusMsg);
        //将心跳包传送给服务器
        connection.sendTextMessage(superMessage);
    }
    /**
     * 广播一个action
     *
     * @param intent
     * @param action
     */
    void broadcastAction(Intent intent, String action) {
        // A null intent is silently skipped. Otherwise the action is set on the intent the caller
        // passes in, so reusing one Intent for several calls replaces its action each time.
        if (intent != null) {
            intent.setAction(action);
            sendBroadcast(intent);
        }
    }

    /**
     * 处理服务器推送的文本消息
     *
     * @param message
     */
    void handleTextMessage(String message) {
        // An empty message returns before the database is opened. A null message would throw here
        // instead, because equals is called on it.
        if (message.equals("")) {
            return;
        }
        // Opened once per message. Every branch below, and the helpers it calls, saves through
        // this field, and the finally block closes it.
        database = ((ImApp) getApplication()).getDbHelper().getWritableDatabase();
        try {
            JSONObject curJson = new JSONObject(message);
            // The type is tested against each case with separate if statements, not else-if. Each
            // branch decides on its own whether to broadcast, and all of them share the one Intent
            // made below.
            if (curJson.has("type")) {
                String type = curJson.getString("type");
                if (!"".equals(type)) {
                    // This single Intent is shared by all branches, so extras such as "updatesize"
                    // from the login branch travel with whatever action is broadcast.
                    Intent intent = new Intent();
                    // The message is parsed again here, and "friendid" is broadcast as a long
                    // extra. Nothing is removed from the local lists or the database in this
                    // branch.
                    if (type.equals("deletefriend") && message != null && !"".equals(message)) {
                        try {
                            JSONObject delJson = new JSONObject(message);
                            if (delJson.has("friendid")) {
                                intent.putExtra("friendid", delJson.getLong("friendid"));
                                broadcastAction(intent, "com.calderio.deletefriend");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    type.contains("exitclass");
                    if (type.equals("login")) {
                        try {
                            // A fresh Users is created so the "myinfo" fields from handleSyncData
                            // land on a new object. If the data has no "myinfo", the id stays null
                            // and saveUser below is skipped.
                            user = new Users();
                            if (curJson.has("result")) {
                                loginResult = curJson.getString("result");
                                if (loginResult != null && !loginResult.equals("")) {
                                    // The success path runs in this order: parse the sync data,
                                    // report and clear the offline chat count, save the lists in
                                    // one transaction, set the login flags, then start the
                                    // heartbeat. The sync must come first because it fills the
                                    // lists and currentUserId that the later steps use.
                                    if ("success".equals(loginResult)) {
                                        if (curJson.has("data") && !curJson.getString("data").equals("")) {
                                            handleSyncData(curJson.getJSONObject("data"));
                                        }
                                        // The number of offline "talk"/"grouptalk" records
                                        // gathered by handleSyncData is passed as "updatesize".
                                        // The records were already saved one by one in fillRecord;
                                        // the list only carries the count, and clearing it lets
                                        // the next login start at zero.
                                        if (pendingRecords != null && pendingRecords.size() > 0) {
                                            intent.putExtra("updatesize", pendingRecords.size());
                                            pendingRecords.clear();
                                        }
                                        // 将同步的数据保存到数据库
                                        database.beginTransaction();
                                        if (((ImApp) getApplication()).getFriends().size() > 0) {
                                            ((ImApp) getApplication()).getDbHelper().saveFriends(database, ((ImApp) getApplication()).getFriends());
                                        }
                                        // Entries of type "group" from the friends array are
                                        // stored through the same saveFriends call as ordinary
                                        // friends.
                                        if (((ImApp) getApplication()).getFriendGroups().size() > 0) {
                                            ((ImApp) getApplication()).getDbHelper().saveFriends(database, ((ImApp) getApplication()).getFriendGroups());
                                        }
                                        if (user != null && user.getId() != null) {
                                            ((ImApp) getApplication()).getDbHelper().saveUser(database, user);
                                        }
                                        if (((ImApp) getApplication()).getChatGroups().size() > 0) {
                                            ((ImApp) getApplication()).getDbHelper().saveGroups(database, ((ImApp) getApplication()).getChatGroups());
                                        }
                                        database.setTransactionSuccessful();
                                        // Both flags are set only after the saves, and loggedIn is
                                        // also stored in the push prefs. run() checks loggedIn
                                        // before it tries to reconnect.
                                        AppConfig.loggedIn = true;
                                        AppConfig.loginCompleted = true;
                                        ((ImApp) getApplication()).getPushMsgPrefs().setLoggedIn(AppConfig.loggedIn);
                                        // reconnectEnabled is false when this login reply answers
                                        // a reconnect made by run(). In that case no Login
                                        // broadcast is sent and no new thread or timer is started.
                                        // It is set back to true afterwards, so a login started
                                        // from outside starts them again.
                                        if (reconnectEnabled) {
                                            broadcastAction(intent, "com.calderio.Login");
                                            // 启动心跳线程（已在运行时不再启动）
                                            if (heartThread == null || !heartThread.isAlive()) {
                                                heartThread = new Thread(this);
                                                heartThread.start();
                                            }
                                            // The old timer is cancelled so only one
                                            // ServiceTimerTask schedule exists. The new one first
                                            // runs after 1000 ms and then every 3600000 ms, which
                                            // is one hour.
                                            if (heartTimer != null) {
                                                heartTimer.cancel();
                                            }
                                            heartTimer = new Timer();
                                            heartTimer.schedule(new ServiceTimerTask(this), 1000L, 3600000L);
                                        }
                                        reconnectEnabled = true;
                                        database.endTransaction();
                                    }
                                    // These checks run after the success block. A "success" result
                                    // matches neither; "failed" broadcasts com.calderio.file, and
                                    // "exist" broadcasts com.calderio.exit and stores loggedIn as
                                    // false.
                                    if ("failed".equals(loginResult)) {
                                        broadcastAction(intent, "com.calderio.file");
                                    } else if ("exist".equals(loginResult)) {
                                        broadcastAction(intent, "com.calderio.exit");
                                        AppConfig.loggedIn = false;
                                        ((ImApp) getApplication()).getPushMsgPrefs().setLoggedIn(AppConfig.loggedIn);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only an updateview broadcast on a new Intent is sent, and only when
                    // "filename" is present. The image data itself is not handled in this branch.
                    if (type.equals("talkimg")) {
                        try {
                            JSONObject imgJson = new JSONObject(message);
                            if (imgJson.has("filename") && imgJson.getString("filename") != null) {
                                broadcastAction(new Intent(), "com.calderio.updateview");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // fillRecord saves and notifies as long as database is open at this point. The
                    // chat broadcast is sent even when parsing throws, because the JSONException
                    // is caught inside this branch.
                    if (type.equals("talk") || type.equals("grouptalk")) {
                        if (message != null && !"".equals(message)) {
                            MsgRecord msgRecord = new MsgRecord();
                            try {
                                fillRecord(new JSONObject(message), msgRecord, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (database != null) {
                                database.close();
                            }
                        }
                        broadcastAction(intent, "com.calderio.chat");
                    }
                    // handleSystemMessage saves a "system" record with alert set to true. If it
                    // throws JSONException, the outer catch skips the speak broadcast.
                    if (type.equals("addfriendwaitcheck")) {
                        handleSystemMessage(new JSONObject(message), true);
                        broadcastAction(intent, "com.calderio.speak");
                    }
                    // Verification notices are stored by handleVerifyNotice the same way, and then
                    // the same speak action is broadcast.
                    if (type.equals("addclassverifynotice")) {
                        handleVerifyNotice(new JSONObject(message), true);
                        broadcastAction(intent, "com.calderio.speak");
                    }
                    // handlePopMessage catches its own exceptions, so the Push broadcast always
                    // follows.
                    if (type.equals("popmsg")) {
                        handlePopMessage(new JSONObject(message), true);
                        broadcastAction(intent, "com.calderio.Push");
                    }
                    Log.d(TAG, "type--------->:" + type);
                    // The toast is shown whenever a nick is present. The friend is added to ImApp,
                    // FriendInfo and the database only when isFriend reports the id as new, while
                    // UpdateFriendList is broadcast in every case.
                    if (type.equals("addfriend")) {
                        if (message != null && !"".equals(message)) {
                            try {
                                JSONObject addJson = new JSONObject(message);
                                if (addJson.has("friend")) {
                                    JSONObject friObj = addJson.getJSONObject("friend");
                                    if (friObj.length() > 0) {
                                        Friends friends = new Friends();
                                        fillFriend(friends, friObj);
                                        if (friends.getNick() != null) {
                                            showToast(friends.getNick() + "已添加你为好友");
                                        }
                                        if (!((ImApp) getApplication()).isFriend(friends.getFriendid())) {
                                            ((ImApp) getApplication()).getFriends().add(friends);
                                            FriendInfo.AddFriends(friends);
                                            ArrayList added = new ArrayList();
                                            added.add(friends);
                                            ((ImApp) getApplication()).getDbHelper().saveFriends(database, added);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        broadcastAction(intent, "com.calderio.UpdateFriendList");
                    }
                    // A heart reply carries friend statuses. UpdateFriendList is broadcast only
                    // when receiveFriendStateChanged changed at least one friend's status.
                    if (type.equals("heart")) {
                        receiveFriendStateChanged(message);
                        if (friendStateChanged) {
                            broadcastAction(intent, "com.calderio.UpdateFriendList");
                        }
                    }
                    // String fields whose JSON text is "null" are stored as "", and an
                    // "updatetimestamp" of "null" is stored as 0. For example, {"nick":"null"}
                    // gives an empty nick. The group is kept in memory only; this branch does not
                    // save it.
                    if (type.equals("addclass")) {
                        try {
                            JSONObject classJson = new JSONObject(message);
                            if (classJson.has("groups")) {
                                JSONObject gObj = classJson.getJSONObject("groups");
                                Groups groups = new Groups();
                                if (gObj.has("aliasNick")) {
                                    groups.setAliasNick(gObj.getString("aliasNick"));
                                }
                                if (gObj.has("classid")) {
                                    groups.setClassid(gObj.getLong("classid"));
                                }
                                if (gObj.has("groupid")) {
                                    groups.setGroupid(gObj.getString("groupid"));
                                }
                                if (gObj.has("id")) {
                                    groups.setId(gObj.getLong("id"));
                                }
                                if (gObj.has("verify")) {
                                    groups.setVerify(gObj.getInt("verify"));
                                }
                                if (gObj.has("lastmsgtime")) {
                                    groups.setLastmsgtime(gObj.getLong("lastmsgtime"));
                                }
                                if (gObj.has("nick")) {
                                    groups.setNick(gObj.getString("nick").equals("null") ? "" : gObj.getString("nick"));
                                }
                                if (gObj.has("sign")) {
                                    groups.setSign(gObj.getString("sign").equals("null") ? "" : gObj.getString("sign"));
                                }
                                if (gObj.has("type")) {
                                    groups.setType(gObj.getString("type"));
                                }
                                if (gObj.has("userid")) {
                                    groups.setUserid(gObj.getLong("userid"));
                                }
                                if (gObj.has("largeclass")) {
                                    groups.setLargeclass(gObj.getString("largeclass").equals("null") ? "" : gObj.getString("largeclass"));
                                }
                                if (gObj.has("smallclass")) {
                                    groups.setSmallclass(gObj.getString("smallclass").equals("null") ? "" : gObj.getString("smallclass"));
                                }
                                if (gObj.has("updatetimestamp")) {
                                    groups.setUpdatetimestamp(gObj.getString("updatetimestamp").equals("null") ? 0L : gObj.getLong("updatetimestamp"));
                                }
                                // A classid already known to FriendInfo shows a toast and is not
                                // added again. Otherwise the group is added unless the chat group
                                // list already contains an equal one.
                                if (FriendInfo.GetGroups(groups.getClassid()) != null) {
                                    showToast("您已加入该群！");
                                } else if (!((ImApp) getApplication()).getChatGroups().contains(groups)) {
                                    ((ImApp) getApplication()).getChatGroups().add(groups);
                                    FriendInfo.AddGroups(groups);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        broadcastAction(intent, "com.calderio.UpdateGroupList");
                    }
                    // updateview is broadcast only when users.name equals
                    // AppConfig.currentUserAccount. A "users" object without "name" is treated as
                    // a failed upload and shows a toast.
                    if (type.equals("syncuserbaseinfo") && message != null && !message.equals("")) {
                        try {
                            JSONObject syncJson = new JSONObject(message);
                            if (syncJson.has("users")) {
                                JSONObject usersObj = syncJson.getJSONObject("users");
                                if (usersObj.has("name")) {
                                    if (usersObj.getString("name").equals(AppConfig.currentUserAccount)) {
                                        broadcastAction(intent, "com.calderio.updateview");
                                    }
                                } else {
                                    showToast("上传失败！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure anywhere in the dispatch is logged. It stops the branches not yet
            // run, but the finally block still closes the database.
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * 组织加解析JSON数据.
     *
     * @param curJson
     */
    private void handleSyncData(JSONObject curJson) {

        // A null argument does nothing. The sections are read in a fixed order, friends, groups,
        // myinfo, then offmsg, so currentUserId is set from "myinfo" before fillRecord compares
        // against it for the offline messages.
        if (curJson != null) {
            try {
                if (curJson.has("friends")) {
                    JSONArray friendsArray = curJson.getJSONArray("friends");
                    int size = friendsArray.length();
                    // Both friend lists are cleared only when the array is non-empty, so an empty
                    // "friends" array keeps the previous lists. FriendInfo.InitInfo is given the
                    // cleared list before it is refilled.
                    if (size > 0) {
                        if(((ImApp)getApplication()).getFriends().size()>0)
                         ((ImApp)getApplication()).getFriends().clear();
                        if(((ImApp)getApplication()).getFriendGroups().size()>0)
                        ((ImApp)getApplication()).getFriendGroups().clear();
                        FriendInfo.InitInfo(((ImApp)getApplication()).getFriends());
                        for (int i = 0; i < size; i++) {
                            Friends friends = new Friends();
                            JSONObject curObj = friendsArray.getJSONObject(i);
                            fillFriend(friends, curObj);
                            // Type "friend" goes into getFriends and FriendInfo, and type "group"
                            // goes into getFriendGroups. Other types are dropped. An entry with no
                            // "type" leaves getType null, and the exception aborts the rest of the
                            // sync, with a toast shown from the catch below.
                            if (friends.getType().equals("friend") && !((ImApp)getApplication()).getFriends().contains(friends)) {
                                ((ImApp)getApplication()).getFriends().add(friends);
                                FriendInfo.AddFriends(friends);
                            }
                            if (friends.getType().equals("group") && !((ImApp)getApplication()).getFriendGroups().contains(friends)) {
                                ((ImApp)getApplication()).getFriendGroups().add(friends);
                            }
                        }
                    }
                }
                // Unlike the friends section, the chat group list is cleared whenever the key
                // exists, even when the array is empty.
                if (curJson.has("groups")) {
                    JSONArray groupArray = curJson.getJSONArray("groups");
                    int size = groupArray.length();
                    if (((ImApp)getApplication()).getChatGroups().size() > 0) {
                        ((ImApp)getApplication()).getChatGroups().clear();
                    }
                    FriendInfo.InitGroupInfo(((ImApp)getApplication()).getChatGroups());
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            Groups groups = new Groups();
                            JSONObject gObj = groupArray.getJSONObject(i);
                            if (gObj.has("aliasNick")) {
                                groups.setAliasNick(gObj.getString("aliasNick"));
                            }
                            if (gObj.has("classid")) {
                                groups.setClassid(gObj.getLong("classid"));
                            }
                            if (gObj.has("groupid")) {
                                groups.setGroupid(gObj.getString("groupid"));
                            }
                            if (gObj.has("id")) {
                                groups.setId(gObj.getLong("id"));
                            }
                            if (gObj.has("lastmsgtime")) {
                                groups.setLastmsgtime(gObj.getLong("lastmsgtime"));
                            }
                            if (gObj.has("nick")) {
                                groups.setNick(gObj.getString("nick"));
                            }
                            // setStatus is called for "phone" and then for "pc", so when both keys
                            // exist the pc value is the one kept.
                            if (gObj.has("resstatus")) {
                                JSONObject rObj = gObj.getJSONObject("resstatus");
                                if (rObj.has("phone")) {
                                    groups.setStatus(rObj.getInt("phone"));
                                }
                                if (rObj.has("pc")) {
                                    groups.setStatus(rObj.getInt("pc"));
                                }
                            }
                            if (gObj.has("type")) {
                                groups.setType(gObj.getString("type"));
                            }
                            if (gObj.has("userid")) {
                                groups.setUserid(gObj.getLong("userid"));
                            }
                            if (gObj.has("sign")) {
                                groups.setSign(gObj.getString("sign"));
                            }
                            if (gObj.has("verify")) {
                                groups.setVerify(gObj.getInt("verify"));
                            }
                            if (gObj.has("largeclass")) {
                                groups.setLargeclass(gObj.getString("largeclass"));
                            }
                            if (gObj.has("smallclass")) {
                                groups.setSmallclass(gObj.getString("smallclass"));
                            }
                            if (gObj.has("ismaster")) {
                                groups.setIsmaster(gObj.getInt("ismaster"));
                            }
                            if (gObj.has("isadmin")) {
                                groups.setIsadmin(gObj.getInt("isadmin"));
                            }

                            if (gObj.has("updatetimestamp")) {
                                groups.setUpdatetimestamp(gObj.getLong("updatetimestamp"));
                            }
                            // Only groups whose type is "class" are added, and only when the list
                            // does not already contain an equal group. A group without "type"
                            // throws here and aborts the remaining sync.
                            if (!(((ImApp)getApplication()).getChatGroups().contains(groups)) && groups.getType().equals("class")) {
                                ((ImApp)getApplication()).getChatGroups().add(groups);
                                FriendInfo.AddGroups(groups);
                            }
                        }
                    }
                }
                if (curJson.has("myinfo")) {
                    JSONObject myInfo = curJson.getJSONObject("myinfo");
                    // Besides the Users object, the id is written to the global
                    // AppConfig.currentUserId and saved in the push prefs. fillRecord,
                    // saveSpeaking and the heartbeat all depend on this value.
                    if (myInfo.has("id")) {
                        user.setId(myInfo.getLong("id"));
                        AppConfig.currentUserId = myInfo.getLong("id");//賦值全局變量
                        ((ImApp)getApplication()).getPushMsgPrefs().setUserId(AppConfig.currentUserId);
                    }
                    if (myInfo.has("name")) {
                        user.setName(myInfo.getString("name"));
                    }
                    if (myInfo.has("passwd")) {
                        user.setPasswd(myInfo.getString("passwd"));
                    }
                    if (myInfo.has("selfnick")) {
                        // The nick is also saved to the push prefs, next to the user id stored
                        // above.
                        user.setSelfnick(myInfo.getString("selfnick"));
                        ((ImApp)getApplication()).getPushMsgPrefs().setNick(myInfo.getString("selfnick"));
                    }
                    if (myInfo.has("age")) {
                        user.setAge(myInfo.getInt("age"));
                    }
                    if (myInfo.has("companyid")) {
                        user.setCompanyid(myInfo.getLong("companyid"));
                    }
                    if (myInfo.has("sex")) {
                        user.setSex(myInfo.getInt("sex"));
                    }
                    if (myInfo.has("regDate")) {
                        user.setRegDate(myInfo.getString("regDate"));
                    }
                    if (myInfo.has("regTime")) {
                        user.setRegTime(myInfo.getString("regTime"));
                    }
                    if (myInfo.has("flag")) {
                        user.setFlag(myInfo.getInt("flag"));
                    }
                    if (myInfo.has("lastActionTime")) {
                        user.setLastActionTime(myInfo.getLong("lastActionTime"));
                    }
                    // As with groups, the "pc" status overwrites the "phone" status when both are
                    // present.
                    if (myInfo.has("resstatus")) {
                        JSONObject rObj = myInfo.getJSONObject("resstatus");
                        if (rObj.has("phone")) {
                            user.setStatus(rObj.getInt("phone"));
                        }
                        if (rObj.has("pc")) {
                            user.setStatus(rObj.getInt("pc"));
                        }
                    }
                    if (myInfo.has("iconflg")) {
                        user.setIconid(myInfo.getInt("iconflg"));
                    }
                    if (myInfo.has("address")) {
                        user.setAddress(myInfo.getString("address"));
                    }
                    if (myInfo.has("verify")) {
                        user.setVerify(myInfo.getInt("verify"));
                    }
                    if (myInfo.has("mail")) {
                        user.setMail(myInfo.getString("mail"));
                    }
                    if (myInfo.has("sign")) {
                        user.setSign(myInfo.getString("sign"));
                    }
                    if (myInfo.has("updatetimestamp")) {
                        user.setUpdatetimestamp(myInfo.getLong("updatetimestamp"));
                    }
                }
                // 离线消息

                if (curJson.has("offmsg")) {
                    // Each offline message goes through the same handlers as a live push, but it
                    // is stored here during the login handling, before the login transaction
                    // begins.
                    JSONArray msgJson = curJson.getJSONArray("offmsg");
                    int size = msgJson.length();
                    if (size > 0) {
                        //循环获取消息内容.
                        for (int i = 0; i < size; i++) {
                            final JSONObject curMsg = msgJson.getJSONObject(i);
                            // Only the last message in the batch alerts. For example, three
                            // messages are handled with alert false, false, true, so all three are
                            // notified but only the last one uses the alert mode.
                            final boolean alert = (i == size-1) ? true : false;
                            if (curMsg.has("type")) {
                                String type = curMsg.getString("type");
                                if (type.equals("addfriendwaitcheck")) {
                                    handleSystemMessage(curMsg, alert);
                                } else if (type.equals("addclassverifynotice")) {
                                    handleVerifyNotice(curMsg, alert);
                                } else if (type.equals("talkimg")) {
                                    //解析成功後,發送一個廣播。
                                    try{
                                        if(curMsg != null && curMsg.has("filename") && curMsg.getString("filename")!= null){
                                            Intent msg = new Intent();

                                            broadcastAction(msg, "com.calderio.updateview");
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                } else if (type.equals("popmsg")) {
                                    handlePopMessage(curMsg, alert);
                                } else if (type.equals("talk") || type.equals("grouptalk")) {
                                    MsgRecord message = new MsgRecord();
                                    fillRecord(curMsg, message, alert);
                                    // Only chat records are added to pendingRecords, so
                                    // "updatesize" in the login broadcast counts chat messages
                                    // only, not system, verify or pop messages.
                                    ImWebSocketService.this.pendingRecords.add(message);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception stops the sections not yet processed, and a toast is shown with
                // the service as its context.
                e.printStackTrace();
                showToast("解析JSON数据出错！");
            }
        }
    }
    private void showToast(final String msg) {
        // Uses the service as the Toast context.
        Toast.makeText(ImWebSocketService.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies each key that is present. An exception stops the copying at that field, so a bad
     * value leaves the later fields unset while the earlier ones are kept.
     */
    private static void fillFriend(Friends friends, JSONObject friObj) {

        try {

            if (friObj.has("friendid")) {

                friends.setFriendid(friObj.getLong("friendid"));

            }

            if (friObj.has("groupid")) {

                friends.setGroupid(friObj.getString("groupid"));


            }

            if (friObj.has("aliasNick")) {

                friends.setAliasNick(friObj.getString("aliasNick"));

            }

            if (friObj.has("grouptext")) {

                friends.setGrouptext(friObj.getString("grouptext"));

            }

            if (friObj.has("nick")) {

                friends.setNick(friObj.getString("nick"));
                // The pinyin initials come from the same nick string and are stored next to it.
                friends.setPinyin(PinyinInitials.initialsOf(friObj.getString("nick")));

            }

            if (friObj.has("type")) {

                friends.setType(friObj.getString("type"));

            }

            if (friObj.has("userid")) {

                friends.setUserid(friObj.getLong("userid"));

            }

            if (friObj.has("resstatus")) {

                JSONObject rObj = friObj.getJSONObject("resstatus");
                if (rObj.has("phone")) {
                    friends.setPhStatus(rObj.getInt("phone"));
                }
                if (rObj.has("pc")) {
                    friends.setPcStatus(rObj.getInt("pc"));
                }
            }
            if (friObj.has("iconflg")) {

                friends.setIconid(friObj.getInt("iconflg"));

            }

            if (friObj.has("sex")) {

                friends.setSex(friObj.getInt("sex"));

            }

            if (friObj.has("sign")) {
                friends.setSign(friObj.getString("sign"));
            }
            if (friObj.has("updatetimestamp")) {
                // An "updatetimestamp" whose text is "null" is stored as 0. Any other value is
                // read as a long.
                friends.setUpdatetimestamp(friObj.getString("updatetimestamp").equals("null") ? 0 : friObj.getLong("updatetimestamp"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析聊天消息并保存到数据库，然后发出通知.
     *
     * @param curJson
     * @param msgRecord
     * @param alert
     */
    final void fillRecord(JSONObject curJson, MsgRecord msgRecord, boolean alert) {
        // Copies the JSON fields, decides whether the message is incoming or outgoing, saves the
        // record and a conversation summary, and then notifies for incoming messages only. Any
        // exception, including a missing "type" or "fromid" or a null currentUserId, is caught
        // below, and the steps after it are skipped.
        try {
            if (curJson.has("fromid")) {
                msgRecord.setFromid(curJson.getLong("fromid"));
            }
            if (curJson.has("toid")) {
                msgRecord.setToid(curJson.getLong("toid"));
            }
            if (curJson.has("type")) {
                msgRecord.setType(curJson.getString("type"));
            }
            if (curJson.has("talkmsg")) {
                msgRecord.setTalkmsg(curJson.getString("talkmsg"));
            }
            if (curJson.has("res")) {
                msgRecord.setRes(curJson.getString("res"));
            }
            if (curJson.has("timestamp")) {
                msgRecord.setTimestamp(parseTimestamp(curJson.getString("timestamp")));
            }
            if (curJson.has("fromNick")) {
                msgRecord.setFromNick(curJson.getString("fromNick"));
            }
            if (curJson.has("msgtype")) {
                msgRecord.setMsgType(curJson.getInt("msgtype"));
            }
            // One-to-one chats have no classid, so they are stored with 0. Pop, system and verify
            // records use the same default.
            if (curJson.has("classid")) {
                msgRecord.setClassid(curJson.getLong("classid"));
            }else{
                msgRecord.setClassid(0L);
            }
            if(curJson.has("iconflg")){
                msgRecord.setIconid(curJson.getInt("iconflg"));
            }
            //設置isComMeg 0:自己發出 1:收到
            if (msgRecord.getType().equals("talk")) {
                // A message sent by the current user is marked as outgoing and not new. It takes
                // the nick of the friend whose id matches toid; if no friend matches, the server's
                // fromNick is kept.
                if (AppConfig.currentUserId.equals(msgRecord.getFromid())) {
                    msgRecord.setIsComMeg(0);
                    //自己发出的消息，昵称显示为接收的好友的昵称
                    msgRecord.setIsNew(0);
                    for(Friends friends :((ImApp)getApplication()).getFriends()){
                        if(friends.getFriendid().equals(msgRecord.getToid()))
                        {
                            msgRecord.setFromNick(friends.getNick());
                            break;
                        }
                    }
                } else {
                    // A message from anyone else is marked as incoming and new.
                    msgRecord.setIsComMeg(1);
                    msgRecord.setIsNew(1);
                }
            }
            else if(msgRecord.getType().equals("grouptalk"))
            {
                // A group message addressed to its class id is readdressed to the current user.
                // After that, equal fromid and toid means the current user sent it. For example,
                // classid 500, toid 500, current user 7 and fromid 7 gives toid 7, so isComMeg is
                // 0.
                if(msgRecord.getToid().equals(msgRecord.getClassid())){
                    msgRecord.setToid(AppConfig.currentUserId);
                }
                if(!msgRecord.getFromid().equals(msgRecord.getToid())){
                    msgRecord.setIsComMeg(1);
                    msgRecord.setIsNew(1);
                }else{
                    msgRecord.setIsComMeg(0);
                    msgRecord.setIsNew(0);
                }
            }

            msgRecord.setUpdatetimestamp(0L);

            if (msgRecord != null) {
                if (database != null) {
                    // Records with fromid 0 are not saved. Saving also requires database to be
                    // open, which is only the case during handleTextMessage.
                    if(!msgRecord.getFromid().equals(0L)) {
                        if(AppConfig.currentUserId != null){
                            msgRecord.setUserid(AppConfig.currentUserId);
                        }
                        ((ImApp)getApplication()).getDbHelper().saveChatRecord(database, msgRecord);
                        if(AppConfig.currentUserId != null){
                            // The conversation summary is written only when the current user id is
                            // known, because saveSpeaking compares against it.
                            saveSpeaking(msgRecord);
                        }
                    }
                }
            }
            //不是自己发出的消息才提示
            if (!msgRecord.getFromid().equals(AppConfig.currentUserId)) {
                // When ChatActivity is on top and not paused, only a vibration is given. In every
                // other case, including a paused ChatActivity, the full notification is shown with
                // the alert flag.
                boolean isTopActivity = false;
                String topActivityName = ImApp.getInstance().getTopActivityName();
                isTopActivity =  (topActivityName.equals("com.calderio.tax.info.modules.ChatActivity"));
                if (isTopActivity) {
                    if (ImApp.getInstance().isChatPaused()) {
                        ImApp.getInstance().showMessageNotification(msgRecord, alert);
                    } else {
                        ImApp.getInstance().showVibrateNotification();
                    }
                } else {
                    ImApp.getInstance().showMessageNotification(msgRecord, alert);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Nothing happens unless "fromuser" is present. The record always gets type "system", classid
     * 0 and the incoming and new marks. The sender's id, nick and updatetimestamp come from the
     * nested "fromuser" object, while the recipient and text come from the top level. A
     * JSONException goes back to the caller.
     */
    private void handleSystemMessage(JSONObject curJson, boolean alert) throws JSONException {

        MsgRecord msgRecord = new MsgRecord();

        if (curJson.has("fromuser")) {
            JSONObject fromUserJson = curJson.getJSONObject("fromuser");
            if (fromUserJson.has("id")) {

                msgRecord.setFromid(fromUserJson.getLong("id"));

            }
            if (curJson.has("touserid")) {
                msgRecord.setToid(curJson.getLong("touserid"));
            }
            msgRecord.setType("system");
            if (curJson.has("addmsg")) {
                msgRecord.setTalkmsg(curJson.getString("addmsg"));
            }

            msgRecord.setRes("");

            if (curJson.has("timestamp")) {
                msgRecord.setTimestamp(parseTimestamp(curJson.getString("timestamp")));
            }

            if (fromUserJson.has("selfnick")) {
                msgRecord.setFromNick(fromUserJson.getString("selfnick"));
            }

            if(AppConfig.currentUserId != null){
                msgRecord.setUserid(AppConfig.currentUserId);
            }
                if (fromUserJson.has("updatetimestamp")) {
                    msgRecord.setUpdatetimestamp(fromUserJson.getString("updatetimestamp").equals("null") ? 0 : fromUserJson.getLong("updatetimestamp"));
                }

            msgRecord.setClassid(0L);
            msgRecord.setIsComMeg(1);
            msgRecord.setIsNew(1);
            ((ImApp)getApplication()).getDbHelper().saveChatRecord(database, msgRecord);
            saveSpeaking(msgRecord);
            ImApp.getInstance().showMessageNotification(msgRecord, alert);
        }

    }

    /**
     * Strings longer than 13 characters lose their last 4 characters before parsing. For example,
     * "12345678901234567" (17 characters) becomes 1234567890123, and a 13-character value is
     * parsed as it is. Null or empty input gives 0, and text that is not a number throws
     * NumberFormatException.
     */
    private static Long parseTimestamp(String timeMill) {
        if (timeMill != null && !timeMill.equals("")) {
            if (timeMill.length() > 13) {
                return Long.valueOf(timeMill.substring(0, timeMill.length() - 4));
            } else {
                return Long.valueOf(timeMill);
            }
        } else {
            return 0L;
        }
    }

    /**
     * 保存到數據庫中
     *
     * @param message
     */
    private void saveSpeaking(MsgRecord message) {
        // 對話的另一方
        Long userId = null;

        // 說的話的信息
        String talkMsg = null;

        // 確認對話的另一方
        if (!message.getFromid().equals(AppConfig.currentUserId)) {
            // The other party is the sender for incoming messages and the recipient for messages
            // the current user sent.
            userId = message.getFromid();
        } else {
            userId = message.getToid();
        }

        // Text that has both a "url" and a "code" attribute according to EmojiParser is stored as
        // the fixed image placeholder instead of the raw markup.
        talkMsg = EmojiParser.hasAttribute(message.getTalkmsg(), "url") && EmojiParser.hasAttribute(message.getTalkmsg(), "code") ? "[图片]" : message.getTalkmsg();

        // Group chats use the group's nick from FriendInfo, and all other types use "". When the
        // group is not in FriendInfo, classTalkMess becomes null and no conversation summary is
        // saved.
        if (userId != null) {
            // 默認
            String classTalkMess = "";

            // 群聊時使用群的名稱
            if (message.getType().equals("grouptalk")) {
                Groups group = FriendInfo.GetGroups(message.getClassid());
                classTalkMess = group == null ? null : group.getNick();
            }
            if(classTalkMess != null) {
                Speaking speaking = new Speaking(userId, message.getIconid(),
                        message.getFromNick(), classTalkMess, talkMsg, 0,
                        message.getTimestamp(), message.getType(), message.getClassid(), AppConfig.currentUserId,
                        message.getUpdatetimestamp());

                ((ImApp)getApplication()).getDbHelper().saveSpeaking(database, speaking);
            }
        }
    }

    /**
     * The sender id is stored both as fromid and, as its string form, as fromNick. type and toid
     * come straight from the JSON. The record is marked as incoming and new with classid 0, then
     * saved, summarised and notified. A JSONException goes back to the caller.
     */
    final void handleVerifyNotice(JSONObject curJsonObj, boolean alert) throws JSONException {
        MsgRecord msgRecord = new MsgRecord();
        if (curJsonObj.has("fromuserid")) {
            msgRecord.setFromid(curJsonObj.getLong("fromuserid"));
        }
        if (curJsonObj.has("toid")) {
            msgRecord.setToid(curJsonObj.getLong("toid"));
        }
        if (curJsonObj.has("type")) {
            msgRecord.setType(curJsonObj.getString("type"));
        }
        if (curJsonObj.has("addmsg")) {
            msgRecord.setTalkmsg(curJsonObj.getString("addmsg"));
        }
        msgRecord.setRes("");
        if (curJsonObj.has("timestamp")) {
            msgRecord.setTimestamp(parseTimestamp(curJsonObj.getString("timestamp")));
        }
        if (curJsonObj.has("fromuserid")) {
            msgRecord.setFromNick(curJsonObj.getString("fromuserid"));
        }
        if(AppConfig.currentUserId != null){
            msgRecord.setUserid(AppConfig.currentUserId);
        }
        msgRecord.setUpdatetimestamp(0L);
        msgRecord.setClassid(0L);
        msgRecord.setIsComMeg(1);
        msgRecord.setIsNew(1);
        ((ImApp)getApplication()).getDbHelper().saveChatRecord(database, msgRecord);
        saveSpeaking(msgRecord);
        ImApp.getInstance().showMessageNotification(msgRecord, alert);
    }

    /**
     * 處理彈出信息的通知。
     *
     * @param curJsonObj
     * @param alert
     */
    final void handlePopMessage(JSONObject curJsonObj, boolean alert) {


        // Builds a MsgRecord and a Popmsg from the same JSON. The title becomes fromNick and the
        // current user becomes toid. It then saves the chat record, a summary with an empty class
        // name, and the Popmsg, and shows the notification. Any exception is logged, and the steps
        // after it are skipped.
        if (curJsonObj != null) {

            try {
                Popmsg popmsg = new Popmsg();
                MsgRecord msgRecord = new MsgRecord();
                if (curJsonObj.has("fromid")) {

                    msgRecord.setFromid(curJsonObj.getLong("fromid"));

                }

                if(AppConfig.currentUserId != null) {
                    msgRecord.setToid(AppConfig.currentUserId);
                    popmsg.setUserId(AppConfig.currentUserId);
                }

                if (curJsonObj.has("type")) {

                    msgRecord.setType(curJsonObj.getString("type"));
                    popmsg.setType(curJsonObj.getString("type"));

                }

                if (curJsonObj.has("title")) {

                    msgRecord.setFromNick(curJsonObj.getString("title"));
                    popmsg.setTitle(curJsonObj.getString("title"));
                }
                String created = "";
                if (curJsonObj.has("timestamp")) {
                    created = curJsonObj.getString("timestamp");
                    // The raw timestamp string is parsed once for each object, so both get the
                    // same value.
                    popmsg.setTimestamp(parseTimestamp(
                            (created).toString()));
                    msgRecord.setTimestamp(parseTimestamp(created));
                }

                if (curJsonObj.has("content")) {

                    msgRecord.setTalkmsg(curJsonObj.getString("content"));
                    popmsg.setContent(curJsonObj.getString("content"));
                }
                if (curJsonObj.has("msgtype")) {
                    msgRecord.setMsgType(curJsonObj.getInt("msgtype"));
                }
                if (curJsonObj.has("res")) {
                    msgRecord.setRes(curJsonObj.getString("res"));
                }
                if (curJsonObj.has("url")) {
                    popmsg.setUrl(curJsonObj.getString("url"));
                }
                msgRecord.setIsNew(1);
                msgRecord.setIsComMeg(1);
                msgRecord.setClassid(0L);
                msgRecord.setUpdatetimestamp(0L);
                if(AppConfig.currentUserId != null){
                    msgRecord.setUserid(AppConfig.currentUserId);
                }
                // 添加信息到表中

                ((ImApp)getApplication()).getDbHelper().saveChatRecord(database, msgRecord);
                Speaking speaking = new Speaking(msgRecord.getFromid(),
                        msgRecord.getIconid(), msgRecord.getFromNick(),
                        "", msgRecord.getTalkmsg(), 0, msgRecord
                        .getTimestamp(), msgRecord
                        .getType(), msgRecord.getClassid(), AppConfig.currentUserId, msgRecord.getUpdatetimestamp());

                ((ImApp)getApplication()).getDbHelper().saveSpeaking(database, speaking);
                ((ImApp)getApplication()).getDbHelper().savePopmsg(database, popmsg);
                ImApp.getInstance().showMessageNotification(msgRecord, alert);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 定位相關. 獲取自己的地理位置
     */
    // 上次的位置
    private int latitude;
    /**
     * Together with latitude, this holds the last sent fix in microdegrees. Both being non-zero
     * tells onLocationChanged that a fix was already sent.
     */
    private int longitude;
    /**
     * Set in onCreate only when the SDK level is above 7, and set to null by releaseLocation. Both
     * requestLocationUpdates and releaseLocation do nothing while it is null.
     */
    com.amap.mapapi.b.a_2 locationClient = null;

    /**
     * 使用gps或lbs定位方式請求位置更新
     */
    void requestLocationUpdates() {
        // Every path returns during the first pass, so the loop body runs once. The first entry
        // equal to "gps" or "lbs" is registered with this service as the listener, using 5000L and
        // 10.0F. Exceptions end the attempt quietly.
        while (true) {
            try {
                if (locationClient != null) {
                    Iterator iterator = locationClient.a().iterator();
                    while (iterator.hasNext()) {
                        String provider = (String) iterator.next();
                        if ("gps".equals(provider) || "lbs".equals(provider)) {
                            locationClient.a(provider, 5000L, 10.0F, this);
                            return;
                        }
                    }
                }
                return;
            } catch (Exception e) {
                // 出錯時放棄本次請求，等下次定時任務
                return;
            }
        }
    }

    /**
     * WebSocket连接方法
     */
    public final void connect() {
        // connection must already exist. The handler is given this service, and a
        // WebSocketException is only logged, leaving the connection disconnected.
        try {
            //开启连接
            connection.connect("wss://chat-server.example:9080/IM/im.im",new SocketConnectionHandler(this));
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {

        return super.bindService(service, conn, flags);
    }

    /**
     * 一开始调用, 绑定
     */
    @Override
    public IBinder onBind(Intent intent) {

        // Each bind makes sure a connection exists and connects it when the network is up and it
        // is not already connected. A new ServiceBinder is returned for every bind, whether or not
        // the connection succeeds.
        if(connection == null){
            connection = new WebSocketConnection();
        }
        if (connection != null) {
            if(NetworkUtil.isNetworkConnected(this)){
                if (!connection.isConnected()) {
                    connect();
                }
            } else {
                showToast("网络异常，请检查网络是否畅通后再试！");
            }
        }

        return new ServiceBinder(ImWebSocketService.this);
    }

    /**
     * 初始化定位、长连接和广播接收器
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Build.VERSION.SDK is a string, so it is parsed as an integer before the comparison.
        if (Integer.valueOf(Build.VERSION.SDK) > 7) {
            this.locationClient = com.amap.mapapi.b.a_2.a((Context) this);
        }
        connection = new WebSocketConnection();
        pendingRecords = new ArrayList();
        /**
         * 注册广播接收器
         */
        IntentFilter filter = new IntentFilter();
        // Besides com.calderio.Login, the receiver listens for minute ticks, device unlock and
        // connectivity changes.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("com.calderio.Login");
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new MyReceiver();
        ImWebSocketService.this.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only when the user has logged out does it set shutdownFlag to 1, disconnect and release
        // location. Otherwise the connection is left as it is.
        if ((connection != null) && (connection.isConnected())) {
            if (AppConfig.userLoggedOut == true) {
                shutdownFlag = 1;
                connection.disconnect();
                releaseLocation();
                if (heartTimer != null) {
                    heartTimer.cancel();
                }
            }
            Log.d("Srvice", "onDestroy()----------》正常退出");
        }
        // The timer is cancelled and the heartbeat thread interrupted in every case. The interrupt
        // makes the sleep in run() throw, and the catch there ends the loop.
        if (heartTimer != null) {
            heartTimer.cancel();
        }
        if (heartThread != null) {
            heartThread.interrupt();
        }
        if (receiver != null) {
            if (AppConfig.loggedIn == false) {
                ImWebSocketService.this.unregisterReceiver(receiver);
            }
        }

    }

    //-------------------------获取定位，GPS
    @Override
    public void onLocationChanged(final Location location) {
        // Once a non-zero fix has been stored, the next callback releases the location client
        // instead of sending again.
        if ((latitude != 0) && (longitude != 0)) {
            // 注销后直接返回
            releaseLocation();
            return;
        }
        if (location != null) {
            // 获取位置信息
            latitude = (int) (location.getLatitude() * 1e6);
            longitude = (int) (location.getLongitude() * 1e6);
            Map geoTag = new HashMap();
            // The id is joined as a string, so a null currentUserId is sent as the text "null".
            geoTag.put("fromid", AppConfig.currentUserId + "");
            geoTag.put("toid", 0 + "");
            geoTag.put("type", "location");
            geoTag.put("res", "phone");
            geoTag.put("geolat", location.getLatitude() + "");
            geoTag.put("geolng", location.getLongitude() + "");
            Gson gson = new Gson();
            String jsonMessage = gson.toJson(geoTag);
            // The fix is stored even when the connection is down, so a skipped send is not retried
            // by the next callback.
            if (connection != null && connection.isConnected()) {
                connection.sendTextMessage(jsonMessage);
            }
        }
    }

    private void releaseLocation() {
        // Unregisters this listener and sets the field to null, so a second call does nothing.
        if (locationClient != null) {
            locationClient.a((LocationListener) this);
            locationClient.b();//关闭定位
            locationClient = null;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        //intent中带有登录消息
        if (intent != null) {
            // With a non-null intent, the login payload comes from the "loginmsg" extra or else
            // from the prefs, and it is saved back. A null intent does nothing here.
            loginMsg = intent.getStringExtra("loginmsg");
            if (loginMsg == null) {
                loginMsg = ImApp.getInstance().getPushMsgPrefs().getLoginMsg();
            }
            ImApp.getInstance().getPushMsgPrefs().setLoginMsg(loginMsg);
            if (connection == null) {
                connection = new WebSocketConnection();
            }
            if (connection != null) {
                if (NetworkUtil.isNetworkConnected(this)) {
                    if (!connection.isConnected()) {
                        connect();
                    }else {
                        // If the connection is already up, the stored login payload is sent
                        // straight away, so starting the service again acts as a new login.
                        connection.sendTextMessage(loginMsg);
                    }
                } else {
                    showToast("网络异常，请检查网络是否畅通后再试！");
                }
            }
        }
    }

// 设置让service为粘性的
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Service's default onStartCommand passes the intent to onStart above and returns its
        // default start mode.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * 每10秒执行脉冲程序
     */
    @Override
    public void run() {
        // 重复执行
        try {
            // The loop sleeps before it sends, so the first heartbeat goes out 10 seconds after
            // the thread starts. An interrupt or any other exception ends the loop through the
            // catch below.
            while (true) {
                if (connection != null ) {
                    Thread.sleep(10 * 1000);// 每10秒发送一次心跳
                    if(NetworkUtil.isNetworkConnected(this)) {
                        if (connection.isConnected()) {
                            Log.d(TAG, "heart");
                            Map msgMap = new HashMap();
                            msgMap.put("type", "heart");
                            // The heartbeat carries type "heart", the user's id, toid 0, res
                            // "phone" and status 1. The friend id list is added by
                            // sendFriendsMessage.
                            msgMap.put("fromid", this.user.getId());
                            msgMap.put("toid", 0);
                            msgMap.put("res", "phone");
                            msgMap.put("status", 1);
//获取该用户所有的好友的状态
                            int friendCount = ((ImApp) getApplication()).getFriends().size();
                            //如果还未查找好友列表则本轮心跳包不用上报列表
                            if (friendCount == 0) {
                                // With no friends loaded, the heartbeat still goes out with an
                                // empty "friends" string.
                                sendFriendsMessage(msgMap, "");
                            }
                            if (friendCount > 0) {
                                String userFriends = "";
                                for (int i = 0; i < friendCount; i++) {
                                    Friends friends = ((ImApp) getApplication()).getFriends().get(i);
                                    userFriends += friends.getFriendid() + ",";
                                    //当好友集合中的最后一个好友已经拼加上，再过滤，去掉最后一个逗号，最后发送消息
                                    if (i == (friendCount - 1)) {
                                        // Ids are joined with a trailing comma, which is removed
                                        // after the last one. For example, friends 12 and 34 give
                                        // "12,34".
                                        final String filterUserFriends = userFriends.substring(0, userFriends.lastIndexOf(","));
                                        sendFriendsMessage(msgMap, filterUserFriends);
                                    }
                                }
                            }
                        } else {
                            if (AppConfig.loggedIn) {
                                // The flag is cleared first so the login reply to this reconnect
                                // does not start another thread or timer. If reconnect() returns
                                // false, a new connect is made instead.
                                reconnectEnabled = false;
                                if (!connection.reconnect()) {
                                    connect();
                                }
                                Log.d(TAG, "resetConnection");
                            }
                        }
                    }
                } else {
                    // 重新启动服务
                    Intent intent = new Intent();
                    // A null connection leads to a start request for this service without any
                    // sleep before the loop checks again.
                    intent.setClass(ImWebSocketService.this, ImWebSocketService.class);
                    startService(intent);
                    Log.d("Srvice", "restartService()----------》销毁时重新启动Service ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束服务（onDestroy 做清理）
     */
    void shutdown() {
        // stopSelf leads to onDestroy. Whether the connection is closed there depends on
        // AppConfig.userLoggedOut.
        stopSelf();
    }

    /**
     * 解绑定执行的操作
     */
    @Override
    public void unbindService(ServiceConnection conn) {

        super.unbindService(conn);

    }
}
