/*
 * Shows the current user's profile and lets the user edit the nickname, age, signature, address,
 * the sex and verify switches, and the avatar. editState switches between the scrolling info list
 * (1) and a single text editor (2); showEditor and showInfoView swap the two views, and the back
 * key steps back through them. Text edits and switch changes go through updateField, which changes
 * currentUser and posts every field; onUpdateResponse then refreshes the views, saves to the
 * database and returns to the list. For the avatar, a camera or gallery result goes to cropImage,
 * and the crop result is rounded, shown, written as a PNG and handed to UpdateInfoTask.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calderio.net.UrlRequest;
import com.calderio.net.base.RequestParams;
import com.calderio.net.base.RequestQueue;
import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.info.R;
import com.calderio.tax.info.image.BitmapUtils;
import com.calderio.tax.info.views.VSwitchButton;
import com.calderio.tax.info.views.VTitleBar;
import com.google.gson.Gson;

import app.database.MessageStore;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MupdateMyInfo extends MBaseModule implements
		View.OnClickListener {
	/**
	 * Request codes that tell onActivityResult which result arrived: camera and gallery results
	 * both lead to a crop, and the crop result comes back with RESULT_REQUEST_CODE.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 2;
	private static final int RESULT_REQUEST_CODE = 3;
	protected TextView closeButton = null;
	protected TextView titleSaveButton = null;
	private ScrollView infoScroll;
	private RelativeLayout nickLayout;
	private LinearLayout signLayout, headLayout, updateLayout;
	private RelativeLayout ageLayout, addressLayout;
	private TextView nickView, signView, ageView, addressView;
	private VSwitchButton verifySwitch, sexSwitch;
	EditText editText;
	ImageView clearButton;
	private TextView valueView;
	private ImageView headImage;
	private TextView phoneOption;
	private TextView albumOption;
	private TextView cancelOption;
	private View popupView;
	private PopupWindow avatarPopup;
	/**
	 * 1 means the info list is visible and 2 means the editor is visible; onKeyDown reads it to
	 * decide what the back key does.
	 */
	private int editState = 1;// 1,2
	/**
	 * Camera output path, set when the camera option is tapped and read in the camera branch; it
	 * is reset to "" once a crop result carries data.
	 */
	private String photoPath = "";
	/**
	 * Reused for every camera result, so each send overwrites the same keys before Gson serializes
	 * the whole map.
	 */
	private Map uploadParams = new HashMap();
	/**
	 * fromCamera and photoRotation are set when a capture or pick result arrives and are read
	 * later, when the crop result arrives; cropImage reads fromCamera too. Only camera photos are
	 * rotated.
	 */
	private boolean fromCamera = false;
	private int photoRotation = 0;
	/**
	 * Set to avatarDirectory plus the timestamp file name each time a cropped avatar is written; a
	 * non-empty value starts UpdateInfoTask.
	 */
	private String savedPhotoPath = "";
	/**
	 * editField names the profile key being edited ("iconid", "selfnick", "age", "sign" or
	 * "address") and is set in onClick before the editor opens.
	 */
	String editField, editValue;

	/**
	 * Writes currentUser through MessageStore.saveUser on the application's writable database; it
	 * runs after a successful update response.
	 */
	final void saveInfoToDb() {
		SQLiteDatabase db = ((ImApp) MupdateMyInfo.this.getApplication())
				.getDbHelper().getWritableDatabase();
		MessageStore.saveUser(db, currentUser);
	}
	/**
	 * Returns true only when a popup was actually dismissed. It re-enables the five rows and two
	 * switches that onClick disables while the avatar popup shows. Back key, cancel, onResume and
	 * the head click all call it.
	 */
	private boolean hidePopupIfShowing() {
		if (avatarPopup != null && avatarPopup.isShowing()) {
			avatarPopup.dismiss();
			headLayout.setClickable(true);
			nickLayout.setClickable(true);
			ageLayout.setClickable(true);
			signLayout.setClickable(true);
			addressLayout.setClickable(true);
			verifySwitch.setSwitchEnabled(true);
			sexSwitch.setSwitchEnabled(true);
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Square crop scaled to 200x200. The crop result branch reads the bitmap from the "data"
	 * extra, which "return-data" asks for. Only a camera photo's own file is also passed as the
	 * output target; a picture picked from the gallery is left as it is.
	 */
	private void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		if (fromCamera)
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	private void setTitleText(String title) {
		if (titleBar != null) {
			titleBar.setTitleText(title);
		}
	}
	/**
	 * Adds a save button to the title bar, uses the row's label as the title, and replaces the
	 * list with updateLayout prefilled with value. value must not be null because of the equals
	 * call. The clear button shows only when there is text to clear.
	 */
	private void showEditor(String value, String hint) {
		if (titleBar != null) {
			titleSaveButton = titleBar.addRightButton("",
					R.drawable.success,
					new SaveClickListener(this));
		}
		setTitleText(hint);
		infoScroll.setVisibility(View.GONE);
		updateLayout.setVisibility(View.VISIBLE);
		editText.setText(value);
		if (value.equals("")) {
			clearButton.setVisibility(View.INVISIBLE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
		editState = 2;
	}
	/**
	 * Copies currentUser into the views, skipping any view that is null. Each switch is checked
	 * only when its value is exactly 1, so 0 or any other number leaves it unchecked; getSex and
	 * getVerify must not return null because of intValue.
	 */
	private void showUserInfo() {
		if (currentUser != null) {
			if (nickView != null) {
				nickView.setText(currentUser.getSelfnick());
			}
			if (sexSwitch != null) {
				if (currentUser.getSex().intValue() == 1) {
					sexSwitch.setChecked(true);
				} else {
					sexSwitch.setChecked(false);
				}
			}
			if (ageView != null) {
				ageView.setText(currentUser.getAge() + "");
			}
			if (signView != null) {
				signView.setText(currentUser.getSign());
			}
			if (addressView != null) {
				addressView.setText(currentUser.getAddress());
			}
			if (verifySwitch != null) {
				if (currentUser.getVerify().intValue() == 1) {
					verifySwitch.setChecked(true);
				} else {
					verifySwitch.setChecked(false);
				}
			}

		}
	}
	/**
	 * 显示个人资料视图
	 */
	private void showInfoView() {
		// Resetting editState makes the next back press close the screen. clearRightButtons
		// removes the save button that showEditor added, and the keyboard opened for the editor is
		// hidden.
		editState = 1;
		infoScroll.setVisibility(View.VISIBLE);
		updateLayout.setVisibility(View.GONE);
		setTitleText("编辑资料");
		if (titleBar != null) {
			titleBar.clearRightButtons();
		}
		hideKeyboard(editText);
	}

	/**
	 * 更新个人资料（除头像）
	 */
	final public void updateField(String key, String val) {
		// Applies one key/value pair to currentUser, then posts every profile field rather than
		// just the changed one; for example, setting age to 30 still resends selfnick, sex, mail
		// and so on. Numeric keys are parsed with Long.valueOf or Integer.valueOf, so "abc" for
		// age throws before any request is queued. An unknown key changes nothing but still posts.
		// With no currentUser an empty parameter set is posted. Success and error both land in
		// onUpdateResponse.
		UrlRequest ur = new UrlRequest();
		ur.usePost(AppConfig.updateUserInfoUrl);
		RequestParams p = new RequestParams();
		if (currentUser != null) {
			if (key.equals("userid")) {
				currentUser.setId(Long.valueOf(val));
			}
			if (key.equals("selfnick")) {
				currentUser.setSelfnick(val);
			}
			if (key.equals("sex")) {
				currentUser.setSex(Integer.valueOf(val));
			}
			if (key.equals("age")) {
				currentUser.setAge(Integer.valueOf(val));
			}
			if (key.equals("mail")) {
				currentUser.setMail(val);
			}
			if (key.equals("address")) {
				currentUser.setAddress(val);
			}
			if (key.equals("sign")) {
				currentUser.setSign(val);
			}
			if (key.equals("verify")) {
				currentUser.setVerify(Integer.valueOf(val));
			}
			p.put("userid", currentUser.getId());
			p.put("selfnick", currentUser.getSelfnick());
			p.put("sex", currentUser.getSex());
			p.put("age", currentUser.getAge());
			p.put("mail", currentUser.getMail());
			p.put("address", currentUser.getAddress());
			p.put("sign", currentUser.getSign());
			p.put("verify", currentUser.getVerify());
		}
		ur.setParams(p);
		ur.setOnSuccess(this, "onUpdateResponse");
		ur.setOnError(this, "onUpdateResponse");
		RequestQueue.getInstance().enqueue(ur);
	}
	/**
	 * Expects getResult to be a String. An empty result or a failed request shows the failure
	 * toast. Otherwise the JSON may hold "data", a string containing an object whose
	 * updatetimestamp is copied to currentUser. Parse errors are only printed, which leaves the
	 * editor open.
	 */
	public void onUpdateResponse(UrlRequest req) {
		if (req != null && !((String) req.getResult()).equals("")) {
			if (req.isFailed()) {
				showToast("修改失败！");
			} else {
				String response = (String) req.getResult();
				try {
					JSONObject jso = new JSONObject(response);
					if (jso.has("data")) {
						JSONObject userjso = new JSONObject(jso.getString("data"));
						// loadAvatar puts this timestamp into its image URL, so a new value
						// produces a different URL.
						if (userjso.has("updatetimestamp")) {
							currentUser.setUpdatetimestamp(userjso
									.getLong("updatetimestamp"));
						}
					}
					// Only a reply with "msg" refreshes the views, saves to the database and
					// closes the editor. Without it, currentUser keeps the new values in memory
					// only.
					if (jso.has("msg")) {
						showToast(jso.getString("msg"));
						showUserInfo();
						saveInfoToDb();
						showInfoView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			showToast("修改失败！");
		}
	}
	@Override
	public final void onConnectionChanged(boolean isConnected) {

	}
	/**
	 * Looks up the views once. The four text rows, the head row and the clear button all route to
	 * onClick. The popup view is inflated here and reused for every avatar popup, and its three
	 * options also route to onClick.
	 */
	@Override
	public final void initView() {
		setContentView(R.layout.my_info_update);
		titleBar = ((VTitleBar) findViewById(R.id.tax_info_titlebar));
		if (titleBar != null) {
			setTitleText("编辑资料");
			closeButton = titleBar.addLeftButton("",
					new FinishClickListener(this));
		}
		headImage = (ImageView) findViewById(R.id.img_head);
		updateLayout = ((LinearLayout) findViewById(R.id.llupdate));
		infoScroll = (ScrollView) findViewById(R.id.info);
		headLayout = ((LinearLayout) findViewById(R.id.llhead));
		nickLayout = ((RelativeLayout) findViewById(R.id.rlnick));
		ageLayout = ((RelativeLayout) findViewById(R.id.rlage));
		signLayout = ((LinearLayout) findViewById(R.id.rlgxqm));
		addressLayout = ((RelativeLayout) findViewById(R.id.rladdress));
		nickView = ((TextView) findViewById(R.id.tv_nick));
		ageView = ((TextView) findViewById(R.id.tv_age));
		signView = ((TextView) findViewById(R.id.tv_sign));
		addressView = ((TextView) findViewById(R.id.tv_address));
		headLayout.setOnClickListener(this);
		nickLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		verifySwitch = ((VSwitchButton) findViewById(R.id.verify));
		sexSwitch = ((VSwitchButton) findViewById(R.id.msex));
		editText = ((EditText) findViewById(R.id.edt_update));
		clearButton = ((ImageView) findViewById(R.id.button_clear));
		clearButton.setOnClickListener(this);
		// 获取弹出菜单视图实例
		popupView = getLayoutInflater().inflate(R.layout.imghead_popwin, null);
		if (popupView != null) {
			phoneOption = ((TextView) popupView
					.findViewById(R.id.tv_phone));
			albumOption = ((TextView) popupView.findViewById(R.id.tv_img));
			cancelOption = ((TextView) popupView.findViewById(R.id.tv_cancel));
			phoneOption.setOnClickListener(this);
			albumOption.setOnClickListener(this);
			cancelOption.setOnClickListener(this);
		}
	}

	@Override
	public final void initData() {
		loadUser(AppConfig.currentUserAccount);
		if (editText != null) {
			editText.addTextChangedListener(new TrimmedTextWatcher(this));
		}
		if (verifySwitch != null) {
			verifySwitch.setOnCheckedChangeListener(new VerifyToggleListener(this));
		}
		if (sexSwitch != null) {
			sexSwitch.setOnCheckedChangeListener(new SexToggleListener(this));
		}
		showUserInfo();
		if (headImage != null) {
			loadAvatar();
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
		dismissProgress();
	}

	/**
	 * Builds the image URL from the current user id and currentUser's updatetimestamp, so the same
	 * user gets a new URL after each timestamp change.
	 */
	final void loadAvatar() {
		if (currentUser != null) {
			String url = "F" + AppConfig.currentUserId + "&updatetimestamp="
					+ currentUser.getUpdatetimestamp();
			loadImage(headImage, url);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (isExternalStorageMounted()) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// fromCamera must be set before cropImage, which reads it to decide whether to
					// pass the photo file as the crop output.
					fromCamera = true;
					File tempFile = new File(photoPath);
					// Rotation is read from the original photo file now and kept until the crop
					// result arrives, where it is applied.
					photoRotation = BitmapUtils.readRotation(tempFile
							.getAbsolutePath());
					cropImage(Uri.fromFile(tempFile));
					// startActivityForResult returns at once, so this decode and send run while
					// the crop screen opens. They use the full photo file, not the cropped image.
					Bitmap bm = BitmapUtils.decodeSampledFile(photoPath, 16384);
					// The photo is sent only when the socket service and its connection exist and
					// are connected, the bitmap decoded and the path is set; otherwise nothing is
					// sent and no message is shown.
					if (ImApp.getInstance().getWebSocketService() != null
							&& bm != null
							&& !photoPath.equals("")
							&& ImApp.getInstance().getWebSocketService().connection != null
							&& ImApp.getInstance().getWebSocketService().connection
									.isConnected()) {
						WebSocketConnection conn = ImApp.getInstance().getWebSocketService().connection;
						Gson gson = new Gson();
						uploadParams.put("fromid", AppConfig.currentUserId);
						uploadParams.put("userid", AppConfig.currentUserId);
						uploadParams.put("toid", 0);
						uploadParams.put("type", "setuserface");
						uploadParams.put("res", "phone");
						uploadParams.put("filedata",
								BitmapUtils.bitmapToString(bm));
						conn.sendTextMessage(gson.toJson(uploadParams));
					}
				}
				break;
			case IMAGE_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// Gallery picks leave fromCamera false, so the crop gets no output file
						// and the result is never rotated.
						fromCamera = false;
						cropImage(data.getData());
					}
				}
				break;
			case RESULT_REQUEST_CODE:
				// resultCode is not checked here; a result without data skips everything,
				// including the photoPath reset.
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap croppedBitmap = (Bitmap) extras.getParcelable("data");
						if (croppedBitmap != null) {
							// 绘制圆角头像
							Bitmap roundedCornerBitmap = Bitmap.createBitmap(
									croppedBitmap.getWidth(), croppedBitmap.getHeight(),
									Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(roundedCornerBitmap);
							int color = 0xff424242;
							Paint paint = new Paint();
							Rect rect = new Rect(0, 0, croppedBitmap.getWidth(),
									croppedBitmap.getHeight());
							RectF rectF = new RectF(rect);
							float roundPx = 10;
							paint.setAntiAlias(true);
							canvas.drawARGB(0, 0, 0, 0);
							paint.setColor(color);
							canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
							paint.setXfermode(new PorterDuffXfermode(
									PorterDuff.Mode.SRC_IN));
							canvas.drawBitmap(croppedBitmap, rect, rect, paint);
							// Rotation is applied after rounding to the whole bitmap; for a square
							// 200x200 image a 90 degree turn keeps the size.
							if (fromCamera && photoRotation != 0) {
								Matrix m = new Matrix();
								m.postRotate(photoRotation);
								roundedCornerBitmap = Bitmap.createBitmap(
										roundedCornerBitmap, 0, 0,
										roundedCornerBitmap.getWidth(),
										roundedCornerBitmap.getHeight(), m,
										true);
							}
							headImage.setImageBitmap(roundedCornerBitmap);
							// Save to file
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyMMddHHmmss");
							Date date = new Date(System.currentTimeMillis());
							String filename = simpleDateFormat.format(date);
							// Built by plain concatenation, while the file below uses File(dir,
							// name); the two paths match only when avatarDirectory ends with a
							// separator.
							savedPhotoPath = AppConfig.avatarDirectory
									+ filename;
							String sdcardPath = AppConfig.avatarDirectory;
							File dir = new File(sdcardPath);
							if (!dir.exists())
								dir.mkdirs();
							File file = new File(sdcardPath, filename);
							if (file.exists()) {
								file.delete();
							}
							// 如果文件不存在
					    	if(!file.exists())
					    	{
					    		// 创建一个新文件
					    		try {
					    			file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
					    	}
							FileOutputStream fos = null;
							// PNG is lossless, so the quality value 100 has no effect. Write
							// errors are only printed, and the upload below still starts with the
							// path.
							try {
								fos = new FileOutputStream(file);
								if (roundedCornerBitmap
										.compress(Bitmap.CompressFormat.PNG,
												100, fos)) {
									fos.flush();
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								try {
									if (fos != null) {
										fos.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (roundedCornerBitmap != null && roundedCornerBitmap
									.isRecycled()) {
								roundedCornerBitmap.recycle();
							}
						}
					}
					// Clearing photoPath means a later camera result needs a fresh path from a new
					// camera tap.
					photoPath = "";
					if (savedPhotoPath != null && !savedPhotoPath.equals("")) {
						new UpdateInfoTask(this).execute(savedPhotoPath);
					}
				}
				break;
			default:
				break;
			}
		} else {
			showToast("SDCard不可用");
		}
	}
	@Override
	public void onClick(View view) {
		// Shows the popup along the bottom at full screen width. hidePopupIfShowing runs first so
		// popups are not stacked. Every row and switch is disabled while the popup shows, so taps
		// reach only its options.
		if (view.getId() == R.id.llhead) {// 点击个人信息
			editField = "iconid";
			hidePopupIfShowing();
			if (popupView != null) {
				avatarPopup = createPopupWindow(popupView, false);
				avatarPopup.setFocusable(false);
				if (avatarPopup != null) {
					avatarPopup.setWidth(getScreenWidth());
					avatarPopup.showAtLocation(infoScroll,
							Gravity.BOTTOM, 10, 10);
				}
				headLayout.setClickable(false);
				nickLayout.setClickable(false);
				ageLayout.setClickable(false);
				signLayout.setClickable(false);
				addressLayout.setClickable(false);
				verifySwitch.setSwitchEnabled(false);
				sexSwitch.setSwitchEnabled(false);
			}
		}

		// Each tap makes a new path; the camera writes the full image there, and the camera branch
		// of onActivityResult reads it back.
		if (view.getId() == R.id.tv_phone) {
			Intent intentFromCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			photoPath = createPhotoPath();
			intentFromCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(photoPath)));
			startActivityForResult(intentFromCamera, CAMERA_REQUEST_CODE);
		}
		// The gallery result carries the picked image's content URI in data, which is cropped
		// without an output file.
		if (view.getId() == R.id.tv_img) {
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
		}
		if (view.getId() == R.id.tv_cancel) {
			hidePopupIfShowing();
		}
		// Each text row sets editField, prefills the editor with the row's current value and uses
		// the row's label text as the editor title.
		if (view.getId() == R.id.rlnick) {// 昵称修改
			editField = "selfnick";
			String value = nickView.getText().toString();
			if (value == null) {
				value = "";
			}
			valueView = (TextView) MupdateMyInfo.this.findViewById(R.id.nick);
			showEditor(value, valueView.getText().toString());
		}
		if (view.getId() == R.id.rlage) {// 年龄修改
			editField = "age";
			String value = ageView.getText().toString();
			if (value == null) {
				value = "";
			}
			valueView = (TextView) MupdateMyInfo.this.findViewById(R.id.age);
			showEditor(value, valueView.getText().toString());
		}
		if (view.getId() == R.id.rlgxqm) {// 个性签名
			editField = "sign";
			String value = signView.getText().toString();
			if (value == null) {
				value = "";
			}
			valueView = (TextView) MupdateMyInfo.this.findViewById(R.id.sign);
			showEditor(value, valueView.getText().toString());
		}
		if (view.getId() == R.id.rladdress) {// 地址修改
			editField = "address";
			String value = addressView.getText().toString();
			if (value == null) {
				value = "";
			}
			valueView = (TextView) MupdateMyInfo.this.findViewById(R.id.address);
			showEditor(value, valueView.getText().toString());
		}
		// Empties the editor and hides the clear button, matching showEditor's rule that it shows
		// only when there is text.
		if (view.getId() == R.id.button_clear) {
			editText.setText("");
			clearButton.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 如果有pop则关闭
			if (hidePopupIfShowing()) {
				return true;
			} else {
				if (editState == 2) {
					showInfoView();
					return true;
				} else if (editState == 1) {
					if (closeButton != null) {
						closeButton.performClick();
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		hidePopupIfShowing();
	}
}
