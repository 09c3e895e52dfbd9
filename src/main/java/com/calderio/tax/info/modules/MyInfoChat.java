/*
 * Shows a friend's profile and lets the user delete that friend. initView reads friendId from the
 * launching intent and finds the views. Every onResume calls loadProfile, which shows a progress
 * indicator and queues a GET; onHttpResponse writes the result into the name and nickname views,
 * and onHttpResponseError retries on failure. sendDeleteFriend queues a POST whose success handler
 * drops the friend from the in-memory list and the local database.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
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
import com.calderio.tax.info.views.VSwitchButton;

import org.json.JSONObject;

public class MyInfoChat extends MBaseModule implements
		GestureDetector.OnGestureListener {
	/**
	 * Holds the last iconflg value from the profile response; it stays 0 until a response carries
	 * that key.
	 */
	private int iconFlag = 0;
	/**
	 * Set in initView and read by loadProfile, the avatar key and the match in onDelInfoResponse,
	 * so all three refer to the same friend.
	 */
	Long friendId;
	private ImageView addFriendIcon;
	private TextView nameView;
	private TextView nickView;
	private VSwitchButton chatSwitch;
	private TextView deleteFriendText;
	private TextView deleteChatText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The profile is fetched again on every resume, each time with a fresh progress indicator.
		loadProfile();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public final void onConnectionChanged(boolean online) {

	}

	@Override
	public final void initView() {
		setContentView(R.layout.my_info_chat);
		Intent i = getIntent();
		// Defaults to 0 when the extra is missing, and loadProfile then asks for user id 0.
		friendId = i.getLongExtra("friendId", 0L);
		addFriendIcon = (ImageView) findViewById(R.id.add_friend);
		nameView = (TextView) findViewById(R.id.tv_name);
		nickView = (TextView) findViewById(R.id.tv_nick);
		chatSwitch = (VSwitchButton) findViewById(R.id.switch_chat_tx);
		deleteFriendText = (TextView) findViewById(R.id.tv_del_friend);
		deleteChatText = (TextView) findViewById(R.id.tv_del_chat);
	}

	@Override
	public final void initData() {
		// Listeners are attached only when the layout provides these views.
		if (deleteFriendText != null) {
			deleteFriendText.setOnClickListener(new DeleteFriendClickListener(this));
		}
		if (deleteChatText != null) {
			deleteChatText
					.setOnClickListener(new ClearChatClickListener(this));
		}
	}

	/**
	 * The hooks that AppBroadcastReceiver calls (bindEvents, refreshData, onUserChanged, onExit
	 * and onConnectionChanged) do nothing on this screen.
	 */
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

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = false;
		switch (keyCode) {
		// Back goes to confirmExit and is reported as handled, so the default back behaviour does
		// not run; other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK: {
			confirmExit();
			rc = true;
		}
			break;
		default:
			rc = super.onKeyDown(keyCode, event);
		}
		return rc;
	}

	/**
	 * 删除好友事件处理
	 */
	public final void sendDeleteFriend(long userId, long friendId) {
		// The callbacks are named by string and match the public methods onDelInfoResponse and
		// onDelInfoErrer, so a rename must change both. The success handler matches on the field
		// friendId, not on this method's parameter.
		UrlRequest urlRequest = new UrlRequest();
		urlRequest.usePost(AppConfig.deleteFriendUrl);
		RequestParams params = new RequestParams();
		params.put("userid", Long.valueOf(userId));
		params.put("friendid", Long.valueOf(friendId));
		urlRequest.setParams(params);

		urlRequest.setOnSuccess(this, "onDelInfoResponse");
		urlRequest.setOnError(this, "onDelInfoErrer");

		RequestQueue.getInstance().enqueue(urlRequest);
	}

	public void onDelInfoResponse(UrlRequest request) {
		// Null requests, null results and empty bodies are dropped without feedback.
		if (request == null || request.getResult() == null || ((String) request.getResult()).equals("")) {
			return;
		}
		String response = (String) request.getResult();

		JSONObject responseJSON;

		try {
			responseJSON = new JSONObject(response);
			// Only a response with a msg key counts as done; any other JSON changes nothing and
			// shows nothing.
			if (responseJSON.has("msg")) {
				int size = ImApp.getInstance().getFriends().size();
				if (size != 0) {
					for (int i = 0; i < size; i++) {
						Friends friend = (Friends) ImApp.getInstance()
								.getFriends().get(i);
						// Long.equals compares values, and the break after remove keeps the index
						// valid.
						if (friend.getFriendid().equals(friendId)) {
							ImApp.getInstance().getFriends().remove(i);
							FriendInfo.DelFriends(friend);
							break;
						}
					}
				}
				// The local purge runs even if the friend was absent from the in-memory list, the
				// same steps AppBroadcastReceiver takes for a delete-friend broadcast.
				ImApp.getInstance()
						.getDbHelper()
						.deleteChatRecordsBetween(friendId.longValue(),
								AppConfig.currentUserId.longValue());
				ImApp.getInstance()
						.getDbHelper()
						.deleteSpeak(friendId.longValue(),
								AppConfig.currentUserId.longValue());
				ImApp.getInstance().getDbHelper().deleteFriend(friendId.longValue());

				// 提示好友删除信息
				showToast(responseJSON.getString("msg"));
			}
		} catch (Exception e) {
			// Malformed JSON or a failing step only prints a trace; deletions already done stay
			// done.
			e.printStackTrace();
		}
	}

	public void onDelInfoErrer(UrlRequest request) {
		if (request == null) {
			return;
		}
		if (!request.canRetry()) {
			return;
		}
		try {
			// Each retry waits 500 ms on the current thread, raises the retry count and re-queues
			// the same request, until canRetry returns false.
			Thread.sleep(500);
			request.setRetryCount(request.getRetryCount() + 1);
			RequestQueue.getInstance().enqueue(request);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void onHttpResponse(UrlRequest request) {
		// Dismissed first, so the indicator closes even for a null or empty result.
		dismissProgress();
		if (request == null) {
			return;
		}
		Object result = request.getResult();
		if (result == null) {
			return;
		}
		String response = (String) result;
		if (response.equals("")) {
			return;
		}
		try {
			final JSONObject responseJSON = new JSONObject(response);
			Users userInfoEX = new Users();
			// The avatar is requested before parsing, keyed by friend id and its stored update
			// timestamp; for id 42 and timestamp 5 the key is "F42&updatetimestamp=5".
			if (addFriendIcon != null && friendId != null) {
				Friends friend = FriendInfo.GetFriends(friendId);
				loadImage(
						addFriendIcon,
						"F" + friendId + "&updatetimestamp="
								+ friend.getUpdatetimestamp());
			}
			// Each field is copied only when present. An exception at any field skips the
			// remaining ones, while views already set keep their new text.
			if (responseJSON.has("id")) {
				userInfoEX.setId(responseJSON.getLong("id"));
			}
			if (responseJSON.has("name")) {
				String name;
				if (responseJSON.getString("name") == null) {
					name = "";
				} else {
					name = responseJSON.getString("name");
				}
				userInfoEX.setName(name);
				if (nameView != null) {
					nameView.setText(name);
				}
			}
			if (responseJSON.has("age")) {
				userInfoEX.setAge(responseJSON.getInt("age"));
			}
			if (responseJSON.has("selfnick")) {
				String selfnick;
				if (responseJSON.getString("selfnick") == null) {
					selfnick = "";
				} else {
					selfnick = responseJSON.getString("selfnick");
				}
				userInfoEX.setSelfnick(selfnick);
				if (nickView != null) {
					nickView.setText(selfnick);
				}
			}
			if (responseJSON.has("sex")) {
				userInfoEX.setSex(responseJSON.getInt("sex"));
			}
			if (responseJSON.has("verify")) {
				userInfoEX.setVerify(responseJSON.getInt("verify"));
			}
			if (responseJSON.has("companyid")) {
				userInfoEX.setCompanyid(responseJSON.getLong("companyid"));
			}
			if (responseJSON.has("lastActionTime")) {
				userInfoEX.setLastActionTime(responseJSON
						.getLong("lastActionTime"));
			}
			if (responseJSON.has("flag")) {
				userInfoEX.setFlag(responseJSON.getInt("flag"));
			}
			if (responseJSON.has("iconflg")) {
				iconFlag = responseJSON.getInt("iconflg");
				userInfoEX.setIconid(responseJSON.getInt("iconflg"));
			}
			if (responseJSON.has("address")) {
				userInfoEX.setAddress(responseJSON.getString("address"));
			}
			if (responseJSON.has("passwd")) {
				userInfoEX.setPasswd(responseJSON.getString("passwd"));
			}
			if (responseJSON.has("mail")) {
				userInfoEX.setMail(responseJSON.getString("mail"));
			}
			if (responseJSON.has("regDate")) {
				userInfoEX.setRegDate(responseJSON.getString("regDate"));
			}
			if (responseJSON.has("regTime")) {
				userInfoEX.setRegTime(responseJSON.getString("regTime"));
			}
			if (responseJSON.has("sign")) {
				userInfoEX.setSign(responseJSON.getString("sign"));
			}
			// Any resstatus value sets status 1.
			if (responseJSON.has("resstatus")) {
				userInfoEX.setStatus(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onHttpResponseError(final UrlRequest request) {
		if (request == null) {
			return;
		}
		// With retries left, the progress indicator stays up during the retry; it is dismissed
		// only once retries run out.
		if (!request.canRetry()) {
			dismissProgress();
			return;
		}
		try {
			Thread.sleep(500);
			request.setRetryCount(request.getRetryCount() + 1);
			RequestQueue.getInstance().enqueue(request);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	private void loadProfile() {
		final Long id = this.friendId;
		// The indicator is dismissed when a response arrives or the last retry fails.
		showDefaultProgress();
		UrlRequest request = new UrlRequest();
		// The id is appended straight to getUserUrl, so friendId 42 requests that URL followed by
		// "42".
		StringBuffer buf = new StringBuffer(AppConfig.getUserUrl);
		buf.append(id);
		request.useGet(buf.toString());
		request.setOnSuccess(this, "onHttpResponse");
		request.setOnError(this, "onHttpResponseError");
		RequestQueue.getInstance().enqueue(request);
	}

	/**
	 * The gesture callbacks take no action, and those that return a value return false.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
