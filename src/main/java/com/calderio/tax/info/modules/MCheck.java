/*
 * Drives an invoice lookup screen in a module activity. initView loads the bundled cityjson.json
 * asset into a province map and spinner, then binds all views and listeners. While the invoice
 * code is edited, checkInvoiceCode splits the code into type, province and area. findCityConfig
 * then picks a taxConfig block and a cityCode, and applyFormConfig and applyFormField show or hide
 * the optional input rows from that block's inputedt list. validateForm and buildQueryParams read
 * only the rows that are visible, and queryInvoice sends a GET whose reply onHttpResponse formats
 * and showResultText displays. The back key swaps the panels back. initView must run before every
 * other method here, since all view fields start null.
 */
package com.calderio.tax.info.modules;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calderio.net.UrlRequest;
import com.calderio.net.base.RequestQueue;
import com.calderio.tax.AppConfig;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GestureDetector callbacks at the end of the class do nothing and return false, so no gesture
 * is ever consumed.
 */
public class MCheck extends MBaseModule implements GestureDetector.OnGestureListener {

	/**
	 * upInfoLayout and upButtonLayout form the input panel and downInfoLayout the result panel;
	 * showResultText hides the first two and shows the third, and onKeyDown reverses that on back.
	 */
	LinearLayout upInfoLayout, upButtonLayout, downInfoLayout;

	private TextView queryErrorView;

	/**
	 * Set by findCityConfig; checkInvoiceCode resets it to null before every lookup, and a null
	 * value after the lookup means every optional row is hidden.
	 */
	JSONObject taxConfig;
	/**
	 * Shared scratch value holding the last formatted message; validation, handleQueryResult and
	 * checkInvoiceCode all overwrite it, so it only reflects the most recent writer.
	 */
	CharSequence errorText;

	String serverMessage;

	/**
	 * Each separator line view is paired with the LinearLayout of the same row, and the two are
	 * always shown or hidden together.
	 */
	private View taxNumberLine, passwordLine, invoiceTypeLine, unitLine,
			dateLine, captchaLine, amountLine;

	private TextView passwordLabel;

	ImageView captchaImage;

	ProgressBar captchaProgress;

	private LinearLayout taxNumberLayout, passwordLayout, invoiceTypeLayout,
			unitLayout, dateLayout, captchaLayout, amountLayout;

	private String[] invoiceTypes;

	/**
	 * Built once when the object is constructed, so a later change to AppConfig.moduleHost does
	 * not reach this instance.
	 */
	String queryUrl = "http://" + AppConfig.moduleHost + ":8080/query/wlfp";

	/**
	 * These three values seed the DatePickerDialog and updateDateText; monthOfYear is zero-based
	 * like Calendar.MONTH, so 0 is the first month.
	 */
	int currentYear;
	int monthOfYear;
	int dayOfMonth;
	/**
	 * The only id onCreateDialog recognises; any other id yields a null dialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	protected Spinner addressSpinner;
	protected Button submitButton;
	protected Button resetButton;
	protected EditText invoiceCodeInput;
	protected EditText invoiceNumberInput;
	protected EditText amountInput;

	EditText taxNumberInput;
	EditText passwordInput;
	EditText captchaInput;
	EditText dateInput;
	EditText unitInput;

	Spinner invoiceTypeSpinner;

	// 地区配置检查结果
	int checkResult;

	/**
	 * Sent unchanged as the fplx parameter, so it stays -1 until something assigns a selected
	 * position.
	 */
	int invoiceTypeIndex = -1;

	// 省份数据map
	Map provinceNames = new HashMap();
	/**
	 * Sized to the province count in the asset; a slot stays null when that province lacks a
	 * non-empty pid or name.
	 */
	private String[] provinceNameArray;
	/**
	 * Compared with the province digits of the invoice code in findCityConfig; while it is still
	 * empty, any province that matches the code makes findCityConfig return 3.
	 */
	String provinceId = "";
	String captchaCookie = "";
	/**
	 * Set to 1 by buildQueryParams whenever the captcha row is visible.
	 */
	int captchaRequired;
	/**
	 * Built by findCityConfig as tax type plus province code plus either the area code or "00",
	 * for example "13100" for type 1 and province "31". It is sent as cityid with captcha loads
	 * and queries.
	 */
	String cityCode = "";

	/**
	 * An empty string means the current invoice code was accepted; validateForm treats any other
	 * value as a failure.
	 */
	String validationError = "";

	/**
	 * Holds the whole asset joined into one line, and is parsed again on every findCityConfig
	 * call.
	 */
	private String cityJsonText = "";

	/**
	 * initView reloads and reparses the asset only while this list is empty.
	 */
	private List cityList = new ArrayList();

	/**
	 * The captcha load currently in flight, if any; it is cancelled before being replaced or when
	 * the fields are hidden.
	 */
	private CaptchaLoadTask captchaTask = null;

	/**
	 * Holds the raw "label&code" items from the last fplx value; it is cleared on each fplx entry
	 * and stays empty when the items carry no "&".
	 */
	ArrayList invoiceTypeOptions = new ArrayList();

	// 日期监听
	private DatePickerDialog.OnDateSetListener dateSetListener = new CheckDateSetListener(
			this);

	/**
	 * handleQueryResult posts what=1 to this handler, always after it has stored the new
	 * errorText.
	 */
	Handler messageHandler = new CheckMessageHandler(this);

	/**
	 * 隐藏输入框
	 */
	final void hideAllFields() {
		// Resets every optional row, the invoice type row included, because applyFormField only
		// changes the rows named in a config. It is used for codes of a bad length, for a null
		// config and for inputedt "none".
		taxNumberLine.setVisibility(View.GONE);
		taxNumberLayout.setVisibility(View.GONE);
		amountLine.setVisibility(View.GONE);
		amountLayout.setVisibility(View.GONE);
		passwordLine.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.GONE);
		captchaLine.setVisibility(View.GONE);
		captchaLayout.setVisibility(View.GONE);
		// 取消之前未完成的任务
		if (this.captchaTask != null && !this.captchaTask.isCancelled()) {
			// A failure to cancel is ignored so that the rest of the rows are still hidden.
			try {
				this.captchaTask.cancel(true);
			} catch (Exception ex) {
			}
		}
		// 隐藏验证码加载进度
		this.captchaProgress.setVisibility(View.GONE);

		dateLine.setVisibility(View.GONE);
		dateLayout.setVisibility(View.GONE);
		unitLine.setVisibility(View.GONE);
		unitLayout.setVisibility(View.GONE);
		invoiceTypeLine.setVisibility(View.GONE);
		invoiceTypeLayout.setVisibility(View.GONE);
	}

	/**
	 * 生成验证码
	 */
	@SuppressWarnings("deprecation")
	final void refreshCaptcha() {

		// With no network the current captcha image is left in place and no task starts.
		if (isNetworkUnavailable()) {
			Toast.makeText(this, "网络异常，请检查网络是否畅通后再试！",
					Toast.LENGTH_SHORT).show();
		} else {
			// The old bitmap is cleared and the progress bar shown before the new load starts, so
			// the previous captcha is never visible while a new one is loading.
			this.captchaImage.setImageBitmap(null);
			this.captchaImage.setVisibility(View.GONE);
			this.captchaProgress.setVisibility(View.VISIBLE);

			// 取消之前未完成的任务
			try {
				// Cancelling first leaves only the newest task tracked in captchaTask; the new
				// task gets a query suffix holding the current cityCode.
				if (this.captchaTask != null && !this.captchaTask.isCancelled())
					this.captchaTask.cancel(true);
				this.captchaTask = new CaptchaLoadTask(this);
				this.captchaTask.execute("&cityid=" + cityCode);
			} catch (Exception ex) {
				// If starting the task throws, the image view comes back and the spinner is
				// hidden, so the row is not left showing only a progress bar.
				showToast("获取验证码失败，请重新获取！");
				this.captchaImage.setVisibility(View.VISIBLE);
				this.captchaProgress.setVisibility(View.GONE);
				ex.printStackTrace();
			}

		}
	}

	/** 读取assets文本文件 */
	private String readAssetText(String inputFileName) {
		// Lines are appended without separators, which is harmless for JSON. On an IOException,
		// whatever was read so far is returned, possibly an empty string, and initView treats that
		// as no config.
		StringBuilder stringBuilder = new StringBuilder();
		try {
			BufferedReader bf;
			bf = new BufferedReader(new InputStreamReader(getAssets().open(
					inputFileName)));

			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			bf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}

	/** 隐藏软键盘 */
	void hideSoftInput(View view) {
		// The window token is null when the view is not attached to a window; in that case, and on
		// any exception, nothing happens.
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = view.getWindowToken();
			if (windowToken != null) {
				inputManager.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception ex) {
		}
	}

	/** 解析税局返回的查询结果并显示 */
	void handleQueryResult(String result) {
		// The "error" field is read as a string and parsed to an int, so a non-numeric value
		// throws and lands in the outer catch with no message posted.
		try {
			JSONObject object = new JSONObject(result);
			switch (Integer.parseInt(object.getString("error"))) {
			// On success, each "</li>" in moreinfo gets two line breaks, "fp_rq" is removed, and
			// quotes, semicolons and parentheses become spaces before the HTML is parsed.
			case 0: {
				String moreInfo = object.getString("moreinfo").replace(
						"</li>", "</li><br><br>");
				String info = object.getString("info") + "<br><br>" + moreInfo;
				StringBuffer buffer = new StringBuffer();
				buffer.append("<html><head><title></title></head><body>")
						.append(info.replace("fp_rq", "").replace('"', ' ')
								.replace(';', ' ').replace('(', ' ')
								.replace(')', ' '))
						.append("</body></html>");
				this.errorText = Html.fromHtml(buffer.toString());
				if (this.errorText != null) {
					this.messageHandler.obtainMessage(1).sendToTarget();
				}
				return;
			}
			case 1:
				this.errorText = Html.fromHtml("税局服务器繁忙或连接失败！");
				if (this.errorText != null) {
					this.messageHandler.obtainMessage(1).sendToTarget();
				}
				return;
			// Unlike cases 0, 1 and 5, this case breaks out of the switch instead of returning. It
			// therefore also runs the memo/msg block below, which may replace errorText and post a
			// second message.
			case 2:
				this.errorText = Html.fromHtml("验证码错误!");
				if (this.errorText != null) {
					this.messageHandler.obtainMessage(1).sendToTarget();
				}
				break;
			// Code 3 goes straight to the memo/msg block. For example,
			// {"error":"3","msg":"A","memo":"<li>x</li>"} produces HTML "A<br><br><li>x</li><br>".
			case 3:
				break;
			// Nothing is posted for code 5 unless "msg" is present; the raw msg is also kept in
			// serverMessage.
			case 5:
				if (object.has("msg")) {
					this.serverMessage = object.getString("msg");
					this.errorText = Html.fromHtml(this.serverMessage);
					if (this.errorText != null) {
						this.messageHandler.obtainMessage(1).sendToTarget();
					}
				}
				return;
			default:
				return;
			}
			String memo = "";
			if (object.has("memo")) {
				memo = object.getString("memo").replace("</li>", "</li><br>");
			}
			if (object.has("msg")) {
				String msg = object.getString("msg");
				this.errorText = Html.fromHtml(String.valueOf(msg) + "<br><br>"
						+ memo);
				this.messageHandler.obtainMessage(1).sendToTarget();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the title bar's left button with a back handler, then swaps the input panels for
	 * the result panel.
	 */
	void showResultText(CharSequence responseTxt) {
		if (titleBar != null) {
			titleBar.clearLeftButtons();
			titleBar.addLeftButton("", new CheckBackClickListener(this));
		}

		upInfoLayout.setVisibility(View.GONE);
		upButtonLayout.setVisibility(View.GONE);
		downInfoLayout.setVisibility(View.VISIBLE);
		queryErrorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		queryErrorView.setText(responseTxt);

		// LinkMovementMethod makes spans in the text react to taps.
		queryErrorView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = queryErrorView.getText();
		// The text is copied with all its spans cleared, then each URLSpan's URL is re-added as a
		// UrlClickableSpan over the same range. Positions are read from the original Spannable
		// because the copy no longer has spans, and any other span styling is dropped.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) queryErrorView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			for (URLSpan url : urls) {
				UrlClickableSpan myURLSpan = new UrlClickableSpan(this, url.getURL(),
						this);
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			queryErrorView.setText(style);
		}
	}

	/**
	 * Each row has a show key and a "no" key; a call changes only the rows whose key matches
	 * fieldType, so rows the config never names keep their earlier visibility. The value becomes
	 * the input hint where one is used.
	 */
	void applyFormField(String fieldType, String fieldValue) {
		if (fieldType.equals("nsrsbh")) {
			this.taxNumberLine.setVisibility(View.VISIBLE);
			this.taxNumberLayout.setVisibility(View.VISIBLE);
			this.taxNumberInput.setHint(fieldValue);

		} else if (fieldType.equals("nonsrsbh")) {
			this.taxNumberLine.setVisibility(View.GONE);
			this.taxNumberLayout.setVisibility(View.GONE);
		}

		if (fieldType.equals("kpje")) {
			this.amountLine.setVisibility(View.VISIBLE);
			this.amountLayout.setVisibility(View.VISIBLE);
			this.amountInput.setHint(fieldValue);
		} else if (fieldType.equals("nokpje")) {
			this.amountLine.setVisibility(View.GONE);
			this.amountLayout.setVisibility(View.GONE);
		}

		// If the value equals the default label text, the existing label is kept. Any other
		// fpmmdes value relabels the row and builds the hint from a fixed prefix plus that value;
		// for example, "fpmmdes=X" gives label X.
		if (fieldType.equals("fpmm")
				|| (fieldType.equals("fpmmdes") && fieldValue.equals("发票密码"))) {
			this.passwordLine.setVisibility(View.VISIBLE);
			this.passwordLayout.setVisibility(View.VISIBLE);
		} else if (fieldType.equals("fpmmdes") && !fieldValue.equals("发票密码")) {
			this.passwordLine.setVisibility(View.VISIBLE);
			this.passwordLayout.setVisibility(View.VISIBLE);
			this.passwordLabel.setText(fieldValue);
			this.passwordInput.setHint("请输入" + fieldValue);

		} else if (fieldType.equals("nofpmm")) {
			this.passwordLine.setVisibility(View.GONE);
			this.passwordLayout.setVisibility(View.GONE);
		}

		// Starts a captcha load for the cityCode that findCityConfig set just before
		// applyFormConfig ran.
		if (fieldType.equals("yzm")) {
			this.captchaLine.setVisibility(View.VISIBLE);
			this.captchaLayout.setVisibility(View.VISIBLE);

			if (isNetworkUnavailable()) {
				Toast.makeText(this, "网络异常，请检查网络是否畅通后再试！",
						Toast.LENGTH_SHORT).show();
			} else {
				captchaTask = (new CaptchaLoadTask(this));
				captchaTask.execute("&cityid=" + cityCode);
				this.captchaProgress.setVisibility(View.VISIBLE);
				this.captchaProgress.destroyDrawingCache();
			}

		} else if (fieldType.equals("noyzm")) {
			this.captchaLine.setVisibility(View.GONE);
			this.captchaLayout.setVisibility(View.GONE);

		}

		if (fieldType.equals("kprq")) {
			this.dateLine.setVisibility(View.VISIBLE);
			this.dateLayout.setVisibility(View.VISIBLE);
		} else if (fieldType.equals("nokprq")) {
			this.dateLine.setVisibility(View.GONE);
			this.dateLayout.setVisibility(View.GONE);
		}

		if (fieldType.equals("kpdw")) {
			this.unitLine.setVisibility(View.VISIBLE);
			this.unitLayout.setVisibility(View.VISIBLE);
			this.unitInput.setHint(fieldValue);
		} else if (fieldType.equals("nokpdw")) {
			this.unitLine.setVisibility(View.GONE);
			this.unitLayout.setVisibility(View.GONE);
		}

		// Only shows the row; the spinner adapter has already been set by applyFormConfig for the
		// same entry.
		if (fieldType.equals("fplx")) {
			this.invoiceTypeLine.setVisibility(View.VISIBLE);
			this.invoiceTypeLayout.setVisibility(View.VISIBLE);
			
		}


	}

	/**
	 * A missing inputedt counts as "none" and hides everything. Otherwise the value is a
	 * ";"-separated list of "key" or "key=value" entries, split at the first "=" so a value may
	 * itself contain "=". For example, "nsrsbh=hint;noyzm;kprq" gives three applyFormField calls.
	 */
	private void applyFormConfig(JSONObject config) {
		try {
			String inputText = config.has("inputedt") ? config
					.getString("inputedt") : "none";
			if (inputText.equals("none")) {
				hideAllFields();
				return;
			}
			String[] params = inputText.split(";");
			for (String param : params) {
				String fieldValue = "";
				String fieldType = param;
				if (param.contains("=")) {
					int index = param.indexOf("=");
					fieldType = param.substring(0, index);
					fieldValue = param.substring(index + 1, param.length());
				}

				// The fplx value is a "/"-separated list. "A&1/B&2" gives spinner labels [A, B]
				// and invoiceTypeOptions ["A&1", "B&2"], while "A/B" gives labels [A, B] with the
				// options left empty. An empty value clears the options and leaves the adapter as
				// it was.
				if (fieldType.equals("fplx")) {
					this.invoiceTypeOptions.clear();
					if (!"".equals(fieldValue)) {
						if (fieldValue.contains("&")) {
							String[] values = fieldValue.split("/");
							invoiceTypes = new String[values.length];
							for (int j = 0; j < values.length; j++) {
								String value = values[j];
								if (this.invoiceTypeOptions != null)
									this.invoiceTypeOptions.add(value);

								String[] item = value.split("&");
								invoiceTypes[j] = item[0];
							}
							if (invoiceTypes != null) {
								this.setInvoiceTypeAdapter();
							}
						} else {
							invoiceTypes = fieldValue.split("/");
							if (invoiceTypes != null)
								this.setInvoiceTypeAdapter();
						}
					}
				}

				this.applyFormField(fieldType, fieldValue);
			}
		} catch (Exception ex) {
			// An exception stops the loop part way through, so rows from entries before the
			// failing one stay applied.
			ex.printStackTrace();
		}
	}

	/**
	 * 查找城市配置，返回isopen值；-1 无配置信息 | 3 发票不属于所选省份
	 * */
	final int findCityConfig(String provinceCode, String cityId, String type) {
		// Returns the isopen value of the matching config, -1 when nothing is found, or 3 when the
		// province differs from provinceId. As side effects it sets taxConfig and cityCode, so
		// checkInvoiceCode reads both right after the call.
		int isOpen = -1;
		if (cityJsonText == null || "".equals(cityJsonText)) {
			return isOpen;
		}
		try {
			JSONObject jsonObject = new JSONObject(cityJsonText);

			if (jsonObject == null || jsonObject.length() <= 0)
				return isOpen;

			JSONArray provinceArray = jsonObject.getJSONArray("data");

			if (provinceArray == null || provinceArray.length() <= 0)
				return isOpen;

			String provinceName = "";
			String cityName = "";
			String taxName = "";
			for (int i = 0; i < provinceArray.length(); i++) {

				// Type "1" selects the taxnation block and type "2" the taxlocal block; any other
				// type leaves taxName empty, so no block is normally found.
				if (type.equals("1"))
					taxName = "taxnation";
				if (type.equals("2"))
					taxName = "taxlocal";
				if (provinceArray.getJSONObject(i).getString("pid")
						.equals(provinceCode)) {

					// The mismatch check happens before taxConfig or cityCode are touched, so a
					// mismatch leaves taxConfig null.
					if (!provinceCode.equals(this.provinceId)) {
						return 3;
					}

					JSONObject province = provinceArray.getJSONObject(i);
					if (province.has("name"))
						provinceName = province.getString("name");
					if (province != null && province.has(taxName)) {
						if (cityCode != "" && !cityCode.equals(type + provinceCode + cityId)) {
							if (taxConfig != null)
								taxConfig = null;
						}
						// The province block is the default and may be replaced by a city block
						// below. Type 2 keeps the area code in cityCode, while type 1 uses "00":
						// type "1" with province "31" gives "13100".
						taxConfig = province.getJSONObject(taxName);
						if (type.equals("2")) {
							cityCode = type + provinceCode + cityId;
						} else {
							cityCode = type + provinceCode + "00";
						}
						if (taxConfig.has("isopen"))
							isOpen = taxConfig.getInt("isopen");

					}
					// Looks for the city whose cid equals the area code. A city whose name equals
					// the province's name is not applied at city level, so the province block
					// stays in force.
					if (province.has("city")) {
						JSONArray cityArray = province.getJSONArray("city");
						int cityLen = cityArray.length();
						for (int j = 0; j < cityLen; j++) {
							if (cityArray.getJSONObject(j).getString("cid")
									.equals(cityId)) {
								JSONObject city = cityArray.getJSONObject(j);
								if (city.has("name")) {
									cityName = city.getString("name");
								}
								if (!provinceName.equals(cityName)) {
									if (city != null
											&& city.has(taxName)) {
										JSONObject cityTaxConfig = city
												.getJSONObject(taxName);

										if (type.equals("2")) {
											// For type 2, an area code whose tail after its first
											// character is "1" maps to "00". Thus type "2",
											// province "31" and area "01" give "23100", while area
											// "05" gives "23105".
											if (cityId
													.substring(
															1,
															cityId.length())
													.equals("1")) {
												cityCode = type
														+ provinceCode
														+ "00";
											} else {
												cityCode = type
														+ provinceCode
														+ cityId;
											}
										} else {
											cityCode = type + provinceCode
													+ "00";
										}
										if (cityTaxConfig.has("isopen")) {
											isOpen = cityTaxConfig.getInt("isopen");
										}
										// When the city's inputedt is "none", the function returns
										// the city's isopen but keeps the province block in
										// taxConfig; otherwise the city block replaces it.
										if (cityTaxConfig.has("inputedt")) {

											if (cityTaxConfig.getString("inputedt")
													.equals("none")) {
												return isOpen;
											} else {
												taxConfig = cityTaxConfig;
											}

										}

									}
								} else {
									if (!"".equals(provinceName)
											&& "".equals(cityName)) {
										return isOpen;
									}
								}
							}

						}
					}
				}
			}

		} catch (JSONException e) {
			// A missing pid or cid key also ends here. The isOpen reached so far is returned, with
			// taxConfig and cityCode possibly updated part way.
			e.printStackTrace();
			Toast.makeText(this, "解析错误！", Toast.LENGTH_SHORT).show();
		}

		return isOpen;
	}

	/** 发送发票查询请求 */
	void queryInvoice(String invoiceCode, String invoiceNumber) {
		// Only the invoice number and code are sent, appended without encoding. Success and error
		// are both routed to onHttpResponse by method name, and that method dismisses the progress
		// shown here.
		showProgress("查询中...", true);
		UrlRequest request = new UrlRequest();
		request.useGet(new StringBuffer(this.queryUrl).append("?fphm=")
				.append(invoiceNumber).append("&fpdm=").append(invoiceCode)
				.toString());
		request.setOnSuccess(this, "onHttpResponse");
		request.setOnError(this, "onHttpResponse");
		RequestQueue.getInstance().enqueue(request);
	}

	/** 根据发票代码识别地区并调整输入项 */
	void checkInvoiceCode() {
		// Only 10- or 12-character codes are looked up. "3100123456" gives type "1", province "31"
		// and area "00"; "231051234567" gives type "2", province "31" and area "05".
		String codeText = invoiceCodeInput.getText().toString().trim();
		if (codeText.length() != 10 && codeText.length() != 12) {
			hideAllFields();
		} else if (isNetworkUnavailable()) {
			Toast.makeText(this, "网络异常，请检查网络是否畅通后再试！",
					Toast.LENGTH_SHORT).show();
		} else {
			int length = codeText.length();
			if (length > 4) {
				String taxType;
				String provinceCode;
				String areaCode;
				if (length == 10) {
					taxType = "1";
					provinceCode = codeText.substring(0, 2);
					areaCode = codeText.substring(2, 4);
				} else {
					taxType = codeText.substring(0, 1);
					provinceCode = codeText.substring(1, 3);
					areaCode = codeText.substring(3, 5);
				}
				// Cleared first so that a config found for an earlier code cannot be applied to
				// this one.
				this.taxConfig = null;
				this.checkResult = findCityConfig(provinceCode, areaCode, taxType);
				// isopen 0, the lookup failure -1 and the province mismatch 3 each set a message;
				// any other value, such as 1, clears it.
				switch (this.checkResult) {
				case -1:
					this.validationError = "无法识别此发票！";
					break;
				case 0:
					this.validationError = "该地区暂未开通国税发票";
					break;
				case 3:
					this.validationError = "该发票不属于此地区发票，请选择正确的发票省份!";
					break;
				default:
					this.validationError = "";
					break;
				}
				// This rule overrides whatever the lookup returned for a 12-character code.
				if (length == 12 && !taxType.equals("1") && !taxType.equals("2")) {
					this.validationError = "12位发票代码首位只能为1或2！";
				}
			}
			// The message is shown in red on the code field itself; clearing it with
			// setError(null) removes an earlier marker.
			if (!"".equals(this.validationError) && this.validationError != null) {
				this.errorText = Html.fromHtml("<font color='red'>"
						+ this.validationError + "</font>");
				invoiceCodeInput.setError(this.errorText);
			} else {
				invoiceCodeInput.setError(null);
			}
			// The rows are rebuilt whenever a config was found, even if a validation message was
			// also set.
			if (this.taxConfig != null) {
				applyFormConfig(this.taxConfig);
			} else {
				hideAllFields();
			}
		}
	}

	/**
	 * Builds a new adapter from invoiceTypes on each call, so the spinner always lists the latest
	 * fplx labels.
	 */
	private void setInvoiceTypeAdapter() {
		if (invoiceTypes != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, invoiceTypes);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.invoiceTypeSpinner.setAdapter(adapter);
		}
	}

	/** 拼接查询参数 */
	String buildQueryParams() {
		// Starts with "&" like the captcha suffix, and appends only rows whose isShown is true.
		// For example, with cityCode "13100" and only the password row visible, the result is
		// "&cityid=13100&fpdm=<code>&fphm=<number>&fpmm=<password>".
		String params = "&cityid=" + cityCode + "&fpdm="
				+ invoiceCodeInput.getText().toString().trim() + "&fphm="
				+ invoiceNumberInput.getText().toString().trim();
		if (taxNumberInput.isShown()) {
			params = params + "&nsrsbh="
					+ taxNumberInput.getText().toString().trim();
		}
		if (dateInput.isShown()) {
			params = params + "&kprq=" + dateInput.getText().toString().trim();
		}
		// The unit value is the only one URL-encoded, using the single-argument URLEncoder.encode.
		if (unitInput.isShown()) {
			params = params + "&kpdw="
					+ URLEncoder.encode(unitInput.getText().toString().trim());
		}
		if (amountInput.isShown()) {
			params = params + "&kpje="
					+ amountInput.getText().toString().trim();
		}
		if (captchaInput.isShown()) {
			this.captchaRequired = 1;
			// For this cityCode the method returns here, so yzm, fplx and fpmm are all left out
			// even when their rows are visible.
			if (cityCode.equals("21100")) {
				return params;
			}
			params = params + "&yzm="
					+ captchaInput.getText().toString().trim();
		}
		if (invoiceTypeSpinner.isShown()) {
			params = params + "&fplx=" + this.invoiceTypeIndex;
		}
		if (passwordInput.isShown()) {
			params = params + "&fpmm="
					+ passwordInput.getText().toString().trim();
		}
		return params;
	}

	@Override
	public final void onConnectionChanged(boolean connected) {
	}

	@Override
	public final void initView() {

		// Province data is parsed before the layout is set, so the spinner adapter below can be
		// built in the same call.
		if (this.cityList != null && this.cityList.size() <= 0) {
			this.cityJsonText = readAssetText("cityjson.json");

			if (this.cityJsonText != null && !"".equals(this.cityJsonText)) {

				String jsonText = this.cityJsonText;

				if (jsonText != null && !"".equals(jsonText)) {
					try {

						JSONObject jsonObject = new JSONObject(jsonText);

						if (jsonObject.length() > 0) {

							JSONArray provinceArray = jsonObject.getJSONArray("data");

							if (provinceArray != null && provinceArray.length() > 0) {

								// Array slot i matches province i in the asset, so spinner
								// position i refers to the same JSON entry.
								provinceNameArray = new String[provinceArray.length()];
								for (int i = 0; i < provinceArray.length(); i++) {
									String provinceId = "";
									String provinceName = "";
									JSONObject province = provinceArray.getJSONObject(i);
									if (province != null) {
										if (province.has("pid"))
											provinceId = province.getString("pid").trim();
										if (province.has("name"))
											provinceName = province.getString("name");

										if (!"".equals(provinceId)
												&& !"".equals(provinceName)) {
											this.provinceNames.put(provinceId, provinceName);
											provinceNameArray[i] = provinceName;
										}

									}
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(this, "解析错误！", Toast.LENGTH_SHORT).show();
					}
				}

			}
		}

		// setContentView has to come before any findViewById, or every lookup would return null.
		this.setContentView(R.layout.tax_info_module_check);
		this.upInfoLayout = (LinearLayout) this.findViewById(R.id.upinfoll);
		this.upButtonLayout = (LinearLayout) this.findViewById(R.id.up_bt);
		this.downInfoLayout = (LinearLayout) this.findViewById(R.id.down_infoll);
		// titleBar is inherited; its left button closes the module here, and showResultText swaps
		// it for a back handler.
		this.titleBar = (VTitleBar) this.findViewById(R.id.tax_info_titlebar);

		if (this.titleBar != null) {
			this.titleBar.setTitleText("发票查询");
			this.titleBar.clearLeftButtons();
			this.titleBar.addLeftButton("", new CheckCloseListener(this));

		}

		this.addressSpinner = (Spinner) this.findViewById(R.id.info_address_sp);
		this.addressSpinner.setPrompt("请选择省份");

		this.submitButton = (Button) this.findViewById(R.id.info_address_submit_btn);
		this.resetButton = (Button) this.findViewById(R.id.tax_reset);

		passwordLabel = (TextView) findViewById(R.id.tv_mm);
		this.invoiceCodeInput = (EditText) this.findViewById(R.id.tax_edtcode);
		this.invoiceNumberInput = (EditText) this.findViewById(R.id.tax_edtnum);
		this.taxNumberLine = findViewById(R.id.linensrsbh);
		this.invoiceTypeLine = findViewById(R.id.linefplx);
		this.passwordLine = findViewById(R.id.linefpmm);
		this.dateLine = findViewById(R.id.linekprq);
		this.unitLine = findViewById(R.id.linekpdw);
		this.captchaLine = findViewById(R.id.lineyzm);
		this.amountLine = findViewById(R.id.linekpje);

		amountInput = (EditText) this.findViewById(R.id.tax_edtmoney);

		taxNumberInput = (EditText) this.findViewById(R.id.tax_edtnsrsbh);
		passwordInput = (EditText) this.findViewById(R.id.etx_fpmm);
		invoiceTypeSpinner = (Spinner) this.findViewById(R.id.spfplx);
		dateInput = (EditText) this.findViewById(R.id.etx_kprq);
		unitInput = (EditText) this.findViewById(R.id.etd_kpdw);
		captchaInput = (EditText) this.findViewById(R.id.etd_yzm);
		captchaImage = (ImageView) this.findViewById(R.id.imgv_yzm);
		captchaProgress = (ProgressBar) this.findViewById(R.id.yzm_progress);

		this.amountLayout = (LinearLayout) this.findViewById(R.id.llkpje);
		this.taxNumberLayout = (LinearLayout) this.findViewById(R.id.llnsrsbh);
		this.invoiceTypeLayout = (LinearLayout) this.findViewById(R.id.llfplx);
		this.passwordLayout = (LinearLayout) this.findViewById(R.id.llfpmm);
		this.dateLayout = (LinearLayout) this.findViewById(R.id.llkprq);
		this.unitLayout = (LinearLayout) this.findViewById(R.id.llkpdw);
		this.captchaLayout = (LinearLayout) this.findViewById(R.id.llyzm);

		this.queryErrorView = (TextView) this.findViewById(R.id.queryerror);

		/** 获取日期 */
		final Calendar calendar = Calendar.getInstance();
		// Today's date is the default for the date picker.
		currentYear = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		// The province spinner gets an adapter only when parsing produced the array.
		if (this.provinceNameArray != null) {
			ArrayAdapter<String> adspinner = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, this.provinceNameArray);
			adspinner
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.addressSpinner.setAdapter(adspinner);
		}

		// Both tapping and focusing the date field go through listeners, so a date can be picked
		// however the field is reached.
		if (this.dateInput != null) {
			this.dateInput.setOnClickListener(new CheckShowDialogListener(this));
		}
		if (this.dateInput != null) {
			this.dateInput.setOnFocusChangeListener(new CheckFocusListener(this));
		}
		// Tapping the captcha image goes to CheckResetClickListener.
		this.captchaImage.setOnClickListener(new CheckResetClickListener(this));
		// Edits to the invoice code reach CheckTextWatcher, which is the path into the code check.
		if (this.invoiceCodeInput != null)
			this.invoiceCodeInput.addTextChangedListener(new CheckTextWatcher(
					this));
		this.addressSpinner.setOnItemSelectedListener(new CheckSpinnerSelectListener(
				this));
		if (this.invoiceTypeSpinner != null) {
			this.invoiceTypeSpinner
					.setOnItemSelectedListener(new CheckParamSelectListener(this));
		}

		if (submitButton != null) {
			this.submitButton.setOnClickListener(new CheckQueryClickListener(this));
		}
		if (this.resetButton != null) {
			this.resetButton.setOnClickListener(new CheckClearClickListener(this));
		}

	}

	@Override
	public final void initData() {

	}

	@Override
	public final void onExit() {

	}

	@Override
	public final void bindEvents() {

	}

	@Override
	public final void onUserChanged() {

	}

	@Override
	public final void refreshData() {

	}

	/**
	 * Pads month and day to two digits using four branches; monthOfYear below 9 means months 1 to
	 * 9. For example, monthOfYear 2 and dayOfMonth 5 give "<year>-03-05".
	 */
	public final void updateDateText() {
		if ((monthOfYear < 9) && (dayOfMonth >= 10)) {
			dateInput.setText(String.valueOf(currentYear) + "-0"
					+ String.valueOf(monthOfYear + 1) + "-"
					+ String.valueOf(dayOfMonth));
		}
		if ((monthOfYear < 9) && (dayOfMonth < 10))
			dateInput.setText(String.valueOf(currentYear) + "-0"
					+ String.valueOf(monthOfYear + 1) + "-0"
					+ String.valueOf(dayOfMonth));
		if ((monthOfYear >= 9) && (dayOfMonth < 10))
			dateInput.setText(String.valueOf(currentYear) + "-"
					+ String.valueOf(monthOfYear + 1) + "-0"
					+ String.valueOf(dayOfMonth));
		if ((monthOfYear >= 9) && (dayOfMonth >= 10))
			dateInput.setText(String.valueOf(currentYear) + "-"
					+ String.valueOf(monthOfYear + 1) + "-"
					+ String.valueOf(dayOfMonth));
	}

	/**
	 * Returns the strings "VALID" or "INVALID" and never exits early, so every failing field gets
	 * its own error marker. A pending validationError makes the form invalid from the start.
	 */
	public final String validateForm() {

		String res = "VALID";
		String codeText = invoiceCodeInput.getText().toString().trim();

		if (this.validationError != null && !this.validationError.equals(""))
			res = "INVALID";

		if (codeText.length() != 10 && codeText.length() != 12) {
			this.errorText = Html
					.fromHtml("<font color='red'>发票代码必须是10位或12位!</font>");
			invoiceCodeInput.setError(this.errorText);
			res = "INVALID";
		}
		// The invoice number must be exactly 8 characters after trimming.
		if (invoiceNumberInput.getText().toString().trim().length() != 8) {
			this.errorText = Html
					.fromHtml("<font color='red'>发票号码必须为8位!</font>");
			invoiceNumberInput.setError(this.errorText);
			res = "INVALID";
		}

		// The tax number must have at least 15 characters, and is checked only when its row is
		// visible.
		if (taxNumberInput.isShown()
				&& taxNumberInput.getText().toString().trim().length() < 15) {
			this.errorText = Html
					.fromHtml("<font color='red'>纳税人识别号为15~20位!</font>");
			taxNumberInput.setError(this.errorText);
			res = "INVALID";
		}

		// The password is checked only when it is both visible and enabled, and needs at least 3
		// characters.
		if (passwordInput.isShown() && passwordInput.isEnabled()
				&& passwordInput.getText().toString().trim().length() < 3) {
			this.errorText = Html
					.fromHtml("<font color='red'>请输入完整密码!</font>");
			passwordInput.setError(this.errorText);
			res = "INVALID";
		}

		// A visible captcha needs at least 4 characters; unit, date and amount only need to be
		// non-empty when shown.
		if (captchaInput.isShown()
				&& captchaInput.getText().toString().trim().length() < 4) {
			this.errorText = Html
					.fromHtml("<font color='red'>请输入验证码!</font>");
			captchaInput.setError(this.errorText);
			res = "INVALID";
		}

		if (unitInput.isShown()) {
			String text = unitInput.getText().toString().trim();
			if (text == null || text.length() == 0) {
				this.errorText = Html
						.fromHtml("<font color='red'>请输入开票单位！</font>");
				unitInput.setError(this.errorText);
				res = "INVALID";
			}
		}

		if (dateInput.isShown()) {
			String text = dateInput.getText().toString().trim();

			if (text == null || text.length() == 0) {
				this.errorText = Html
						.fromHtml("<font color='red'>请输入开票日期！</font>");
				dateInput.setError(this.errorText);
				res = "INVALID";
			}
		}

		if (amountInput.isShown()) {
			String text = amountInput.getText().toString().trim();

			if (text == null || text.length() == 0) {
				this.errorText = Html
						.fromHtml("<font color='red'>请输入开票金额！</font>");
				amountInput.setError(this.errorText);
				res = "INVALID";
			}
		}

		return res;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID builds a dialog, seeded from the current date fields with
		// dateSetListener as its callback.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, this.dateSetListener,
					currentYear, monthOfYear, dayOfMonth);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onHttpResponse(UrlRequest httpRequest) {// 响应返回结果
		// The progress from queryInvoice is dismissed first, so it closes even on failure.
		dismissProgress();
		// A null request or an empty result shows the same failure toast as a failed request.
		if (httpRequest == null || httpRequest.getResult().equals("")) {
			showToast("查询发票信息失败！");
			return;
		}

		if (httpRequest.isFailed()) {
			showToast("查询发票信息失败！");
		} else {
			// 解析返回结果
			String response = ((String) httpRequest.getResult())
					.replace('[', ' ').replace(']', ' ').replaceAll(" ", "")
					.trim();
			try {
				JSONObject invoice = new JSONObject(response);
				StringBuffer responseTxt = new StringBuffer();
				// Each key present is appended as a labelled line; the literal string "null" is
				// shown as empty.
				if (invoice.has("fpdm")) {
					String invoiceCode = invoice.getString("fpdm").equals(
							"null") ? "" : invoice.getString("fpdm");
					responseTxt.append("发票代码：").append(invoiceCode).append("\n\n");
				}
				if (invoice.has("fphm")) {
					String invoiceNumber = invoice.getString("fphm").equals(
							"null") ? "" : invoice.getString("fphm");
					responseTxt.append("发票号码：").append(invoiceNumber).append("\n\n");
				}
				if (invoice.has("nsrsbh")) {
					String taxNumber = invoice.getString("nsrsbh").equals(
							"null") ? "" : invoice.getString("nsrsbh");
					responseTxt.append("纳税人识别号：").append(taxNumber).append("\n\n");
				}
				if (invoice.has("nsrmc")) {
					String taxName = invoice.getString("nsrmc").equals("null") ? ""
							: invoice.getString("nsrmc");
					responseTxt.append("纳税人名称：").append(taxName).append("\n\n");
				}
				if (invoice.has("lrrq")) {
					String entryDate = invoice.getString("lrrq").equals("null") ? ""
							: invoice.getString("lrrq");
					responseTxt.append("开票日期：").append(entryDate).append("\n\n");
				}
				if (invoice.has("kjje")) {
					String invoiceAmount = invoice.getString("kjje").equals("null") ? ""
							: invoice.getString("kjje");
					responseTxt.append("开票金额：").append(invoiceAmount).append("\n\n");
				}
				// Status 10 and 20 each map to a label; any other number leaves the status text
				// empty, and a non-numeric fpzt throws into the catch so nothing is shown at all.
				if (invoice.has("fpzt")) {
					int invoiceStatus = invoice.getInt("fpzt");
					String invoiceStatusTxt = "";
					if (invoiceStatus == 10) {
						invoiceStatusTxt = "正常发票";
					} else if (invoiceStatus == 20) {
						invoiceStatusTxt = "作废发票";
					}
					responseTxt.append("发票状态：").append(invoiceStatusTxt);
				}

				showResultText(responseTxt.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Back from the result panel returns to the form, and when the captcha row is visible
			// it loads a new image and clears the typed captcha. Back from the form closes the
			// activity.
			if (this.upInfoLayout.getVisibility() == View.GONE) {
				this.upInfoLayout.setVisibility(View.VISIBLE);
				this.downInfoLayout.setVisibility(View.GONE);
				this.upButtonLayout.setVisibility(View.VISIBLE);
				if (captchaInput.isShown()) {
					this.refreshCaptcha();
					this.captchaInput.getText().clear();
				}
			} else {
				this.finish();
			}
			result = true;
			break;
		}
		// Keys other than back are left to the superclass.
		if (!result)
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// requestManager is inherited and is shut down on every pause, when it exists.
		if (this.requestManager != null)
			this.requestManager.shutdown();

	}

	@Override
	protected void onResume() {
		super.onResume();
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
