/*
 * Runs a chat screen for either one friend or one group, chosen by the "isFlag" extra ("friend" or
 * "group"). initView reads the partner and the current user and wires the views, initData builds
 * the paged emoji grid, and onResume calls onConnectionChanged, which reads history through
 * loadRecords and binds or updates the ChatAdapter. Text, picked pictures and camera pictures are
 * turned into JSON with Gson and sent as text frames over the app's WebSocket connection, and only
 * while it reports connected. The static pageIndex is shared by initData, onRefresh and
 * loadRecords and picks which page of history the database helper returns.
 */
package com.calderio.tax.info.modules;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.network.EmojiParser;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.adapter.ChatAdapter;
import com.calderio.tax.adapter.FaceAdapter;
import com.calderio.tax.adapter.FacePagerAdapter;
import com.calderio.tax.ctrl.CirclePageIndicatorFace;
import com.calderio.tax.ctrl.MsgListView;
import com.calderio.tax.ctrl.RefreshListener;
import com.calderio.tax.domian.FriendInfo;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.domian.MsgRecord;
import com.calderio.tax.domian.Users;
import com.calderio.tax.info.R;
import com.calderio.tax.info.image.BitmapUtils;
import com.calderio.tax.info.views.DialogClickListener;
import com.calderio.tax.info.views.PageTransition;
import com.calderio.tax.info.views.TwoButtonDialog;
import com.calderio.tax.info.views.VFaceViewPager;
import com.calderio.tax.info.views.VTitleBar;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatActivity extends MBaseModule implements View.OnClickListener,
		View.OnTouchListener, RefreshListener, DialogClickListener  {

	/**
	 * Filled from the window attributes in initView.
	 */
	WindowManager.LayoutParams windowParams;
	/**
	 * Holds a copy of the emoji map's keys, built at the end of initData.
	 */
	List faceTokens;
	
	private MsgListView msgListView;
	private ImageButton faceButton;
	private ImageButton otherButton;
	EditText messageInput;
	
	private InputMethodManager inputMethodManager;
	LinearLayout faceLayout;
	private LinearLayout otherLayout;

	Button sendButton;
	

	/**
	 * Static, so it is shared by every instance. initData resets it to 0 and onRefresh raises it
	 * by one per pull; it is passed as the page to loadChatRecords.
	 */
	public static int pageIndex = 0;
	private ChatAdapter chatAdapter;
	private List msgRecords = null;
	/**
	 * Tracks whether the emoji panel is open, so face_btn toggles it; touching the list or the
	 * input box resets it to false.
	 */
	boolean faceShown = false;
	private String chatType;
	Friends friend;
	Groups group;
	Users currentUser2;
	private VFaceViewPager facePager;
	/**
	 * Reused by every buildImageJson call, so each picture overwrites the same keys rather than
	 * starting from an empty map.
	 */
	private Map imageParams = new HashMap();
	/**
	 * Page the emoji pager opens on in initData.
	 */
	int facePageIndex = 0;
	private ImageButton pictureButton;
	private ImageButton cameraButton;
	private ImageButton locationButton;
	private ImageButton mapButton;
	private TwoButtonDialog actionPopup;
	/**
	 * Indexed by the face-effect preference in initData, so that stored value must lie in 0..11
	 * for these 12 entries.
	 */
	private PageTransition[] pageTransitions = new PageTransition[] {
			PageTransition.Standard,
			PageTransition.Tablet,
			PageTransition.CubeIn,
			PageTransition.CubeOut,
			PageTransition.FlipVertical,
			PageTransition.FlipHorizontal,
			PageTransition.Stack,
			PageTransition.ZoomIn,
			PageTransition.ZoomOut,
			PageTransition.RotateUp,
			PageTransition.RotateDown,
			PageTransition.Accordion };

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
	
	@Override
	public final void initView() {
		// chatType comes from the "isFlag" extra; when it is missing, the method returns before
		// any view is found or any listener is set.
		setContentView(R.layout.chat_main);
		actionPopup = new TwoButtonDialog(this, this);
		msgRecords = new ArrayList();
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			this.chatType = extra.getString("isFlag");
			if (chatType == null) {
				return;
			}
			if (chatType.equals("friend")) {
				this.friend = ((Friends) extra.getParcelable("friends"));
			}
			if (chatType.equals("group")) {
				this.group = ((Groups) extra.getParcelable("groups"));
			}
			// The current user is loaded only when an account name is set; it stays null
			// otherwise.
			if (!"".equals(AppConfig.currentUserAccount)) {
				this.currentUser2 = ((ImApp) getApplication()).getDbHelper()
						.loadUserByName(AppConfig.currentUserAccount);
			}
			// A friend chat needs both the current user and the friend; finish() only asks for the
			// screen to close, so the rest of initView still runs.
			if ((this.currentUser2 == null) || (this.friend == null)) {
				if (chatType.equals("friend")) {
					finish();
				}
			}
		}
		titleBar = (VTitleBar) findViewById(R.id.tax_info_titlebar);
		if (titleBar != null) {
			if (chatType.equals("friend") && friend != null) {
				if (friend.getNick() != null) {
					titleBar.setTitle(friend.getNick());
				}
				// The right-hand title button is added only for a friend chat whose Friends object
				// was loaded.
				titleBar.addRightButton("",  R.drawable.personal_center, new FriendInfoClickListener(this));
			}
			if (chatType.equals("group")) {
				titleBar.setTitle(group.getNick());
				titleBar.addRightButton("",  R.drawable.tax_group_right, new GroupInfoClickListener(this));
			}
			titleBar.addLeftButton("", new ChatCloseListener(this));
		}
		pictureButton = ((ImageButton) findViewById(R.id.ff_btn));
		cameraButton = ((ImageButton) findViewById(R.id.fb_btn));
		locationButton = ((ImageButton) findViewById(R.id.fg_btn));
		mapButton = ((ImageButton) findViewById(R.id.fd_btn));

		pictureButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);
		mapButton.setOnClickListener(this);

		this.inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		windowParams = getWindow().getAttributes();

		this.msgListView = ((MsgListView) findViewById(R.id.msg_listView));
		this.msgListView.setOnTouchListener(this);
		// The list only pulls older pages through the refresh listener; loading more at the bottom
		// is switched off.
		this.msgListView.stopLoadMore();
		this.msgListView.setRefreshListener(this);

		this.sendButton = ((Button) findViewById(R.id.send_btn));
		this.faceButton = ((ImageButton) findViewById(R.id.face_btn));
		this.otherButton = ((ImageButton) findViewById(R.id.other_btn));
		this.messageInput = ((EditText) findViewById(R.id.msg_et));
		this.faceLayout = ((LinearLayout) findViewById(R.id.face_ll));
		this.otherLayout = ((LinearLayout) findViewById(R.id.other_ll));
		this.facePager = ((VFaceViewPager) findViewById(R.id.face_pager));
		this.messageInput.setOnTouchListener(this);

		this.messageInput.setOnKeyListener(new ChatKeyListener(this));
		this.messageInput.addTextChangedListener(new ChatInputWatcher(this));
		this.faceButton.setOnClickListener(this);
		this.otherButton.setOnClickListener(this);
		this.sendButton.setOnClickListener(this);
		
		
	}

	@Override
	public final void initData() {

		pageIndex = 0;
		List<View> views = new ArrayList<View>();
		// Builds 6 emoji pages, each a 7-column grid whose FaceAdapter is told its page number i.
		for (int i = 0; i < 6; i++) {
			GridView gridView = new GridView(this);
			gridView.setNumColumns(7);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setBackgroundColor(Color.TRANSPARENT);
			gridView.setCacheColorHint(Color.TRANSPARENT);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);
			gridView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			gridView.setGravity(Gravity.CENTER);
			FaceAdapter faceAdapter = new FaceAdapter(this, i);
			gridView.setAdapter(faceAdapter);
			gridView.setOnTouchListener(new ChatTouchListener(this));
			gridView.setOnItemClickListener(new EmojiItemClickListener(this));
			views.add(gridView);
			
		}
		FacePagerAdapter faceAdapter = new FacePagerAdapter(views, facePager);
		facePager.setAdapter(faceAdapter);
		facePager.setCurrentItem(facePageIndex);
		// The transition effect comes from the stored face-effect preference, used directly as an
		// index into pageTransitions.
		facePager.setTransitionEffect(pageTransitions[ImApp.getInstance().getPushMsgPrefs()
				.getFaceEffects()]);

		CirclePageIndicatorFace indicator = (CirclePageIndicatorFace) findViewById(R.id.indicator);
		indicator.setViewPager(facePager);
		faceAdapter.notifyDataSetChanged();
		faceLayout.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ChatPageChangeListener(this));
		// faceTokens is filled with a copy of the emoji map's keys.
		Set emojiMapSet = ImApp.getInstance().getEmojiMap().keySet();
		faceTokens = new ArrayList();
		faceTokens.addAll(emojiMapSet);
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
	public final void onRefresh() {
		// pageIndex is raised before loading, so loadRecords reads with the new
		// page number.
		++pageIndex;
		int count = 0;
		if (chatType.equalsIgnoreCase("friend") && currentUser2 != null
				&& friend != null && AppConfig.currentUserId != null) {
			// Counts all stored records for this chat: friend chats use the friend id with class 0
			// and type "talk", group chats use friend id 0 with the group id and type "grouptalk".
			count = ((ImApp) this.getApplication()).getDbHelper()
					.countChatRecords(this.friend.getFriendid(),
							AppConfig.currentUserId, 0, "talk");
		}
		if (chatType.equals("group")) {

			count = ((ImApp) this.getApplication()).getDbHelper()
					.countChatRecords(0, AppConfig.currentUserId,
							this.group.getClassid(), "grouptalk");
		}
		int myCount = this.chatAdapter.getCount();
		// When the database holds no more rows than the adapter already shows, nothing is loaded
		// and the user is told all data is loaded.
		if (count <= myCount) {
			showToast("数据已加载完!");
		} else {
			List list = this.loadRecords();
			this.chatAdapter.setMessages(list);
			// Scrolls to the number of rows added; with 20 rows before and 40 after, the list
			// lands on row 20.
			this.msgListView.setSelection(this.chatAdapter.getCount() - myCount);
		}
		// The refresh indicator is stopped on both paths.
		this.msgListView.stopRefresh();
	}

	@Override
	public final void onExit() {
		if (this.chatAdapter != null) {
			this.chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads the current page of records for this chat and marks that chat's records read. If
	 * neither branch applies, it returns the previous msgRecords list, which starts as the empty
	 * list from initView.
	 */
	private List loadRecords() {
		SQLiteDatabase mDb = ((ImApp) getApplication()).getDbHelper()
				.getReadableDatabase();
		// Friend records are read only when the current user, the friend and the current user id
		// are all known.
		if (chatType.equalsIgnoreCase("friend") && currentUser2 != null
				&& friend != null && AppConfig.currentUserId != null) {
			// Replaces msgRecords with the page chosen by pageIndex, then marks every record of
			// this chat read.
			msgRecords = ((ImApp) this.getApplication()).getDbHelper()
					.loadChatRecords(mDb, this.friend.getFriendid().longValue(),
							AppConfig.currentUserId.longValue(), 0,
							"talk", pageIndex);

			((ImApp) this.getApplication()).getDbHelper().markRecordsRead(
					friend.getFriendid(), AppConfig.currentUserId, 0L,
					"talk");

			
		}
		if (chatType.equals("group")) {
			msgRecords = ((ImApp) this.getApplication()).getDbHelper()
					.loadChatRecords(mDb, 0, AppConfig.currentUserId,
							this.group.getClassid().longValue(),
							"grouptalk", pageIndex);
			((ImApp) this.getApplication()).getDbHelper().markRecordsRead(0L,
					AppConfig.currentUserId, group.getClassid(),
					"grouptalk");
			
		}
		return msgRecords;
	}

	@Override
	public final void onConnectionChanged(boolean refresh) {
		msgRecords = this.loadRecords();
		int dbSize = msgRecords.size();
		if (this.msgListView != null) {
			if (this.chatAdapter == null) {
				if (msgRecords != null) {
					this.chatAdapter = new ChatAdapter(this, msgRecords,
							actionPopup);
				}
				this.msgListView.setAdapter(this.chatAdapter);
				this.msgListView.setSelection(this.chatAdapter.getCount());
			} else if (dbSize == this.chatAdapter.getCount() && !refresh) {
				this.msgListView.setSelection((this.chatAdapter.getSelectedPosition() == -1) ? this.chatAdapter
						.getCount() : this.chatAdapter.getSelectedPosition());
			} else {
				this.chatAdapter.setMessages(msgRecords);
				this.msgListView.setSelection(this.chatAdapter.getCount());
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the list hides the keyboard, while touching the input box shows it; both close
		// the emoji and extra panels.
		switch (v.getId()) {
		case R.id.msg_listView:
			inputMethodManager.hideSoftInputFromWindow(
					messageInput.getWindowToken(), 0);

			faceLayout.setVisibility(View.GONE);
			otherLayout.setVisibility(View.GONE);
			faceShown = false;
			break;
		case R.id.msg_et:
			inputMethodManager.showSoftInput(messageInput, 0);
			faceLayout.setVisibility(View.GONE);
			otherLayout.setVisibility(View.GONE);
			faceShown = false;

			break;
		}

		// Returning false lets the touched view go on with its own handling, so the list still
		// scrolls and the input box still takes focus.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.face_btn:
			// The keyboard is hidden first, then the UI thread is blocked for 80 ms before the
			// emoji panel appears; a second press only hides the panel.
			if (!faceShown) {
				inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				faceLayout.setVisibility(View.VISIBLE);
				otherLayout.setVisibility(View.GONE);
				faceShown = true;
			} else {
				faceLayout.setVisibility(View.GONE);
				faceShown = false;
			}
			break;
		case R.id.other_btn:
			otherLayout.setVisibility(View.VISIBLE);
			faceLayout.setVisibility(View.GONE);

			inputMethodManager.hideSoftInputFromWindow(
					messageInput.getWindowToken(), 0);
			break;
		case R.id.fb_btn:
			// The camera writes to a new file at imagePath, which onActivityResult reads back
			// under request code 2.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			this.imagePath = createPhotoPath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(this.imagePath)));
			startActivityForResult(intent, 2);
			break;
		case R.id.ff_btn:
			// Request code 1 picks an existing picture from the shared image store.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			break;
		case R.id.fd_btn:
			// Opens the map screen in select mode with this chat's type, user and partner; its
			// reply comes back under request code 3.
			intent = new Intent(this, MmapView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type", "select");
			intent.putExtra("isFlag", this.chatType);
			if (this.currentUser2 != null)
				intent.putExtra("user", this.currentUser2);

			if ((this.chatType.equals("group")) && (this.group != null))
				intent.putExtra("groups", this.group);

			if ((this.chatType.equals("friend")) && (this.friend != null))
				intent.putExtra("friends", this.friend);

			startActivityForResult(intent, 3);
			break;

		case R.id.send_btn:
			// Nothing is sent unless the WebSocket service exists and its connection is connected;
			// in that case the typed text stays in the box.
			showNetworkError();
			if ((ImApp.getInstance().getWebSocketService() == null)
					|| (ImApp.getInstance().getWebSocketService().connection == null)
					|| (!ImApp.getInstance().getWebSocketService().connection
							.isConnected())) {
				return;
			}
			String talkMsg = this.messageInput.getText().toString();
			Gson myGson = new Gson();
			if (this.chatType.equals("group")) {
				// 得到新消息
				String msg = EmojiParser
						.formatFaceTags(talkMsg, true).toString();

				MsgRecord mrecord = new MsgRecord();
				mrecord.setFromid(currentUser2.getId());
				// Group messages carry the group id both as class id and as recipient id.
				mrecord.setClassid(group.getClassid());
				mrecord.setToid(group.getClassid());
				mrecord.setFromNick(currentUser2.getSelfnick());
				mrecord.setTalkmsg(msg);
				mrecord.setType("grouptalk");
				mrecord.setRes("phone");
				mrecord.setIconid(currentUser2.getIconid());
				mrecord.setUserid(currentUser2.getId());
				mrecord.setIsComMeg(0);
				mrecord.setIsNew(0);
				String talkJson = myGson.toJson(mrecord);
				ImApp.getInstance().getWebSocketService().connection
						.sendTextMessage(talkJson);

			}
			if (this.chatType.equals("friend")) {
				// 得到表情消息
				String msg = EmojiParser
						.formatFaceTags(talkMsg, true).toString();

				MsgRecord mrecord = new MsgRecord();
				mrecord.setFromid(currentUser2.getId());
				mrecord.setToid(friend.getFriendid());
				mrecord.setFromNick(currentUser2.getSelfnick());
				mrecord.setTalkmsg(msg);
				mrecord.setType("talk");
				mrecord.setRes("phone");
				// Friend messages use class id 0, the value loadRecords and onRefresh use to
				// select friend history.
				mrecord.setClassid(0L);
				mrecord.setUserid(currentUser2.getId());
				mrecord.setIsComMeg(0);
				mrecord.setIsNew(0);
				mrecord.setIconid(currentUser2.getIconid());
				String SendMsg = myGson.toJson(mrecord);
				// The message is sent only if the friend is still in the app's friend list;
				// otherwise a toast is shown and nothing goes out.
				if (ImApp.getInstance().isFriend(
						this.friend.getFriendid().longValue()))
					ImApp.getInstance().getWebSocketService().connection
							.sendTextMessage(SendMsg);
				else {
					showToast("改好友已不再你好友列表中！");
				}

			}
			// Once the connection check passes, the input is cleared for either chat type, even
			// when the friend check blocked sending.
			this.messageInput.setText("");

			break;
		}
	}

	/**
	 * Builds the second frame sent for a picture: sender, recipient (friend id or group id), type
	 * "talkimg", the file's MD5 as file id and as name with ".PNG" added, and the bitmap as a
	 * string.
	 */
	private String buildImageJson(Bitmap bitmap, String path) {
		Gson myGson = new Gson();
		imageParams.put("fromid", AppConfig.currentUserId);
		if (chatType.equals("friend")) {

			imageParams.put("toid", friend.getFriendid());
		} else {
			imageParams.put("toid", group.getClassid());
		}

		imageParams.put("type", "talkimg");
		imageParams.put("res", "phone");
		imageParams.put("filename", BitmapUtils.fileMd5(new File(path)) + ".PNG");
		imageParams.put("fileid", BitmapUtils.fileMd5(new File(path)));
		imageParams.put("filedata", BitmapUtils.bitmapToString(bitmap));
		String value = myGson.toJson(imageParams);
		return value;

	}

	/**
	 * Sends the chat record for a picture to a friend; the message body is an img tag holding the
	 * file's MD5 and local path.
	 */
	private void sendFriendImage(String path) {
		MsgRecord mrecord = new MsgRecord();
		mrecord.setFromid(AppConfig.currentUserId);
		mrecord.setToid(friend.getFriendid());
		mrecord.setClassid(0L);
		mrecord.setIconid(currentUser2.getIconid());
		mrecord.setMsgType(0);
		mrecord.setRes("phone");

		mrecord.setTalkmsg("<img code=\"" + BitmapUtils.fileMd5(new File(path))
				+ "\" url=\"" + path + "\"" + "/>");

		mrecord.setType("talk");
		mrecord.setFromNick(currentUser2.getSelfnick());
		mrecord.setUserid(currentUser2.getId());

		String json = new Gson().toJson(mrecord);

		ImApp.getInstance().getWebSocketService().connection
				.sendTextMessage(json);

	}

	/**
	 * Same as sendFriendImage, but addressed to the group with type "grouptalk".
	 */
	private void sendGroupImage(String path) {
		MsgRecord mrecord = new MsgRecord();
		mrecord.setFromid(AppConfig.currentUserId);

		mrecord.setClassid(group.getClassid());
		mrecord.setToid(group.getClassid());
		mrecord.setFromNick(currentUser2.getSelfnick());
		mrecord.setIconid(currentUser2.getIconid());
		mrecord.setMsgType(0);
		mrecord.setRes("phone");
		mrecord.setTalkmsg("<img code=\"" + BitmapUtils.fileMd5(new File(path))
				+ "\" url=\"" + path + "\"" + "/>");
		mrecord.setType("grouptalk");
		mrecord.setUserid(currentUser2.getId());
		String json = new Gson().toJson(mrecord);
		ImApp.getInstance().getWebSocketService().connection
				.sendTextMessage(json);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					Uri originalUri = data.getData();

					String[] proj = { MediaStore.Images.Media.DATA };
					// Looks up the file path of the picked picture; the cursor is closed in the
					// finally block whether or not a row was found.
					Cursor cursor = getContentResolver().query(originalUri,
							proj, null, null, null);
					String path = null;
					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								int column_index = cursor
										.getColumnIndex(MediaStore.Images.Media.DATA);

								path = cursor.getString(column_index);
							}
						} finally {
							cursor.close();
						}
					}

					// Without a file path nothing is sent.
					if (path != null && ImApp.getInstance().getWebSocketService() != null
							&& ImApp.getInstance().getWebSocketService().connection != null
							&& ImApp.getInstance().getWebSocketService().connection
									.isConnected()) {
						// Any chat type other than "friend" is sent as a group picture.
						if (chatType.equals("friend")) {
							sendFriendImage(path);
						} else {
							sendGroupImage(path);
						}
						// The picture is decoded with a size limit of 1024 * 1024; the file-data
						// frame goes out only when decoding returns a bitmap, after the chat
						// record has already been sent.
						Bitmap bitmap = BitmapUtils.decodeSampledFile(path,
								1024 * 1024);
						if (bitmap != null) {
							ImApp.getInstance().getWebSocketService().connection
									.sendTextMessage(buildImageJson(bitmap,
											path));
						}
					}

				}
				break;
			case 2:
				// Any exception while decoding or sending is printed, the result is dropped and
				// the user is told.
				try {
					Bitmap bitmap = BitmapUtils.decodeSampledFile(
							this.imagePath, 1024 * 1024);
					// The camera path needs a decoded bitmap, a non-empty imagePath and a
					// connected socket; unlike the gallery path, the record and the file-data
					// frame are both sent only when the bitmap exists.
					if (ImApp.getInstance().getWebSocketService() != null
							&& bitmap != null
							&& !this.imagePath.equals("")
							&& ImApp.getInstance().getWebSocketService().connection != null
							&& ImApp.getInstance().getWebSocketService().connection
									.isConnected()) {

						if (chatType.equals("friend")) {
							sendFriendImage(this.imagePath);
						} else {
							sendGroupImage(this.imagePath);
						}
						ImApp.getInstance().getWebSocketService().connection
								.sendTextMessage(buildImageJson(bitmap,
										this.imagePath));
					}

				} catch (Exception e) {
					e.printStackTrace();
					showToast("图片发送失败！");
				}
				break;
			case 3:
				if (data != null) {
					// The map screen returns longitude in "x", latitude in "y" and an address
					// string; a missing or empty address shows a toast.
					double lng = data.getDoubleExtra("x", 0.0D);
					double lat = data.getDoubleExtra("y", 0.0D);
					String address = data.getStringExtra("address");
					if ((address == null) || (address.equals(""))) {
						showToast("无法获取到您的位置信息!");
					}
				}
				break;
			case 4:
				// A result whose "type" extra is "finish" closes this screen too.
				if (data != null) {
					String tag = data.getStringExtra("type");
					if ((tag != null) && (tag.equals("finish"))) {
						finish();
					}
				}
			}
		}
	}

	/**
	 * Set just before the camera starts and read under request code 2; it starts empty, which case
	 * 2 rejects.
	 */
	String imagePath = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the screen only when neither the extra panel nor the emoji panel is
			// visible; otherwise it hides both panels and stays.
			if (((this.otherLayout == null) || (this.otherLayout
					.getVisibility() != View.VISIBLE))
					&& ((this.faceLayout == null) || (this.faceLayout
							.getVisibility() != View.VISIBLE))) {
				finish();
			} else {
				this.otherLayout.setVisibility(View.GONE);
				this.faceLayout.setVisibility(View.GONE);
			}
			break;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells the app the chat screen is in the background; onResume sets it back.
		ImApp.getInstance().setChatPaused(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean flag = false;
		if (friend != null) {
			// Closes the screen when the friend or group is no longer found in FriendInfo.
			if (FriendInfo.GetFriends(friend.getFriendid()) == null) {
				finish();
			}
		} else if ((group != null)
				&& (FriendInfo.GetGroups(group.getClassid()) == null)) {
			finish();
		}
		ImApp.getInstance().setChatPaused(false);
		ImApp.getInstance().cancelNotification();
		// A non-zero newMessageCount forces a full list reload once, and it is reset to 0 below.
		if (AppConfig.newMessageCount != 0)
			flag = true;
		onConnectionChanged(flag);
		if ((this.otherLayout != null) && (this.faceLayout != null)) {
			this.otherLayout.setVisibility(View.GONE);
			this.faceLayout.setVisibility(View.GONE);
		}
		AppConfig.newMessageCount = 0;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onButtonOneClick() {
		if (this.actionPopup != null)
			this.actionPopup.dismiss();
		if (this.actionPopup.getTag() != null) {
			// The dialog's tag is the index of the pressed message in msgRecords; the record is
			// deleted by its id and the list is reloaded.
			MsgRecord mrecord = (MsgRecord) this.msgRecords.get(this.actionPopup.getTag());
			if ((mrecord != null) && (mrecord.getId() != null)) {
				ImApp.getInstance().getDbHelper().deleteChatRecord(mrecord.getId().longValue());
			}
			onConnectionChanged(true);
		}
	}

	@Override
	public final void onButtonTwoClick() {
		if (this.actionPopup != null)
			this.actionPopup.dismiss();
	}
}
