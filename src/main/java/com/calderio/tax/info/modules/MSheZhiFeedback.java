/*
 * Builds the feedback screen, checks the form, posts it to the opinion URL and reports the
 * server's reply. initView finds the title bar, type spinner, content and phone fields and submit
 * button, and wires a close listener and a submit listener that each receive this module.
 * validateInput gates a submission with one dialog per problem. submitFeedback shows a progress
 * dialog and enqueues a POST whose success and error both call back onFeedbackResponse by name.
 * That callback hides the progress, then shows a toast or a dialog, or clears the form, depending
 * on the reply.
 */
package com.calderio.tax.info.modules;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calderio.net.UrlRequest;
import com.calderio.net.base.RequestParams;
import com.calderio.net.base.RequestQueue;
import com.calderio.tax.AppConfig;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class MSheZhiFeedback extends MBaseModule {
	
	//当前模块页面标题栏
	protected VTitleBar feedbackTitleBar = null;
	//反馈类型
	protected Spinner feedbackTypeSpinner = null;
	//反馈内容
	protected EditText contentEdit = null;
	//联系电话
	protected EditText phoneEdit = null;
	//提交意见按钮
	protected Button submitButton = null;
	//关闭按钮
	protected TextView closeButton = null;
	//提交出错消息
	private final String failMessage = "提交失败，请稍后再试！";
	//提交成功消息
	private final String successMessage = "提交成功！感谢您的建议，我们会尽快处理！";

	
	
	@Override
	public void onConnectionChanged(boolean isOnline) {
	}

	@Override
	public void initView() {
		setContentView(R.layout.tax_info_module_shezhifeedback);
		
		//初始化标题栏
		feedbackTitleBar = (VTitleBar) findViewById(R.id.tax_info_titlebar);
		if (feedbackTitleBar != null) {
			feedbackTitleBar.setTitleText("意见反馈");
			// closeButton is only set when the title bar is found; onKeyDown depends on it being
			// non-null to close the page on back.
			closeButton = feedbackTitleBar
					.addLeftButton("", new SheZhiFeedbackCloseListener(this));
		}
		
		feedbackTypeSpinner = (Spinner) findViewById(R.id.info_feedback_type_sp);
		contentEdit = (EditText) findViewById(R.id.info_feedback_content_edt);
		phoneEdit = (EditText) findViewById(R.id.info_feedback_phone_edt);
		submitButton = (Button) findViewById(R.id.info_feedback_submit_btn);
		
		if (submitButton != null) {
			submitButton.setOnClickListener(new SheZhiFeedbackSubmitListener(this));
		}
	}

	@Override
	public void initData() {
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
	}
	
	/**
	 * 验证输入数据是否有效
	 * @return
	 */
	public boolean validateInput(){
		// Checks run in the order network, content, phone; the first one that fails shows its own
		// dialog and returns false, so the user sees at most one message per attempt.
		if (isNetworkUnavailable()) {
			showConfirmDialog("温馨提示", "网络异常，请检查网络是否畅通后再试！",
					"确定");
			return false;
		}
		else if (contentEdit.getText().length() == 0) {
			showConfirmDialog("温馨提示", "反馈信息为空，请您重新输入。",
					"确定");
			return false;
		}
		else if (phoneEdit.getText().length() == 0) {
			showConfirmDialog("温馨提示", "联系方式为空。",
					"确定");
			return false;
		}
		return true;
	}
	
	//提交意见信息
	public void submitFeedback(){
		//显示等待进度框
		showDefaultProgress();
		// The spinner's selected item is sent as its toString text.
		String feedbackType = feedbackTypeSpinner.getSelectedItem().toString();
		String content = contentEdit.getText().toString();
		String phone = phoneEdit.getText().toString();

		UrlRequest ur = new UrlRequest();
		ur.usePost(AppConfig.postOpinionUrl);
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("type", feedbackType);
		params.put("userid", AppConfig.currentUserId);
		params.put("phone", phone);
		
		ur.setParams(params);
		// Success and error both name onFeedbackResponse as a string, so renaming that method
		// breaks the callback; the method tells the two cases apart with isFailed.
		ur.setOnSuccess(this, "onFeedbackResponse");
		ur.setOnError(this, "onFeedbackResponse");
		RequestQueue.getInstance().enqueue(ur);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	//反馈请求回调
	public void onFeedbackResponse(UrlRequest ur){
		// The progress dialog from submitFeedback is dismissed before anything else, so it closes
		// on every outcome, including a null request.
		dismissProgress();
		if(ur == null){
			return;
		}
		if(ur.isFailed()){
			showToast("网络异常，请检查网络是否畅通后再试！");
		}else {
			String jsonString = (String) ur.getResult();
			if(jsonString.equals("")){
				showConfirmDialog("温馨提示", failMessage,
						"确定");
				return;
			}
			JSONObject mainObject = null;
			try {
				mainObject = new JSONObject(jsonString);
				if (mainObject.has("msg")) {
					String message = mainObject.getString("msg");
					// Only a msg containing 成功 shows the success dialog and clears both fields; a
					// reply without msg, or with any other msg, shows nothing and keeps the input.
					if (message.contains("成功")) {
						showConfirmDialog("温馨提示", successMessage,
								"确定");
						
						//重置相关内容
						phoneEdit.setText("");
						contentEdit.setText("");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Unparseable JSON shows the same failMessage dialog as an empty body.
				showConfirmDialog("温馨提示", failMessage, "确定");
			}						
		}
	}

	//重写物理按键监听回调, 用于重写返回键监听，直接退出反馈信息
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dispatched = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With no close button the break is skipped and control falls through to default,
			// handing the key to the superclass; with one, the click closes the page and the key
			// is reported as handled.
			if (closeButton != null) {
				closeButton.performClick();
				break;
			} 
		default:
			dispatched = super.onKeyDown(keyCode, event);
			break;
		}
		return dispatched;
	}
}
