/*
 * Group management screen for one group taken from the launching intent. initView wires the views
 * and listeners, with the edit rows wired only for admins or the owner. initData creates the
 * member list and calls loadGroupInfo, which fills the views and requests the members. viewState
 * switches between the info scroll (1) and an inline editor (2); onClick sets editKey and opens
 * the editor, and updateGroupField applies editKey to the group and sends the whole record. Update
 * and leave replies both go through applyGroupChange, which edits or removes the group in the
 * application's cached group list and broadcasts com.calderio.UpdateGroupList.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calderio.net.UrlRequest;
import com.calderio.net.base.RequestParams;
import com.calderio.net.base.RequestQueue;
import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.FriendInfo;
import com.calderio.tax.domian.GroupMember;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.domian.Users;
import com.calderio.tax.info.R;
import com.calderio.tax.info.image.DisplayOptionsFactory;
import com.calderio.tax.info.views.VSwitchButton;
import com.calderio.tax.info.views.VTitleBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MGroupInfo extends MBaseModule implements View.OnClickListener
{

	private LinearLayout nickLayout;

	private LinearLayout myNickLayout;

	private LinearLayout remarkLayout;

	private LinearLayout groupCountLayout;

	private LinearLayout btypeLayout;

	private LinearLayout stypeLayout;

	private LinearLayout gsignLayout;

	private LinearLayout updateLayout;

	private TextView nickText;

	private TextView numText;

	private TextView myNickText;

	TextView groupNumText;

	private TextView remarkText;

	private TextView btypeText;

	private TextView stypeText;

	private TextView signText;

	private TextView exitText;

	private ImageView headImage;

	ImageView clearImage;

	private Groups group;

	private Users user;

	/**
	 * Member count from the last member-list reply; it is set before message 1 is sent to handler.
	 */
	Integer groupCount;

	/**
	 * The field the open editor is changing: one of name, aliasNick, largeclass, smallclass or
	 * sign. onClick sets it just before calling showEditor.
	 */
	String editKey;

	private ScrollView infoScroll;

	EditText updateEdit;

	String editValue;

	private VSwitchButton verifySwitch;

	/**
	 * Created in initData, rebuilt by onInfoResponse and handed to the member list screen; it
	 * stays empty until the first member reply is parsed.
	 */
	private ArrayList members = null;

	/**
	 * 1 while the info scroll is shown and 2 while the editor is shown; onKeyDown reads it to
	 * decide what back does.
	 */
	private int viewState = 1;

	Handler handler = new GroupInfoHandler(this);

	/**
	 * Left title-bar button; the back key clicks it while viewState is 1.
	 */
	protected TextView closeAction;

	protected TextView confirmAction;

	private void setTitle(String title)
	{
		if (titleBar != null)
			titleBar.setTitleText(title);
	}

	/**
	 * Each call adds a confirm button to the title bar, and showInfoView clears the right buttons
	 * so they do not pile up across edits. The clear icon is shown only when the starting text is
	 * non-empty.
	 */
	private void showEditor(String info, String title)
	{
		if (titleBar != null)
			confirmAction = titleBar.addRightButton("",
					R.drawable.success, new GroupSaveClickListener(MGroupInfo.this));

		setTitle(title);
		infoScroll.setVisibility(View.GONE);
		updateLayout.setVisibility(View.VISIBLE);
		updateEdit.setText(info);

		if (info.equals(""))
		{
			clearImage.setVisibility(View.INVISIBLE);
		} else
		{
			clearImage.setVisibility(View.VISIBLE);
		}

		viewState = 2;
	}

	/**
	 * State 1 removes the group after leaving it, and state 2 copies the edited fields into the
	 * cached entry with the same classid. A broadcast is sent for each matching entry.
	 */
	private void applyGroupChange(int state)
	{
		int size = ((ImApp) getApplication()).getChatGroups().size();
		for (int i = 0; i < size; i++)
		{
			Groups tempgroup = (Groups) ((ImApp) getApplication()).getChatGroups()
					.get(i);
			if (tempgroup.getClassid().equals(group.getClassid()))
			{
				if (state == 1)
				{
					((ImApp) getApplication()).getChatGroups().remove(i);
				}
				if (state == 2)
				{
					tempgroup.setNick(group.getNick());
					tempgroup.setAliasNick(group.getAliasNick());
					tempgroup.setLargeclass(group.getLargeclass());
					tempgroup.setSmallclass(group.getSmallclass());
					tempgroup.setSign(group.getSign());
					tempgroup.setVerify(group.getVerify());
				}

				Intent intent = new Intent();
				intent.setAction("com.calderio.UpdateGroupList");
				MGroupInfo.this.sendBroadcast(intent);

				// the list shrank, so stop before reading past its end
				if (state == 1)
				{
					break;
				}
			}
		}
		// the group's records go and the screen closes also when the list no longer holds it
		if (state == 1)
		{
			FriendInfo.DelGroups(group);

			// Deletion is keyed on both the group's classid and AppConfig.currentUserId, so only
			// this user's local speak and chat records for that class are removed.
			ImApp.getInstance()
					.getDbHelper()
					.deleteSpeakByClass(group.getClassid(),
							AppConfig.currentUserId);

			ImApp.getInstance()
					.getDbHelper()
					.deleteChatRecordsByClass(group.getClassid(),
							AppConfig.currentUserId);

			finish();
		}
	}

	/**
	 * Does nothing without a group. The member request asks for page 1 with pageSize 1000, so at
	 * most the first 1000 members are fetched; the reply lands in onInfoResponse.
	 */
	private void loadGroupInfo()
	{
		if (group != null)
		{
			// 获取群成员
			if (group.getClassid() != null)
			{
				Long classid = group.getClassid();
				showDefaultProgress();

				UrlRequest urlRequest = new UrlRequest();
				urlRequest.useGet(AppConfig.listClassMemberUrl);

				RequestParams params = new RequestParams();
				params.put("pageSize", 1000);
				params.put("page", 1);

				if (classid != null)
					params.put("classid", classid);

				urlRequest.setParams(params);

				urlRequest.setOnSuccess(this, "onInfoResponse");
				urlRequest.setOnError(this, "onInfoResponse");

				RequestQueue.getInstance().enqueue(urlRequest);
			}
			// logo图片
			if (headImage != null)
			{
				// The URL joins avatarUrl, 'C' plus the group id, and the group's update
				// timestamp. For example, id 42 and timestamp 1700 give avatarUrl +
				// 'C42&updatetimestamp=1700', so a changed timestamp yields a different URL.
				StringBuffer sb = new StringBuffer(AppConfig.avatarUrl).append(
						"C" + group.getId()).append("&updatetimestamp=").append(
						group.getUpdatetimestamp());

				ImageLoader.getInstance().displayImage(sb.toString(),
						headImage, DisplayOptionsFactory.createDisplayOptions());
			}
			// 群名称
			if (nickText != null)
			{
				nickText.setText(group.getNick());
			}
			// 群号码
			if (numText != null)
			{
				numText.setText(group.getId() + "");
			}
			// 我的群昵称
			if (myNickText != null && user != null)
			{
				myNickText.setText(user.getSelfnick());
			}
			// 群备注
			if (remarkText != null)
			{
				remarkText.setText(group.getAliasNick());
			}
			// 群大类
			if (btypeText != null)
			{
				btypeText.setText(group.getLargeclass());
			}
			// 群小类
			if (stypeText != null)
			{
				stypeText.setText(group.getSmallclass());
			}
			// 群签名
			if (signText != null)
			{
				signText.setText(group.getSign());
			}

			// 加群设置
			if (verifySwitch != null)
			{
				// Only a verify value of 1 checks the switch; every other value leaves it off.
				if (group.getVerify() == 1)
				{
					verifySwitch.setChecked(true);
				} else
				{
					verifySwitch.setChecked(false);
				}
			}

		}
	}

	/**
	 * Returns to state 1, removes the confirm button added by showEditor and hides the keyboard
	 * opened for updateEdit.
	 */
	private void showInfoView()
	{
		viewState = 1;
		infoScroll.setVisibility(View.VISIBLE);
		updateLayout.setVisibility(View.GONE);
		setTitle("群管理");
		if (titleBar != null)
			titleBar.clearRightButtons();

		hideKeyboard(updateEdit);

	}

	/**
	 * True when the group is present and its admin or master flag equals 1; a null group gives
	 * false.
	 */
	private boolean isAdmin()
	{
		return group != null
				&& (group.getIsadmin() == 1 || group.getIsmaster() == 1);
	}

	/**
	 * 更新群信息
	 */
	protected final void updateGroupField(String key, String info)
	{
		// 更新操作
		UrlRequest urlRequest = new UrlRequest();
		urlRequest.useGet(AppConfig.updateClassInfoUrl);

		RequestParams params = new RequestParams();

		// The group is changed in memory before the request is sent, and every field is sent, not
		// only the edited one. For example, key 'sign' with info 'hi' changes just sign, and the
		// other values go out as they already are. For 'verify', info must be a decimal integer
		// string, since Integer.valueOf throws otherwise.
		if (group != null)
		{
			if (key.equals("name"))
			{
				group.setNick(info);
			}
			if (key.equals("aliasNick"))
			{
				group.setAliasNick(info);
			}

			if (key.equals("largeclass"))
			{
				group.setLargeclass(info);
			}
			if (key.equals("smallclass"))
			{
				group.setSmallclass(info);
			}
			if (key.equals("sign"))
			{
				group.setSign(info);
			}
			if (key.equals("verify"))
			{
				group.setVerify(Integer.valueOf(info));
			}

			params.put("userid", group.getUserid());
			params.put("id", group.getClassid());
			params.put("name", group.getNick());
			params.put("aliasNick", group.getAliasNick());
			params.put("largeclass", group.getLargeclass());
			params.put("smallclass", group.getSmallclass());
			params.put("sign", group.getSign());
			params.put("verify", group.getVerify());
		}
		urlRequest.setParams(params);

		// No progress indicator is shown for updates, so onUpdateResponse does not dismiss one.
		urlRequest.setOnSuccess(this, "onUpdateResponse");
		urlRequest.setOnError(this, "onUpdateResponse");

		RequestQueue.getInstance().enqueue(urlRequest);
	}

	@Override
	public final void onConnectionChanged(boolean isConnected)
	{
	}

	@Override
	public final void initView()
	{
		setContentView(R.layout.mygroup);
		titleBar = (VTitleBar) findViewById(R.id.tax_info_titlebar);

		// 接收用户信息
		group = getIntent().getParcelableExtra("group");
		// group and user arrive as parcelable extras. onClick's edit rows read group without a
		// null check, so callers supply the 'group' extra.
		user = getIntent().getParcelableExtra("user");

		if (titleBar != null)
		{
			setTitle("群管理");

			closeAction = titleBar.addLeftButton("",
					new GroupInfoCloseListener(this));
		}
		headImage = (ImageView) findViewById(R.id.img_head);
		infoScroll = (ScrollView) findViewById(R.id.info);
		updateLayout = (LinearLayout) findViewById(R.id.llupdate);
		updateEdit = (EditText) findViewById(R.id.edt_update);
		clearImage = (ImageView) findViewById(R.id.button_clear);
		clearImage.setOnClickListener(this);

		nickLayout = (LinearLayout) findViewById(R.id.llnick);
		remarkLayout = (LinearLayout) findViewById(R.id.llremark);
		btypeLayout = (LinearLayout) findViewById(R.id.llbtype);
		stypeLayout = (LinearLayout) findViewById(R.id.llstype);
		gsignLayout = (LinearLayout) findViewById(R.id.llgsign);
		groupCountLayout = (LinearLayout) findViewById(R.id.group_count);
		myNickLayout = (LinearLayout) findViewById(R.id.lmynick);

		verifySwitch = (VSwitchButton) findViewById(R.id.gverify);

		nickText = (TextView) findViewById(R.id.tv_nick);
		numText = (TextView) findViewById(R.id.tv_num);
		myNickText = (TextView) findViewById(R.id.tv_mynick);
		remarkText = (TextView) findViewById(R.id.tv_gremark);
		btypeText = (TextView) findViewById(R.id.tv_btype);
		stypeText = (TextView) findViewById(R.id.tv_stype);
		signText = (TextView) findViewById(R.id.tv_gsign);

		groupNumText = (TextView) findViewById(R.id.tv_groupnum);
		exitText = (TextView) findViewById(R.id.tvexitgroup);
		exitText.setOnClickListener(this);

		// Non-admins get no click listener on the editable rows, so tapping them does nothing. The
		// my-nick, member-count, clear and exit rows work for everyone.
		if (isAdmin())
		{
			// 群管理员
			nickLayout.setOnClickListener(this);
			btypeLayout.setOnClickListener(this);
			stypeLayout.setOnClickListener(this);
			remarkLayout.setOnClickListener(this);
			gsignLayout.setOnClickListener(this);
		}

		myNickLayout.setOnClickListener(this);
		groupCountLayout.setOnClickListener(this);

	}

	@Override
	public final void initData()
	{
		// members must exist before loadGroupInfo sends the request, since onInfoResponse clears
		// and fills it.
		members = new ArrayList<GroupMember>();

		loadGroupInfo();

		if (updateEdit != null)
		{
			updateEdit.addTextChangedListener(new GroupEditWatcher(MGroupInfo.this));
		}

		if (verifySwitch != null)
		{
			if (isAdmin())
			{
				verifySwitch.setSwitchEnabled(true);
				// The toggle listener is attached after loadGroupInfo has set the switch from
				// group.getVerify(), so that first setChecked happens while no listener is
				// present.
				verifySwitch.setOnCheckedChangeListener(new GroupVerifyToggleListener(this));
			} else
			{
				verifySwitch.setSwitchEnabled(false);

			}
		}

	}

	@Override
	public final void bindEvents()
	{

	}

	@Override
	public final void refreshData()
	{

	}

	@Override
	public final void onUserChanged()
	{

	}

	@Override
	public final void onExit()
	{

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_clear:
				updateEdit.setText("");
				clearImage.setVisibility(View.INVISIBLE);
				break;

			case R.id.llnick:

				if (group.getIsadmin() == 1 || group.getIsmaster() == 1)
				{
					editKey = "name";
					showEditor(nickText.getText().toString() == null ? ""
							: nickText.getText().toString(), "群名称");
				}
				break;

			case R.id.lmynick:// 用户资料
				Intent intent = new Intent(this, MmyInfo.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				MGroupInfo.this.startActivity(intent);
				break;

			case R.id.llremark:

				if (group.getIsadmin() == 1 || group.getIsmaster() == 1)
				{
					editKey = "aliasNick";
					showEditor(remarkText.getText().toString() == null ? ""
							: remarkText.getText().toString(), "群备注");
				}
				break;

			case R.id.llbtype:
				if (group.getIsadmin() == 1 || group.getIsmaster() == 1)
				{
					editKey = "largeclass";
					showEditor(btypeText.getText().toString() == null ? ""
							: btypeText.getText().toString(), "群大类");
				}
				break;
			case R.id.llstype:
				if (group.getIsadmin() == 1 || group.getIsmaster() == 1)
				{
					editKey = "smallclass";
					showEditor(stypeText.getText().toString() == null ? ""
							: stypeText.getText().toString(), "群小类");
				}
				break;
			case R.id.llgsign:
				if (group.getIsadmin() == 1 || group.getIsmaster() == 1)
				{
					editKey = "sign";
					showEditor(signText.getText().toString() == null ? ""
							: signText.getText().toString(), "群签名");
				}
				break;
			case R.id.group_count:// 查看群成员
				// Passes whatever members holds now; before the member reply is parsed this is an
				// empty list.
				intent = new Intent(MGroupInfo.this, MGroupMemberList.class);
				intent.putExtra("state", 1);
				if (members != null)
				{
					intent.putParcelableArrayListExtra("gmember", members);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				MGroupInfo.this.startActivity(intent);
				break;

			case R.id.tvexitgroup:

				if (group != null)
				{
					Long userid = group.getUserid();
					Long classid = group.getClassid();

					UrlRequest urlRequest = new UrlRequest();

					if (userid != null && classid != null)
					{
						// The ids go straight into the query string; for example, userid 7 and
						// classid 42 give exitClassUrl?userid=7&classid=42.
						StringBuffer cmdbuffer = new StringBuffer(
								String.valueOf(AppConfig.exitClassUrl)).append("?userid=")
								.append(userid).append("&classid=").append(
										classid);
						urlRequest.useGet(cmdbuffer.toString());
					}
					urlRequest.setOnSuccess(this, "oneExitGroupResponse");
					urlRequest.setOnError(this, "oneExitGroupResponse");

					RequestQueue.getInstance().enqueue(urlRequest);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * An empty body is ignored, and isFailed is checked only after that, so a failed request with
	 * an empty result shows nothing. count is stored and message 1 is posted to handler, while
	 * list replaces the contents of members entry by entry.
	 */
	public void onInfoResponse(UrlRequest request)
	{
		dismissProgress();
		if (request != null && request.getResult() != null)
		{
			if (((String) request.getResult()).equals(""))
			{

			} else
			{
				if (request.isFailed())
				{
					showToast("网络异常，请检查网络是否畅通后再试！");
				} else
				{
					String result = (String) request.getResult();
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("count"))
						{
							groupCount = jsonObject.getInt("count");
							handler.obtainMessage(1).sendToTarget();
						}

						if (jsonObject.has("list"))
						{
							JSONArray jsonArray = jsonObject
									.getJSONArray("list");
							if (jsonArray != null)
							{
								members.clear();
								int size = jsonArray.length();
								for (int i = 0; i < size; i++)
								{
									GroupMember gMember = new GroupMember();
									JSONObject tmpObject = jsonArray
											.getJSONObject(i);
									if (tmpObject != null)
									{
										if (tmpObject.has("name"))
										{
											gMember.setUname(tmpObject
													.getString("name"));
										}
										if (tmpObject.has("selfnick"))
										{
											gMember.setSelfnick(tmpObject
													.getString("selfnick"));
										}
										if (tmpObject.has("sex"))
										{
											gMember.setSex(tmpObject
													.getInt("sex"));
										}
										if (tmpObject.has("age"))
										{
											gMember.setAge(tmpObject
													.getInt("age"));
										}
										if (tmpObject.has("userid"))
										{
											gMember.setUserid(tmpObject
													.getLong("userid"));
										}
										if (tmpObject.has("ismaster"))
										{
											gMember.setIsmaster(tmpObject
													.getInt("ismaster"));
										}
										if (tmpObject.has("isadmin"))
										{
											gMember.setIsadmin(tmpObject
													.getInt("isadmin"));
										}

										if (tmpObject.has("updatetimestamp"))
										{
											// A literal 'null' timestamp string becomes 0; any
											// other value must parse as a long.
											gMember
													.setUpdatetimestamp(tmpObject
															.getString(
																	"updatetimestamp")
															.equals("null") ? 0
															: tmpObject
																	.getLong("updatetimestamp"));
										}

										// Duplicates, as judged by GroupMember.equals, are
										// skipped.
										if (!members.contains(gMember))
										{
											members.add(gMember);
										}

									}
								}
							}

						}

					} catch (Exception e)
					{
						// Any parse error is only logged, so members may hold just the entries
						// read before the failure.
						e.printStackTrace();

					}
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back in the editor returns to the info view, and back in the info view clicks
		// closeAction. Other keys, or back with no closeAction, fall through to the default
		// handling.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:

				if (viewState == 2)
				{
					showInfoView();
					return true;
				} else if (viewState == 1 && closeAction != null)
				{
					closeAction.performClick();
					return true;
				}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any reply with a msg is treated as applied: it re-requests the member list and redraws the
	 * views, copies the fields into the cached group list and leaves the editor. A reply without
	 * msg keeps the editor open.
	 */
	public void onUpdateResponse(UrlRequest request)
	{
		if (request != null && request.getResult() != null)
		{
			if (request.isFailed())
			{
				showToast("网络异常，请检查网络是否畅通后再试！");
			} else
			{
				String result = (String) request.getResult();
				if (result != null && !result.equals(""))
				{

					try
					{
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("msg"))
						{
							showToast(jsonObject.getString("msg"));

							loadGroupInfo();

							applyGroupChange(2);

							showInfoView();
						}
					} catch (Exception e)
					{
						e.printStackTrace();

					}
				}
			}
		}
	}

	/**
	 * Any reply carrying a msg goes through applyGroupChange(1), which removes the group from the
	 * cache, deletes its local records and closes the screen; a reply without msg changes nothing.
	 */
	public void oneExitGroupResponse(UrlRequest request)
	{
		if (request != null && request.getResult() != null)
		{
			if (request.isFailed())
			{
				showToast("退出失败！");
			} else
			{
				String result = (String) request.getResult();
				if (result != null && !result.equals(""))
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("msg"))
						{
							showToast(jsonObject.getString("msg"));

							applyGroupChange(1);

						}
					} catch (Exception e)
					{
						e.printStackTrace();

					}
				}
			}
		}
	}

}
