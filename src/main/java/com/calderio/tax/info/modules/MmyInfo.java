/*
 * Shows a user profile, either a friend's (entry type "F") or one chosen by id, falling back to
 * the current user. initView reads the intent extras and sets up the title bar, and initData then
 * picks whose avatar to show. onResume either fetches the profile from the server, when a positive
 * friendId is known and no named user is loaded yet, or fills the views from the cached current
 * user. The request callbacks are bound by method name: onHttpResponse fills the views and loads
 * the avatar, while onDelInfoResponse removes the friend from memory and the local database and
 * then finishes with a result.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderio.net.UrlRequest;
import com.calderio.net.base.RequestParams;
import com.calderio.net.base.RequestQueue;
import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.FriendInfo;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.domian.Users;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;

import org.json.JSONObject;

public class MmyInfo extends MBaseModule implements View.OnClickListener {
    protected TextView ageView;
    private ImageView avatarView;
    private TextView clearChatView;
    private TextView delFriendView;
    private LinearLayout delFriendLayout;
    /**
     * Starts as the "friendId" extra (0 when absent) and is replaced by the id of a "users" parcel
     * when one is given; a value of 0 or less means no server fetch in onResume.
     */
    protected Long friendId;
    /**
     * Only the value "F" switches the screen into friend mode; null or any other value gives the
     * own-profile layout.
     */
    private String entryType;
    protected TextView nameView = null;
    protected TextView nickView = null;
    /**
     * Whose avatar loadAvatar shows; it stays null until initData runs, and loadAvatar does
     * nothing while it is null.
     */
    private Long ownerId = null;
    protected TextView sexView;
    protected TextView signView;
    protected TextView closeButton = null;
    /**
     * Part of the avatar key, so each new timestamp gives a different key for the same owner.
     */
    private long updateTimestamp;
    /**
     * Built by onHttpResponse; onResume fetches again while this is null or has an empty name.
     */
    private Users user;
    private int iconId = 0;
    protected TextView addressView;

    // Loads the avatar of the displayed user
    private void loadAvatar() {
        if (avatarView != null && ownerId != null) {
            // For example, owner 42 with timestamp 5 gives the key "F42&updatetimestamp=5".
            String avatarKey = "F" + ownerId + "&updatetimestamp=" + updateTimestamp;
            super.loadImage(avatarView, avatarKey);
        }
    }

    /**
     * 移除好友好友
     *
     * @param userid   当前用户ID
     * @param friendid 目标好友ID
     */
    public final void deleteFriend(final long userid, final long friendid) {
        // The success and error handlers are given as method-name strings, so the methods
        // onDelInfoResponse and onDelInfoErrer must keep these exact names and take a UrlRequest.
        UrlRequest r = new UrlRequest();
        r.usePost(AppConfig.deleteFriendUrl);
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("friendid", friendid);
        r.setParams(params);
        r.setOnSuccess(MmyInfo.this, "onDelInfoResponse");
        r.setOnError(MmyInfo.this, "onDelInfoErrer");
        RequestQueue.getInstance().enqueue(r);
    }

    @Override
    public final void onConnectionChanged(boolean isConnected) {
    }

    @Override
    public final void initView() {
        setContentView(R.layout.my_info);
        entryType = super.getIntent().getStringExtra("type");
        friendId = super.getIntent().getLongExtra("friendId", 0L);
        Users users = super.getIntent().getParcelableExtra("users");
        // A parcelled user with an id overrides the "friendId" extra.
        if (users != null && users.getId() != null) friendId = users.getId();
        titleBar = (VTitleBar) findViewById(R.id.tax_info_titlebar);
        delFriendLayout = (LinearLayout) findViewById(R.id.del_friend_ll);
        clearChatView = (TextView) findViewById(R.id.txt_clear_chat);
        delFriendView = (TextView) findViewById(R.id.txt_del_friend);
        if (titleBar != null) {
            // closeButton holds the left close button added here. onKeyDown
            // clicks it when back is pressed.
            closeButton = titleBar.addLeftButton("", new MyInfoCloseListener(this));

            // Friend mode shows the clear-chat and delete row and wires its clicks here; the
            // own-profile branch adds an edit button instead. delFriendLayout is used without a
            // null check, so the layout must contain it.
            if (entryType != null && entryType.equals("F")) {
                titleBar.setTitleText("好友资料");
                titleBar.clearRightButtons();
                delFriendLayout.setVisibility(View.VISIBLE);
                clearChatView.setOnClickListener(this);
                delFriendView.setOnClickListener(this);
            } else {
                titleBar.setTitleText("个人资料");
                titleBar.addRightButton("", R.drawable.icon_write, new OpenUpdateListener(this));
            }
        }
        // These views are written later by onHttpResponse and onResume, so they must exist before
        // those run.
        avatarView = (ImageView) findViewById(R.id.add_friend);
        nickView = (TextView) findViewById(R.id.tv_nick);
        sexView = (TextView) findViewById(R.id.tv_sex);
        ageView = (TextView) findViewById(R.id.tv_age);
        addressView = (TextView) findViewById(R.id.tv_address);
        signView = (TextView) findViewById(R.id.tv_sign);
        nameView = (TextView) findViewById(R.id.tv_name);
    }

    @Override
    public final void initData() {
        // In friend mode the owner is friendId even when it is 0. Otherwise a positive friendId
        // wins; for example, friendId 0 falls back to AppConfig.currentUserId.
        if (entryType != null && entryType.equals("F")) {
            ownerId = friendId;
            iconId = super.getIntent().getIntExtra("iconid", 0);
        } else {
            ownerId = friendId > 0 ? friendId : AppConfig.currentUserId;
        }
    }

    @Override
    public final void bindEvents() {
    }

    @Override
    public final void refreshData() {
    }

    @Override
    public final void onUserChanged() {
    }

    @Override
    public final void onExit() {
        // Reloads the avatar using whatever owner and timestamp are current.
        loadAvatar();
    }

    @Override
    public void onClick(View view) {
        // Only these two ids ever get this listener, and only in friend mode.
        switch (view.getId()) {
            case R.id.txt_clear_chat:
                showAlertDialog("温馨提示！", "确定删除好友聊天记录", "确定", "取消", new ClearChatConfirmListener(this), new DismissDialogListener(this), false);
                break;
            case R.id.txt_del_friend:
                showAlertDialog("删除好友", "确定删除好友，同时将自己从对方好友列表中删除？", "确定", "取消", new DeleteFriendConfirmListener(this), new CancelDialogListener(this), false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 移除好友好友错误监听
     *
     * @param r
     */
    public void onDelInfoErrer(UrlRequest r) {
        // While the request allows it, this waits 500 ms, raises the retry count by one and
        // re-queues the same request. Once retries run out, a failed delete ends here silently.
        if (r != null && r.canRetry()) {
            try {
                Thread.sleep(500);
                r.setRetryCount(r.getRetryCount() + 1);
                RequestQueue.getInstance().enqueue(r);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移除好友监听
     *
     * @param r
     */
    public void onDelInfoResponse(UrlRequest r) {
        // A null or empty result is ignored. Only a reply carrying a "msg" key counts as success,
        // and its text is shown to the user.
        if (r != null && r.getResult() != null && !((String) r.getResult()).equals("")) {
            String result = (String) r.getResult();
            try {
                JSONObject jsonRet = new JSONObject(result);
                if (jsonRet.has("msg")) {
                    int friendsCount = ImApp.getInstance().getFriends().size();
                    // The size is read once before the loop; breaking right after remove(i) keeps
                    // the loop from reading past the shortened list.
                    for (int i = 0; i < friendsCount; i++) {
                        Friends friends = (Friends) ImApp.getInstance().getFriends().get(i);
                        if (friendId.equals(friends.getFriendid())) {
                            ImApp.getInstance().getFriends().remove(i);
                            FriendInfo.DelFriends(friends);
                            break;
                        }
                    }
                    // Local chat messages, the chat session and the stored friend row for this friend are
                    // cleared once the server confirms.
                    ImApp.getInstance().getDbHelper().deleteChatRecordsBetween(friendId, AppConfig.currentUserId);
                    ImApp.getInstance().getDbHelper().deleteSpeak(friendId, AppConfig.currentUserId);
                    ImApp.getInstance().getDbHelper().deleteFriend(friendId);
                    showToast(jsonRet.getString("msg"));
                    // The caller receives RESULT_OK with "type"="finish" in the result intent.
                    Intent intent = new Intent();
                    intent.putExtra("type", "finish");
                    setResult(RESULT_OK, intent);
                    finish();
                }

            } catch (Exception e) {
                // A malformed reply is only logged, so the screen stays open and nothing local is
                // removed.
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取用户信息HTTP响应
     *
     * @param r
     */
    public void onHttpResponse(UrlRequest r) {
        // The progress spinner is dismissed on both branches, whether or not a result came back.
        if (r != null && r.getResult() != null && !((String) r.getResult()).equals("")) {
            String result = (String) r.getResult();
            dismissProgress();
            try {
                JSONObject jsonRet = new JSONObject(result);
                user = new Users();
                // Every key is optional. A missing key leaves that field of the new Users unset
                // and its view showing its previous text.
                if (jsonRet.has("id")) {
                    long temp = jsonRet.getLong("id");
                    user.setId(temp);
                }
                if (jsonRet.has("name")) {
                    String temp = jsonRet.getString("name");
                    user.setName(temp);
                    if (temp != null) {
                        nameView.setText(temp);
                    }
                }
                if (jsonRet.has("age")) {
                    Integer temp = jsonRet.getInt("age");
                    user.setAge(temp);
                    if (temp != null) {
                        // An age of 30 displays as "30岁".
                        ageView.setText(temp + "岁");
                    }
                }
                if (jsonRet.has("selfnick")) {
                    String temp = jsonRet.getString("selfnick");
                    user.setSelfnick(temp);
                    if (temp != null) {
                        nickView.setText(temp);
                    }
                }
                if (jsonRet.has("sex")) {
                    Integer temp = jsonRet.getInt("sex");
                    user.setSex(temp);
                    if (temp != null) {
                        // A sex of 1 shows "男"; every other value shows "女".
                        sexView.setText(temp.equals(1) ? "男" : "女");
                    }
                }
                if (jsonRet.has("verify")) {
                    int temp = jsonRet.getInt("verify");
                    user.setVerify(temp);
                }
                if (jsonRet.has("companyid")) {
                    Long temp = jsonRet.getLong("companyid");
                    user.setCompanyid(temp);
                }
                if (jsonRet.has("lastActionTime")) {
                    long temp = jsonRet.getLong("lastActionTime");
                    user.setLastActionTime(temp);
                }
                if (jsonRet.has("flag")) {
                    int temp = jsonRet.getInt("flag");
                    user.setFlag(temp);
                }
                if (jsonRet.has("iconflg")) {
                    // Stored both on the screen and on the new Users object.
                    iconId = jsonRet.getInt("iconflg");
                    user.setIconid(jsonRet.getInt("iconflg"));
                }
                if (jsonRet.has("address")) {
                    String temp = jsonRet.getString("address");
                    user.setAddress(temp);
                    if (temp != null) {
                        addressView.setText(temp);
                    }
                }
                if (jsonRet.has("passwd")) {
                    user.setPasswd(jsonRet.getString("passwd"));
                }
                if (jsonRet.has("mail")) {
                    user.setMail(jsonRet.getString("mail"));
                }
                if (jsonRet.has("regDate")) {
                    user.setRegDate(jsonRet.getString("regDate"));
                }
                if (jsonRet.has("regTime")) {
                    user.setRegTime(jsonRet.getString("regTime"));
                }
                if (jsonRet.has("sign")) {
                    String temp = jsonRet.getString("sign");
                    user.setSign(temp);
                    if (temp != null) {
                        signView.setText(temp);
                    }
                }
                // Must be read before loadAvatar below, so the avatar key
                // carries the new timestamp.
                if (jsonRet.has("updatetimestamp")) {
                    updateTimestamp = jsonRet.getLong("updatetimestamp");
                }
                // The presence of the key alone sets status 1; its value is never read.
                if (jsonRet.has("resstatus")) {

                    user.setStatus(1);
                }
                // Runs only when every step above has parsed; an exception skips it but keeps the
                // fields already set.
                loadAvatar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dismissProgress();
        }
    }

    /**
     * 获取用户信息错误监听
     *
     * @param r
     */
    public void onHttpResponseError(UrlRequest r) {
        // Uses the same retry rule as the delete request: a 500 ms wait, then the same request is
        // re-queued with its count raised.
        if (r != null && r.canRetry()) {
            try {
                Thread.sleep(500);
                r.setRetryCount(r.getRetryCount() + 1);
                RequestQueue.getInstance().enqueue(r);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // the last try failed too: the spinner shown in onResume closes
            dismissProgress();
            showToast("网络异常，请检查网络是否畅通后再试！");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true) when the close button handles it; every other key, and back
        // without a button, goes to the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (closeButton != null) {
                    closeButton.performClick();
                    break;
                }
                // no button to handle back: fall through to default handling
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The server path is taken only for a positive id; the local copy keeps the request URL
        // fixed even if the field changes later.
        if (friendId != null && friendId > 0) {
            Long friendId = this.friendId;

            // Skips the fetch when a user with a non-empty name is already loaded, so returning to
            // this screen does not request it again.
            if (this.user == null || this.user.getName() == null || this.user.getName().equals("")) {
                this.showDefaultProgress();
                UrlRequest r = new UrlRequest();
                // The id is appended to the base URL; for example, id 42 gives getUserUrl followed
                // by "42".
                r.useGet(new StringBuffer(AppConfig.getUserUrl).append(friendId).toString());
                r.setOnSuccess(MmyInfo.this, "onHttpResponse");
                r.setOnError(MmyInfo.this, "onHttpResponseError");
                RequestQueue.getInstance().enqueue(r);
            }
        } else {
            // 从缓存中设置信息
            loadUser(AppConfig.currentUserAccount);
            // With no cached user, the views keep whatever the layout or an earlier fill put
            // there.
            if (currentUser != null) {
                iconId = currentUser.getIconid();
                // The timestamp must be set before loadAvatar so the key matches the cached user.
                updateTimestamp = currentUser.getUpdatetimestamp();
                loadAvatar();
                // Each view and each value is null-checked on its own, so a missing field leaves
                // only that view unchanged.
                if (nickView != null) {
                    String nick = currentUser.getSelfnick();
                    if (nick != null) {
                        nickView.setText(nick);
                    }
                }
                if (sexView != null) {
                    Integer sex = currentUser.getSex();
                    if (sex != null) {
                        sexView.setText(sex.equals(1) ? "男" : "女");
                    }
                }
                if (ageView != null) {
                    Integer age = currentUser.getAge();
                    if (age != null) {
                        ageView.setText(age + "岁");
                    }
                }
                if (addressView != null) {
                    String address = currentUser.getAddress();
                    if (address != null) {
                        addressView.setText(address);
                    }
                }
                if (signView != null) {
                    String sign = currentUser.getSign();
                    if (sign != null) {
                        signView.setText(sign);
                    }
                }
                if (nameView != null) {
                    String name = currentUser.getName();
                    if (name != null) {
                        nameView.setText(name);
                    }
                }

            }
        }
    }

}
