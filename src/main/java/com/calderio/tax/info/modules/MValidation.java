/*
 * Lists pending friend or group verification messages for the current user. initView reads the
 * "type" extra and finds the list view. initData clears validationFriends and, for type "system"
 * or "addclassverifynotice", posts a request through sendValidationRequest, whose success and
 * error both call onAddFriendResponse by name. That callback parses the reply's data array into
 * ValidationFriend entries, each with a Users sender, refills the shared list, and creates or
 * refreshes the ValidationAdapter. onExit reruns initData and then sets messageEnabled to false,
 * which stops the server's msg toast for later responses.
 */
package com.calderio.tax.info.modules;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.calderio.cache.FileCache;
import com.calderio.net.UrlRequest;
import com.calderio.net.base.RequestParams;
import com.calderio.net.base.RequestQueue;
import com.calderio.tax.AppConfig;
import com.calderio.tax.adapter.ValidationAdapter;
import com.calderio.tax.domian.Users;
import com.calderio.tax.domian.ValidationFriend;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MValidation extends MBaseModule {

	/**
	 * Set from the intent extra in initView; any value other than the two handled in initData, or
	 * null, means no request is sent and the list stays empty.
	 */
	private String requestType;
	private ListView listView;
	/**
	 * Created lazily in initData and passed to the adapter when the adapter is first built;
	 * cleared in initData and again before each parse.
	 */
	ArrayList validationFriends;
	private ValidationAdapter adapter;
	/**
	 * When false, the server's msg text is no longer shown as a toast; only onExit sets it false.
	 */
	private boolean messageEnabled = true;
	
	/**
	 * 发送验证请求消息
	 * @param msgType(addfriendwaitcheck系统消息,addclassverifynotice群消息)
	 * @param userId
	 */
	private void sendValidationRequest(String msgType,long userId){
		showDefaultProgress();
		UrlRequest ur = new UrlRequest();
		ur.usePost(AppConfig.waitCheckMsgUrl);
		ur.setFlags(AppConfig.getRequestFlags());
		RequestParams params = new RequestParams();
		params.put("msgtype", msgType);
		params.put("userid", userId);
		ur.setParams(params);
		FileCache fileCache = new FileCache(this, "validationFriend");
		ur.setCacheStore(fileCache);
		// Success and error share one callback, so onAddFriendResponse must separate them itself,
		// which it does with isFailed.
		ur.setOnSuccess(this, "onAddFriendResponse");
		ur.setOnError(this, "onAddFriendResponse");
		RequestQueue.getInstance().enqueue(ur);
	}
	
	@Override
	public void onConnectionChanged(boolean isOnline) {
		
	}

	@Override
	public void initView() {
		setContentView(R.layout.tax_info_validation);
		
		//获取请求类型
		requestType = getIntent().getStringExtra("type");
		
		//初始化标题栏
		titleBar = (VTitleBar) findViewById(R.id.tax_info_titlebar);
		if (titleBar != null) {
			titleBar.setTitleText("验证消息");
			titleBar.addLeftButton("", new ValidationCloseListener(this));
		}
		listView = (ListView) findViewById(R.id.lvinfo);
	}

	@Override
	public void initData() {
		// Clearing the list and notifying the adapter empties the screen before the new request
		// returns.
		if (validationFriends == null)
			validationFriends = new ArrayList();
		//清除列表缓存
		validationFriends.clear();		
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// Nothing is sent without both a type and a current user id; "system" maps to msgtype
		// addfriendwaitcheck, while addclassverifynotice is passed through unchanged.
		if (requestType != null && AppConfig.currentUserId != null) {
			//发送系统验证请求
			if(requestType.equals("system")){
				sendValidationRequest("addfriendwaitcheck", AppConfig.currentUserId);
			}
			//请求群验证消息
			if(requestType.equals("addclassverifynotice")){
				sendValidationRequest("addclassverifynotice", AppConfig.currentUserId);
			}
		}
		if (listView != null) {
			listView.setOnItemClickListener(new ValidationItemClickListener(this));
		}
	}

	@Override
	public void bindEvents() {
	
	}

	@Override
	public void refreshData() {
		
	}

	@Override
	public void onUserChanged() {
		
	}

	@Override
	public void onExit() {
		initData();
		messageEnabled = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 系统消息回调接口
	 * @param ur
	 */
	@SuppressWarnings("unchecked")
	public void onAddFriendResponse(UrlRequest ur){
		dismissProgress();
		if(ur == null){
			return;
		}
		// A null result skips everything, including the network-error toast, so a failed request
		// that yields no result shows nothing.
		if(ur.getResult() != null){
			if(ur.isFailed()){
				showToast("网络异常，请检查网络是否畅通后再试！");
			}else {
				String body = (String)ur.getResult();
				// An empty body returns silently, leaving the list as initData cleared it.
				if(body.equals("")){
					return;
				}			
				JSONObject json;
				try {
					JSONTokener tokener = new JSONTokener(body);
					// nextValue is cast to JSONObject; a top-level array or any other value throws
					// ClassCastException, which the outer catch absorbs.
					json = (JSONObject)tokener.nextValue();
					if (json.has("msg")) {
						String message = json.getString("msg");
						if (message != null && messageEnabled) {
							showToast(message);
						}
					}
					if (json.has("data")) {
						JSONArray data = json.getJSONArray("data");
						if(data != null){
							// The list is cleared again here so a later response replaces the
							// entries of an earlier one instead of appending to them.
							validationFriends.clear();
							int dataLength = data.length();
							if (dataLength > 0) {
								for (int index = 0; index < dataLength; index++) {
									ValidationFriend friend = new ValidationFriend();
									Users fromuser = new Users();
									JSONObject msgObject =  data.getJSONObject(index);
									// This catch is per item: an entry that throws stops filling
									// its fields, but it is still added below with whatever was
									// set before the error.
									try {
										if (msgObject.has("jsonmsg")) {
											String jsonString = msgObject.getString("jsonmsg");
											JSONObject jsonmsg = null;
											jsonmsg = new JSONObject(jsonString);
											if (jsonmsg.has("addmsg")) {
												friend.setAddmsg(jsonmsg.getString("addmsg"));
											}
											if (jsonmsg.has("fromaliasnick")) {
												friend.setFromaliasnick(jsonmsg.getString("fromaliasnick"));
											}
											if (jsonmsg.has("fromid")) {
												friend.setFromid(jsonmsg.getLong("fromid"));
											}
											if (jsonmsg.has("fromusergroupid")) {
												friend.setFromusergroupid(jsonmsg.getString("fromusergroupid"));
											}
											if (jsonmsg.has("toid")) {
												friend.setToid(jsonmsg.getLong("toid"));
											}
											if (jsonmsg.has("fromuserid")) {
												friend.setFromuserid(jsonmsg.getLong("fromuserid"));
											}
											if (jsonmsg.has("touserid")) {
												friend.setTouserid(jsonmsg.getLong("touserid"));
											}
											if (jsonmsg.has("type")) {
												friend.setType(jsonmsg.getString("type"));
											}
											if (msgObject.has("opinion")) {
												friend.setAgreeornot(msgObject.getString("opinion"));
											}
											if (jsonmsg.has("tousergroupid")) {
												friend.setTousergroupid(jsonmsg.getString("tousergroupid"));
											}
											if (jsonmsg.has("frominfo")) {
												friend.setFromInfo(jsonmsg.getString("frominfo"));
											}
											else {
												friend.setFromInfo("");
											}
											if (jsonmsg.has("timestamp")) {
												String time = jsonmsg.getString("timestamp");
												// The last four characters of the timestamp are
												// dropped before parsing; for example "123456789"
												// becomes 12345. A string of four characters or
												// fewer makes substring or valueOf throw, ending
												// this item's parsing.
												Long requestTime = Long.valueOf(time.substring(0, time.length() - 4)); 
												friend.setRequestTime(requestTime);
											}
											
											if (jsonmsg.has("fromuser")) {
												JSONObject fromUserObject = jsonmsg.getJSONObject("fromuser");
												if (fromUserObject.has("id")) {
													fromuser.setId(fromUserObject.getLong("id"));
												}
												if (fromUserObject.has("name")) {
													fromuser.setName(fromUserObject.getString("name"));
												}
												if (fromUserObject.has("iconflg")) {
													fromuser.setIconid(fromUserObject.getInt("iconflg"));
												}
												if (fromUserObject.has("sex")) {
													fromuser.setSex(fromUserObject.getInt("sex"));
												}
												if (fromUserObject.has("age")) {
													fromuser.setAge(fromUserObject.getInt("age"));
												}
												if (fromUserObject.has("verify")) {
													fromuser.setVerify(fromUserObject.getInt("verify"));
												}
												if (fromUserObject.has("mail")) {
													fromuser.setMail(fromUserObject.getString("mail"));
												}
												if (fromUserObject.has("passwd")) {
													fromuser.setPasswd(fromUserObject.getString("passwd"));
												}
												if (fromUserObject.has("regDate")) {
													fromuser.setRegDate(fromUserObject.getString("regDate"));
												}
												if (fromUserObject.has("regTime")) {
													fromuser.setRegTime(fromUserObject.getString("regTime"));
												}
												if (fromUserObject.has("selfnick")) {
													fromuser.setSelfnick(fromUserObject.getString("selfnick"));
												}
												if (fromUserObject.has("sign")) {
													fromuser.setSign(fromUserObject.getString("sign"));
												}
												if (fromUserObject.has("companyid")) {
													fromuser.setCompanyid(fromUserObject.getLong("companyid"));
												}
												if (fromUserObject.has("flag")) {
													fromuser.setFlag(fromUserObject.getInt("flag"));
												}
												if (fromUserObject.has("lastActionTime")) {
													fromuser.setLastActionTime(fromUserObject.getLong("lastActionTime"));
												}
												if (fromUserObject.has("address")) {
													fromuser.setAddress(fromUserObject.getString("address"));
												}
												if (fromUserObject.has("resstatus")) {
													// setStatus can run up to three times, and the last
													// present source wins, in the order phone, pc, then
													// the message's own status; the message status is
													// only read when resstatus exists.
													JSONObject status = fromUserObject.getJSONObject("resstatus");
													if (status.has("phone")) {
														fromuser.setStatus(status.getInt("phone"));
													}
													if (status.has("pc")) {
														fromuser.setStatus(status.getInt("pc"));
													}
													if (jsonmsg.has("status")) {
														fromuser.setStatus(jsonmsg.getInt("status"));
													}
												}
												if (fromUserObject.has("updatetimestamp")) {
													// A JSON null, which getString returns as the text
													// "null", maps to 0; any other value is read as a
													// long.
													fromuser.setUpdatetimestamp(fromUserObject.getString("updatetimestamp").equals("null") ? 0 : fromUserObject.getLong("updatetimestamp"));
												}

												// This copy onto the friend reads updatetimestamp
												// without a has check, so a sender lacking that key
												// throws here and the per-item catch takes over
												// after the fromuser fields are set.
												friend.setUpdatetimestamp(fromUserObject.getString("updatetimestamp").equals("null") ? 0 : fromUserObject.getLong("updatetimestamp"));
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									friend.setFromuser(fromuser);
									// Duplicates are dropped as judged by ValidationFriend.equals.
									if (validationFriends != null && !validationFriends.contains(friend)) {
										validationFriends.add(friend);
									}
								}
								// Only a non-empty result touches the adapter: the first such
								// result creates it and attaches it to listView, and later ones
								// just notify it.
								if (validationFriends.size() > 0) {
									if (adapter != null) {
									    adapter.notifyDataSetChanged();
									}
									else {
										adapter = new ValidationAdapter(this, validationFriends);
										listView.setAdapter(adapter);
									    adapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}				
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode)
	    {
	    case KeyEvent.KEYCODE_BACK:
	        // Back finishes the screen; every key, back included, returns false without calling
	        // super.
	        finish();
	        break;
	    }
	        return false;
	}
}
