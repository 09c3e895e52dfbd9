/*
 * Lets the signed-in user change their password. validateInput checks the three fields locally,
 * requestChangePwd sends the user id, name, old and new password to AppConfig.changePasswordUrl,
 * and onChangePwdResponse handles both success and error replies. The old password is compared
 * with the cached AppConfig.currentUserPassword. A reply whose msg contains 成功 replaces that cache
 * with the text still in the new-password field and then saves settings.
 */
package com.calderio.tax.info.modules;

import android.widget.Button;
import android.widget.EditText;

import com.calderio.net.UrlRequest;
import com.calderio.net.base.RequestParams;
import com.calderio.net.base.RequestQueue;
import com.calderio.tax.AppConfig;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class MChangePwd extends MBaseModule
{

	protected Button submitButton = null;

	protected EditText oldPwdEdit = null;

	protected EditText newPwdEdit = null;

	protected EditText confirmPwdEdit = null;

	public static String title = "修改密码";

	@Override
	public final void onConnectionChanged(boolean isConnected)
	{
	}

	@Override
	public final void initView()
	{
		setContentView(R.layout.tax_changepwd);
		titleBar = (VTitleBar) findViewById(R.id.tax_info_titlebar);

		if (titleBar != null)
		{
			titleBar.setTitleText(title);

			titleBar.addLeftButton("", new ChangePwdCloseListener(this));
		}

		submitButton = (Button) findViewById(R.id.tax_changepwd_btn_submit);
		if (submitButton != null)
		{
			submitButton.setOnClickListener(new ChangePwdSubmitListener(this));
		}

		oldPwdEdit = (EditText) findViewById(R.id.tax_changepwd_edt_oldpwd);
		newPwdEdit = (EditText) findViewById(R.id.tax_changepwd_edt_newpwd);
		confirmPwdEdit = (EditText) findViewById(R.id.tax_changepwd_edt_confirmpwd);
	}

	@Override
	public final void initData()
	{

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

	/**
	 * Runs the checks in order and stops at the first failure, so one attempt shows at most one
	 * dialog; it returns true only when the network is up and every check passes. For example, an
	 * old password 'abc' that matches the cache with a new password 'abc' stops at the same-as-old
	 * check, before the confirm field is looked at.
	 */
	public final boolean validateInput()
	{
		boolean valid = false;

		if (isNetworkUnavailable())
		{
			showConfirmDialog("温馨提示", "网络异常，请检查网络是否畅通后再试！", "确定");
		} else
		{
			String oldpass = oldPwdEdit.getText().toString();
			String newpass = newPwdEdit.getText().toString();
			String confirmpass = confirmPwdEdit.getText().toString();
			String password = AppConfig.currentUserPassword;

			if (oldpass.length() == 0)
			{
				showConfirmDialog("温馨提示", "原密码不能为空！", "确定");
			} else if (!oldpass.equals(password))
			{
				showConfirmDialog("温馨提示", "原密码不正确！", "确定");
			} else if (newpass.length() == 0)
			{
				showConfirmDialog("温馨提示", "新密码不能为空！", "确定");
			} else if (newpass.equals(oldpass))
			{
				showConfirmDialog("温馨提示", "新密码不能与旧密码相同！", "确定");
			} else if (confirmpass.length() == 0)
			{
				showConfirmDialog("温馨提示", "新密码确认不能为空！", "确定");
			} else if (!confirmpass.equals(newpass))
			{
				showConfirmDialog("温馨提示", "两次密码输入不一致！", "确定");
			} else
			{
				valid = true;

			}
		}
		return valid;
	}

	/**
	 * 请求修改密码
	 */
	public final void requestChangePwd(long userId, String username,
			String oldpass, String newpass)
	{
		// The progress shown here is dismissed only in onChangePwdResponse, which is registered
		// below for both outcomes.
		showDefaultProgress();

		UrlRequest urlRequest = new UrlRequest();
		urlRequest.useGet(AppConfig.changePasswordUrl);

		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("name", username);
		params.put("oldpwd", oldpass);
		params.put("newpwd", newpass);

		urlRequest.setParams(params);

		// Callbacks are named by string, so these must match the public method onChangePwdResponse
		// exactly.
		urlRequest.setOnSuccess(this, "onChangePwdResponse");
		urlRequest.setOnError(this, "onChangePwdResponse");

		RequestQueue.getInstance().enqueue(urlRequest);
	}

	/**
	 * 修改密码的回调
	 */
	public void onChangePwdResponse(UrlRequest request)
	{
		dismissProgress();
		if (request != null)
		{
			if (request.isFailed())
			{
				showToast("修改密码失败！");
			} else
			{
				String result = (String) request.getResult();
				// An empty body is treated as a failure, the same as a failed request.
				if (result.equals(""))
					showToast("修改密码失败！");
				else
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("msg"))
						{
							showToast(jsonObject.getString("msg"));
							// Only a msg containing 成功 counts as success; any other msg is shown
							// and the fields are left as typed, so the user can correct them and
							// resubmit.
							if (!jsonObject.getString("msg").contains("成功"))
								return;

							// The new password is read back from the field rather than from the
							// request, so the field must still hold what was sent when the reply
							// arrives.
							AppConfig.currentUserPassword = newPwdEdit.getText()
									.toString();
							MBaseModule.saveSettings(this);

							oldPwdEdit.setText("");
							newPwdEdit.setText("");
							confirmPwdEdit.setText("");
							oldPwdEdit.requestFocus();
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						showToast("修改密码失败！");

					}
				}
			}
		}
	}

}
