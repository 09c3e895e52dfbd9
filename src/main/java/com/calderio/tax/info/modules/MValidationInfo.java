/*
 * Shows one incoming friend request, passed in the intent as a ValidationFriend, and lets the user
 * agree to it or refuse it. initView finds the views and inflates the reply pop-up, which holds a
 * nick field, a group spinner and a finish button. initData then fills in the requester's profile
 * and attaches the listeners, so it relies on the fields that initView set. sendFriendReply sends
 * the request's fields, plus the chosen group and alias, as JSON over the socket service. It then
 * stores agree or refuse on the request, re-applies the reply state on the UI thread and
 * broadcasts an update action.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calderio.tax.ImApp;
import com.calderio.tax.domian.ValidationFriend;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MValidationInfo extends MBaseModule {

	private RelativeLayout myInfoLayout;
	private ImageView headImage;
	private TextView nickView;
	private TextView sexView;
	private TextView ageView;

	private TextView addressView;
	private TextView validationMsgView;
	TextView acceptView;
	TextView rejectView;
	TextView stateView;

	EditText nickEdit;

	private TextView finishView;
	View popupView;
	/**
	 * Read from the "validationFriend" extra in initView; if that extra is absent it stays null,
	 * and initData then leaves every profile view untouched.
	 */
	ValidationFriend validationFriend;
	String groupId;
	String remarkNick;

	// Sends the agree/refuse reply over the chat socket and refreshes the request state.
	void sendFriendReply(String type, String aliasNick, String groupId) {
		Gson gson = new Gson();
		// Ids are prefixed with "" so Gson writes them as JSON strings, e.g. fromid 42 becomes
		// "42"; the keys are the field names the socket peer receives.
		Map params = new HashMap();
		params.put("addmsg", validationFriend.getAddmsg());
		params.put("fromid", "" + validationFriend.getFromid());
		params.put("toid", "" + validationFriend.getToid());
		params.put("type", type);
		params.put("fromaliasnick", validationFriend.getFromaliasnick());
		params.put("fromuserid", "" + validationFriend.getFromuserid());
		params.put("touserid", "" + validationFriend.getTouserid());
		params.put("fromusergroupid", validationFriend.getFromusergroupid());
		// These two entries come from the caller's choices rather than from the request, so the
		// reply carries the replier's own group and alias.
		params.put("tousergroupid", groupId);
		params.put("touseraliasnick", aliasNick);
		String json = gson.toJson(params);
		// When the service is missing or not connected, nothing is sent and the request's state
		// stays as it was.
		if (ImApp.getInstance().getWebSocketService() != null
				&& ImApp.getInstance().getWebSocketService().connection.isConnected()) {
			ImApp.getInstance().getWebSocketService().connection.sendTextMessage(json);
			// Only these two type values change the local state; any other type is still sent, but
			// nothing else follows.
			if (type.equals("agreeaddfriend")) {
				validationFriend.setAgreeornot("agree");
				showReplyState();
				sendUpdateViewBroadcast();
			} else if (type.equals("refuseaddfriend")) {
				validationFriend.setAgreeornot("refuse");
				showReplyState();
				sendUpdateViewBroadcast();
			}
		}
	}

	// Closes the dialog, hides the accept/reject buttons and shows the given state text.
	void showValidationState(String state) {
		// The pop-up window is inherited; it is dismissed only while shown, so this also works
		// after the pop-up was never opened.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		stateView.setVisibility(View.VISIBLE);
		if (acceptView != null) {
			acceptView.setVisibility(View.GONE);
		}
		if (rejectView != null) {
			rejectView.setVisibility(View.GONE);
		}
		stateView.setText(state);
	}

	final void showReplyState() {
		// The status runnable is posted to the UI thread, so showReplyState can be called from the
		// reply path as well as from onResume.
		runOnUiThread(new ValidationInfoStatusRunnable(this));

	}

	final void sendUpdateViewBroadcast() {
		Intent intent=new Intent();
		// The intent carries only the action, with no extras; any receiver registered for this
		// action is notified.
		intent.setAction("com.calderio.updateview");
		this.sendBroadcast(intent);
	}

	@Override
	public final void onConnectionChanged(boolean isConnected) {

	}

	@Override
	public final void initView() {
		setContentView(R.layout.tax_info_validationinfo);
		validationFriend = getIntent().getParcelableExtra("validationFriend");

		titleBar = (VTitleBar) findViewById(R.id.tax_info_titlebar);
		if (titleBar != null) {
			titleBar.setTitle("好友申请");
			titleBar.addLeftButton("", new ValidationInfoCloseListener(this));
		}

		myInfoLayout = (RelativeLayout) findViewById(R.id.rlmyInfo);
		headImage = (ImageView) findViewById(R.id.imghead);
		nickView = (TextView) findViewById(R.id.tv_nick);
		sexView = (TextView) findViewById(R.id.tv_sex);
		ageView = (TextView) findViewById(R.id.tv_age);
		addressView = (TextView) findViewById(R.id.tv_address);

		validationMsgView = (TextView) this
				.findViewById(R.id.tv_validationinfo);
		acceptView = (TextView) this.findViewById(R.id.tv_accept);
		rejectView = (TextView) this.findViewById(R.id.tv_reject);
		stateView=(TextView) this.findViewById(R.id.tv_validastate);

		// The pop-up is inflated once, with no parent, and its views are looked up now so initData
		// can attach listeners before it is ever shown; spinner is an inherited field.
		popupView = getLayoutInflater().inflate(R.layout.validationpop, null);
		if(popupView!=null){
			finishView = (TextView) popupView.findViewById(R.id.tv_finish);
	        nickEdit = (EditText) popupView.findViewById(R.id.edtnick);
	        spinner = (Spinner) popupView.findViewById(R.id.info_group_sp);
		}
	}

	@Override
	public final void initData() {

		if (validationFriend != null) {

			if (headImage != null) {
				int Iconid = validationFriend.getFromuser().getIconid();
				Long Id = validationFriend.getFromuser().getId();
				// The image is loaded only for an icon id of 1 with a known user id; e.g. id 17
				// and timestamp 900 give the key "F17&updatetimestamp=900". Every other case uses
				// the default drawable.
				if (Id != null && Iconid == 1) {
					loadImage(headImage, "F" + Id + "&updatetimestamp="+validationFriend.getUpdatetimestamp());
				} else {
					headImage.setBackgroundResource(R.drawable.btn_default);
				}
			}

			if (nickView != null) {
				String nick = validationFriend.getFromuser().getSelfnick();
				if (nick != null) {
					nickView.setText(nick);
				}
			}

			if (ageView != null) {
				Integer age = validationFriend.getFromuser().getAge();
				if (age != null) {
					// Each profile field is set only when non-null, e.g. age 25 shows "25岁"; null
					// fields keep their layout text.
					ageView.setText(age + "岁");
				}
			}

			if (sexView != null) {
				Integer sex = validationFriend.getFromuser().getSex();
				if (sex != null) {
					// A sex value of 1 shows 男 and any other non-null value shows 女.
					sexView.setText(sex.equals(Integer.valueOf(1))?"男":"女");
				}
			}

			if (addressView != null) {
				String address = validationFriend.getFromuser().getAddress();
				if (address != null) {
					addressView.setText(address);
				}
			}

			if (validationMsgView != null) {
				String msg = validationFriend.getAddmsg();
				if (msg != null) {
					validationMsgView.setText(msg);
				}
			}
			
			if (myInfoLayout != null) {
				myInfoLayout.setOnClickListener(new ValidationInfoUserClickListener(this));
			}
		}

		if(spinner!=null){
			spinner.setOnItemSelectedListener(new ValidationInfoGroupSelectedListener(this));
		}
		
		
		if (acceptView != null) {
			acceptView.setOnClickListener(new ValidationInfoPopupClickListener(this));
		}

		if(nickEdit!=null){
			nickEdit.addTextChangedListener(new ValidationInfoTextWatcher(this));
		}
		
		if(rejectView!=null){
			rejectView.setOnClickListener(new ValidationInfoRefuseListener(this));
		}

		
		if(finishView!=null){
			finishView.setOnClickListener(new ValidationInfoAgreeListener(this));
		}
		
		// The inherited loadGroupNames fills groupNames, which becomes the spinner's list below.
		this.loadGroupNames();// 加载组名
        // The adapter is set only when loadGroupNames produced a list.
        if (groupNames != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, groupNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          //将adapter 添加到spinner中
            spinner.setAdapter(adapter);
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

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity, and every key, back included, returns false.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running this on every resume re-applies the reply state whenever the screen comes back.
		showReplyState();

	}

}
