/*
 * Provides a shared base activity that the app's screens extend, covering settings persistence,
 * connectivity checks, dialogs, app upgrade checks and downloads, avatar image caching, logout and
 * exit. onCreate loads the persisted settings into the static AppConfig fields once per process,
 * builds an image cache, calls the subclass hooks initView and initData in that order, then
 * registers a connectivity receiver and an app-message receiver. The upgrade flow runs
 * checkUpgrade, then onUpgradeInfoResponse, then a dialog or downloadUpdate, then a background
 * download into external storage. Much state is static and shared across every screen: AppConfig,
 * settingsStore, textHolder and online. So logout, exitApp and saveSettings change global state
 * for all subclasses at once.
 */
package com.calderio.tax.info.modules;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.calderio.net.BitmapRequest;
import com.calderio.net.UrlRequest;
import com.calderio.net.base.RequestQueue;
import com.calderio.net.base.RetryDispatcher;
import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.data.ChunkWriter;
import com.calderio.tax.data.SettingsStore;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.domian.Users;
import com.calderio.tax.info.R;
import com.calderio.tax.info.image.DisplayOptionsFactory;
import com.calderio.tax.info.views.VTitleBar;
import com.calderio.tax.main.CStockHome;
import com.calderio.tax.service.ImWebSocketService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MBaseModule extends FragmentActivity
{
    /**
     * Pattern strings for date formatting, exposed as mutable statics.
     */
    public static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static String MONTH_DAY_TIME_FORMAT = "MM-dd HH:mm";
    public static String COMPACT_DATE_FORMAT = "yyyyMMdd";
    public static String MONTH_DAY_FORMAT = "MM-dd";
    /**
     * Takes the value of MONTH_DAY_TIME_FORMAT once, when the class initialises, so reassigning
     * that field later does not change this one.
     */
    public static String DEFAULT_TIME_FORMAT = MBaseModule.MONTH_DAY_TIME_FORMAT;
    public static String FULL_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public PopupWindow popupWindow;
    /**
     * Equals 48 × 60 × 60 × 1000 = 172,800,000 ms, two days. exitApp uses it to remove files last
     * modified more than two days ago, and the product fits in an int.
     */
    private final long cacheMaxAgeMillis = 48 * 60 * 60 * 1000;
    public String upgradeUrl = null;
    /**
     * Holds the last parsed upgrade response; onUpgradeInfoResponse overwrites it on every
     * successful reply.
     */
    protected JSONObject upgradeJson;
    /**
     * When true, an available upgrade is downloaded without asking. onUpgradeInfoResponse sets it
     * back to true after each handled reply.
     */
    protected boolean silentUpgradeCheck = false;
    protected VTitleBar titleBar = null;
    protected String statusText = null;
    protected String cachedKey = null;
    protected android.view.View contentView = null;
    protected android.net.ConnectivityManager connectivityManager = null;
    protected String[] groupNames;
    protected Spinner spinner;
    /**
     * Marks that the user asked for the current upgrade check, so "no update" and failure results
     * are reported instead of ignored.
     */
    private boolean upgradeCheckPending = false;
    private NetworkChangeReceiver connectivityReceiver;
    private AppBroadcastReceiver messageReceiver;
    protected ProgressDialog progressDialog = null;
    protected boolean loggingOut = false;
    private android.support.v4.util.LruCache imageCache;
    /**
     * Static and returned by isOnline; no code in this class writes it.
     */
    public static boolean online = false;
    protected Bitmap pendingBitmap = null;
    protected RetryDispatcher retryDispatcher = new RetryDispatcher();
    protected Users currentUser;
    protected RequestQueue requestManager;
    public boolean isActive = true;
    public static SettingsStore settingsStore = null;
    /**
     * Shared across all screens; downloadFile takes the saved file's name from its text.
     */
    protected static StringHolder textHolder = null;
    /**
     * Set by downloadFile to the open connection of the download in progress.
     */
    HttpURLConnection downloadConnection = null;
    boolean downloading = false;
    public Handler mainHandler;

    /**
     * The handler is built at construction, so it exists before onCreate and before any request
     * callback posts to it.
     */
    public MBaseModule()
    {
        mainHandler = new ModuleMessageHandler(this);
    }


    /**
     * Called from onCreate before initData, so views exist when data is bound to them.
     */
    public abstract void initView();

    public abstract void initData();

    public abstract void onExit();

    public abstract void bindEvents();

    public abstract void refreshData();

    public abstract void onUserChanged();

    public abstract void onConnectionChanged(boolean isConnected);

    /**
     * Tells the chat server over the websocket that this phone session has ended. Nothing is sent
     * unless the account is not the empty string, a user id is known, the service exists and its
     * connection is open. Otherwise the call does nothing and reports no error. logout calls this
     * before stopping the service, because stopping it first would leave no connection to send on.
     */
    public static void notifyLogout()
    {

        if (!"".equals(AppConfig.currentUserAccount) && AppConfig.currentUserId != null)
        {
            Gson gson = new Gson();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", "loginout");
            map.put("fromid", AppConfig.currentUserId);
            // A target id of 0 marks the notice as addressed to no particular user.
            map.put("toid", 0);
            map.put("name", AppConfig.currentUserAccount);
            map.put("res", "phone");
            String msg = gson.toJson(map);
            if (ImApp.getInstance().getWebSocketService() != null)
            {
                if (ImApp.getInstance().getWebSocketService().connection.isConnected())
                {
                    ImApp.getInstance().getWebSocketService().connection.sendTextMessage(msg);
                    Log.d("退出", "好友退出当前登录。。。。。。。。");
                }
            }

        }
    }

    /**
     * Copies the persisted key/value settings into the static AppConfig fields. settingsLoaded is
     * set first, so onCreate of later screens skips this call even if parsing below throws. Flags
     * are stored as "1" or another value, the same encoding saveSettings writes.
     */
    public static void loadSettings(Context c)
    {
        AppConfig.settingsLoaded = true;
        // The store is created and initialised lazily, only once per process through this static
        // field.
        if (settingsStore == null)
        {
            settingsStore = SettingsStore.getInstance(c);
            settingsStore.init();
        }
        AppConfig.settingsMap = settingsStore.getAll();
        // With no stored map, an empty one is used and every AppConfig field keeps its current
        // value.
        if (AppConfig.settingsMap == null)
            AppConfig.settingsMap = new HashMap<String, String>();
        else
        {
            String refreshTime = (String) AppConfig.settingsMap.get("key_refreshtime");
            // The stored value must be a decimal integer string, because parseInt throws
            // otherwise.
            AppConfig.refreshInterval = Integer.parseInt(refreshTime);
            String offlineDownload = (String) AppConfig.settingsMap.get("key_offlinedownload");
            if ("1".equals(offlineDownload))
                AppConfig.offlineDownload = true;
            else
                AppConfig.offlineDownload = false;
            AppConfig.currentUserAccount = (String) AppConfig.settingsMap.get("key_username");
            AppConfig.currentUserPassword = (String) AppConfig.settingsMap.get("key_password");
            String shortcut = (String) AppConfig.settingsMap.get("KEY_SHORTCUT");
            AppConfig.shortcutCount = Integer.valueOf(shortcut);
            String firstUse = (String) AppConfig.settingsMap.get("key_firstuse");
            String saveAccount = (String) AppConfig.settingsMap.get("key_saveaccount");
            if ("1".equals(firstUse))
                AppConfig.firstUse = true;
            else
                AppConfig.firstUse = false;
            if ("1".equals(saveAccount))
                AppConfig.saveAccount = true;
            else
                AppConfig.saveAccount = false;
            String theme = (String) AppConfig.settingsMap.get("key_theme");
            // The stored flag is inverted: "1" means the theme is on, so themeOff is false. Any
            // other value, including a missing key, gives themeOff = true.
            if ("1".equals(theme))
                AppConfig.themeOff = false;
            else
                AppConfig.themeOff = true;
            String themeAuto = (String) AppConfig.settingsMap.get("key_theme_auto");
            if ("1".equals(themeAuto))
                AppConfig.themeAutoOff = false;
            else
                AppConfig.themeAutoOff = true;

        }
    }

    public static boolean isOnline()
    {
        return online;
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED; a read-only mount counts
     * as not mounted.
     */
    public static boolean isExternalStorageMounted()
    {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public final void showNetworkError()
    {
        // Shows the toast only when isNetworkUnavailable reports no usable active network, so
        // callers can use this call as a guard.
        if (this.isNetworkUnavailable())
            this.showToast("网络异常，请检查网络是否畅通后再试！");
    }

    public final android.app.AlertDialog showConfirmDialog(String title, String message, String okButtonText)
    {
        // Passes an empty cancel label and a null cancel action, so the dialog shows only the OK
        // button and cannot be dismissed with back.
        return this.showAlertDialog(title, message, okButtonText, "", new DialogNullSafeDismissListener(this), null, false);
    }


    public final android.app.AlertDialog showAlertDialog(String title, String message, String okButtonText, String cancelButtonText, final DialogInterface.OnClickListener okAction, DialogInterface.OnClickListener cancelAction, boolean cancellable)
    {
        // Any open progress spinner is closed first, so it does not stay on screen under the
        // alert.
        this.dismissProgress();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(cancellable).setPositiveButton(okButtonText, okAction).setNegativeButton(cancelButtonText, cancelAction);
        AlertDialog dialog = builder.create();

        // The dialog was just created and has not been shown, so this check always passes and the
        // dialog is always shown.
        if (!dialog.isShowing())
            dialog.show();

        return dialog;
    }


    /**
     * Builds a new focusable popup and does not store it in the popupWindow field. Its width is
     * 80% of the screen in pixels, so a 1080-pixel-wide screen gives an 864-pixel popup.
     */
    public final PopupWindow createPopupWindow(View contentView, boolean outsideTouchable)
    {
        PopupWindow popupWindow = new PopupWindow(this);

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth((int) (getScreenWidth() * 0.8));

        popupWindow.setContentView(contentView);
        // A background drawable is set because PopupWindow relies on one to dismiss itself on
        // outside touches and the back key on older Android versions.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_transparent));

        return popupWindow;
    }

    /**
     * Streams the file at path into the root of external storage while updating progressDialog,
     * and returns the saved file. It returns null when external storage is not mounted or
     * textHolder holds no text. The file name is the text after the last '/', so "x/y/app.apk"
     * saves as app.apk.
     */
    public final File downloadFile(String path, ProgressDialog progressDialog) throws IOException
    {
        int bytesRead = 0;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            URL url = new URL(path);

            downloadConnection = (HttpURLConnection) url.openConnection();

            downloadConnection.setConnectTimeout(5000);
            // getContentLength is -1 when the server sends no length, and that value then becomes
            // the dialog's maximum.
            progressDialog.setMax(downloadConnection.getContentLength());

            InputStream inputStream = downloadConnection.getInputStream();
            if (textHolder != null && textHolder.getText() != null)
            {
                int index = textHolder.getText().lastIndexOf("/");
                String apkName = textHolder.getText().substring(index + 1);
                File apkFile = new File(Environment.getExternalStorageDirectory(), apkName);
                FileOutputStream fos = new FileOutputStream(apkFile);
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                byte[] buffer = new byte[1024];
                int total = 0;
                try
                {
                    // Reads in 1 KB chunks and reports the running byte total as progress after
                    // each write.
                    while ((bytesRead = bis.read(buffer)) != -1)
                    {
                        fos.write(buffer, 0, bytesRead);
                        total += bytesRead;
                        progressDialog.setProgress(total);
                    }
                    fos.close();
                    bis.close();
                    inputStream.close();

                    return apkFile;
                }
                catch (IOException e)
                {
                    // On a read or write failure both streams are closed and the same exception is
                    // rethrown to the caller.
                    fos.close();
                    bis.close();
                    throw e;
                }
            }
        }
        return null;
    }

    /**
     * Returns the path for a new camera image under DCIM/Camera, creating the folder if it is
     * missing. It returns the empty string when storage is not mounted.
     */
    protected static String createPhotoPath()
    {
        String path = "";
        if (isExternalStorageMounted())
        {
            String sdcardPath = Environment.getExternalStorageDirectory().toString();
            // "hh" is the 12-hour hour field, so a photo taken at 14:05:09 gets the time part
            // _020509.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_hhmmss").format(new Date());
            File cameraDir = new File(sdcardPath + "/DCIM/Camera/");
            if (!cameraDir.exists())
                cameraDir.mkdirs();
            path = sdcardPath + "/DCIM/Camera" + "/IMG_" + timeStamp + ".PNG";
        }

        return path;
    }

    /**
     * Recursively deletes files under dir that were last modified before the cutoff and returns
     * how many were removed. A directory is checked after its contents, so it is removed only if
     * the recursion emptied it and it is old enough, because File.delete fails on a non-empty
     * directory. Any exception stops the walk, and the count so far is returned.
     */
    private int deleteOldFiles(File dir, long modifiedBefore)
    {
        int deletions = 0;

        try
        {
            if (dir != null && dir.isDirectory())
            {
                File[] files = dir.listFiles();

                for (File file : files)
                {
                    if (file.isDirectory())
                        deletions += deleteOldFiles(file, modifiedBefore);

                    if (file.lastModified() < modifiedBefore)
                    {
                        if (file.delete())
                            deletions++;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return deletions;
    }

    /**
     * Starts an asynchronous fetch of the version info. userAction decides whether outcomes are
     * reported to the user, and silent decides whether an available update downloads without a
     * prompt. With no network it only shows a toast and leaves both flags untouched.
     */
    public final void checkUpgrade(boolean userAction, boolean silent)
    {
        if (isNetworkUnavailable())
            showToast("网络异常，请检查网络是否畅通后再试！");
        else
        {
            upgradeCheckPending = userAction;
            silentUpgradeCheck = silent;

            UrlRequest request = new UrlRequest();
            request.useGet(AppConfig.phoneVersionUrl);
            // Success and error both go to the same callback, which is named by string, so the
            // string must stay in sync with the method name. The callback tells the two cases
            // apart with isFailed.
            request.setOnSuccess(this, "onUpgradeInfoResponse");
            request.setOnError(this, "onUpgradeInfoResponse");

            RequestQueue.getInstance().enqueue(request);
        }
    }

    /**
     * Handles a finished avatar download: it signals the handler with message 4, encodes the
     * bitmap as PNG and replaces the stored record for the request's cache key. Requests with an
     * empty or null key are ignored. Any failure during encoding or storage is caught and printed,
     * so the UI is still notified but the stored copy may be missing.
     */
    public void onImaheadSucces(BitmapRequest request)
    {
        if (request != null && request.getCacheKey() != null && !request.getCacheKey().equals(""))
        {
            try
            {
                pendingBitmap = (Bitmap) request.getResult();
                if (pendingBitmap != null)
                {
                    mainHandler.obtainMessage(4).sendToTarget();
                    String key = request.getCacheKey();
                    Bitmap bitmap = pendingBitmap;
                    ChunkWriter imageWriter = new ChunkWriter();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageWriter.stream);
                    imageWriter.stream.close();
                    byte[] imageBytes = imageWriter.stream.toByteArray();
                    ((ImApp) getApplication()).getDbHelper().deleteImage(key);
                    // record layout: key, image length, header length, image bytes
                    ChunkWriter recordWriter = new ChunkWriter();
                    recordWriter.writeString(key);
                    recordWriter.writeInt(imageBytes.length);
                    // The value is the size written so far (the key and the image-length int) plus
                    // 4 for this int itself, which is the offset where the image bytes begin.
                    recordWriter.writeInt(recordWriter.toBytes().length + 4);
                    recordWriter.writeBytes(imageBytes);
                    recordWriter.stream.close();
                    ((ImApp) getApplication()).getDbHelper().saveImage(key, recordWriter.stream.toByteArray());
                    recordWriter.release();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-queues a failed avatar request after 500 ms and raises its retry count by one, until
     * canRetry returns false. The sleep blocks whichever thread delivers this callback.
     */
    public void onImaheadError(BitmapRequest request)
    {
        if (request != null && request.canRetry())
        {
            try
            {
                Thread.sleep(500L);
                request.setRetryCount(request.getRetryCount() + 1);
                RequestQueue.getInstance().enqueue(request);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the version reply {data:{maxVersion, midVersion, minVersion, url, desc}} and decides
     * between silent download, an update prompt, an "up to date" note or nothing. Missing version
     * fields count as 0. After a parsed reply, pending is cleared and silent is set back to true,
     * so a later reply is handled silently unless checkUpgrade runs again.
     */
    public void onUpgradeInfoResponse(UrlRequest r)
    {
        int midVersion = 0;
        if (upgradeCheckPending)
            dismissProgress();
        if (r != null && !r.isFailed())
        {
            String response = (String) r.getResult();
            // An empty body is reported only for a user-started check. Otherwise a null or empty
            // body goes on to parsing, where the exception is caught and printed.
            if (upgradeCheckPending && (response == null || response.equals("")))
            {
                upgradeCheckPending = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("没有获取到更新信息");
                builder.setPositiveButton("确定", new DialogSimpleDismissListener(this));
                builder.create().show();
            }
            else
            {
                try
                {
                    upgradeJson = new JSONObject(response);
                    if (upgradeJson != null)
                    {
                        try
                        {
                            JSONObject data;
                            if (upgradeJson.has("data"))
                                data = upgradeJson.getJSONObject("data");
                            else
                                data = null;
                            if (data != null)
                            {
                                int maxVersion;
                                if (data.has("maxVersion"))
                                    maxVersion = data.getInt("maxVersion");
                                else
                                    maxVersion = 0;
                                int minVersion;
                                if (data.has("minVersion"))
                                    minVersion = data.getInt("minVersion");
                                else
                                    minVersion = 0;
                                if (data.has("midVersion"))
                                    midVersion = data.getInt("midVersion");
                                if (data.has("url"))
                                    upgradeUrl = data.getString("url");
                                // Paragraph tags are stripped so the description reads as plain
                                // text in the dialog. When desc is absent it stays null and is
                                // joined into the message as "null".
                                String desc = data.has("desc")
                                        ? data.getString("desc").replaceAll("<p>", "").replaceAll("</p>", "")
                                        : null;
                                // In silent mode any major version above 1 starts the download at
                                // once with no dialog, whatever midVersion and minVersion are.
                                if (maxVersion > 1 && silentUpgradeCheck)
                                {
                                    downloadUpdate(upgradeUrl);
                                }
                                else if (!silentUpgradeCheck)
                                {
                                    // Versions are packed as major×1000 + mid×100 + minor and
                                    // compared with 1001. For example, 1.0.2 gives 1002 and
                                    // prompts an update, while 1.0.1 gives exactly 1001 and does
                                    // not.
                                    if (maxVersion * 1000 + midVersion * 100 + minVersion > 1001)
                                    {
                                        AppConfig.hasUpdate = true;
                                        showAlertDialog("温馨提示",
                                                "已有更新版v" + maxVersion + "." + midVersion + "." + minVersion + "，" + desc,
                                                "确定", "取消", new DialogDownloadListener(this), new DialogDismissListener(this), false);
                                    }
                                    else if (upgradeCheckPending)
                                    {
                                        showAlertDialog("温馨提示", "您当前为最新版本，不需要升级！",
                                                "确定", "", new DialogSafeDismissListener(this), null, true);
                                    }
                                }
                            }
                            upgradeCheckPending = false;
                            silentUpgradeCheck = true;
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if (upgradeCheckPending)
            mainHandler.sendEmptyMessage(1);
    }

    public final void showToast(String message)
    {
        if (message != null)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when editText is null; its window token tells the input method which window's
     * keyboard to hide.
     */
    protected final void hideKeyboard(EditText editText)
    {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editText != null)
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0); //隐藏键盘
    }

    /**
     * Runs the download task on a new plain thread so the network transfer stays off the UI
     * thread; a null url does nothing.
     */
    public final void downloadUpdate(String upgradeUrl)
    {
        if (upgradeUrl != null)
        {
            ModuleLoadRunnable downloadTask = new ModuleLoadRunnable(this, upgradeUrl);
            new Thread(downloadTask).start();
        }
    }

    protected final void installApk(File file)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Opening the file with the Android package-archive MIME type hands it to the system
        // installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }


    /**
     * Reuses one ProgressDialog per activity. The cancellable flag and the cancel listener apply
     * only when the dialog is first created, so cancellable is ignored on later calls. A null
     * message falls back to a default "please wait" text.
     */
    public final void showProgress(String message, boolean cancellable)
    {
        dismissProgress();

        if (message == null)
            message = "请求中，请稍后......";

        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(cancellable);
            progressDialog.setOnCancelListener(new DialogCancelListener(this));
        }

        progressDialog.setMessage(message);
        // dismissProgress above already closed a showing dialog, so this branch is normally
        // skipped before the dialog is shown again.
        if (progressDialog.isShowing())
            progressDialog.dismiss();


        progressDialog.show();
    }

    public final void showDefaultProgress()
    {
        showProgress(null, true);
    }

    public final void dismissProgress()
    {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @SuppressWarnings({"deprecation", "unused"})
    public final int getScreenWidth()
    {
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        return dMetrics.widthPixels;
    }

    public final int getScreenHeight()
    {
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        return dMetrics.heightPixels;
    }

    /**
     * Returns true when there is no active network or when the active one reports itself
     * unavailable. The ConnectivityManager is looked up once and kept in the field.
     */
    protected final boolean isNetworkUnavailable()
    {
        if (connectivityManager == null)
            connectivityManager = (android.net.ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null)
            return !connectivityManager.getActiveNetworkInfo().isAvailable();
        else if (connectivityManager.getActiveNetworkInfo() == null)
            return true;
        else
            return false;
    }

    /**
     * Opens upgradeUrl in an external viewer; the url is only set once an upgrade reply containing
     * "url" has been parsed.
     */
    protected final void openUpgradeUrl()
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeUrl)));
    }

    /**
     * 下载Apk并且显示进度
     */
    protected final void showDownloadDialog()
    {
        // The horizontal style shows byte progress. Both the cancel listener and the download
        // thread get this dialog, so cancelling and progress updates act on the same instance.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载最新版本");
        dialog.setOnCancelListener(new DownloadCancelListener(this, dialog));
        dialog.show();
        new UpdateDownloadThread(this, dialog).start();
    }

    /**
     * Order matters here. The logged-out state is persisted to the push preferences and the
     * settings store first, then the server is notified while the websocket is still running, and
     * only then is the service stopped. Finally MLogin is started with CLEAR_TOP, which brings an
     * existing login screen forward and finishes the activities above it.
     */
    public final void logout()
    {
        AppConfig.loggedIn = false;
        ((ImApp) getApplication()).getPushMsgPrefs().setLoggedIn(AppConfig.loggedIn);
        AppConfig.userLoggedOut = true;
        saveSettings(this);
        notifyLogout();

        stopWebSocketService(this);
        Intent intent = new Intent(this, MLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled with back, so the user must choose either the dismiss button
     * or the confirm button.
     */
    public final void confirmExit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("系统提示").setMessage("是否退出程序？").setNegativeButton("取消", new DialogOptionalDismissListener(this)).setPositiveButton("确定", new ConfirmActionListener(this));
        builder.create().show();
    }

    /**
     * Shuts the whole app down. It clears the notification and the login flags, deletes cached
     * files older than two days from the app cache directory and from the "tax" folder on external
     * storage, stops the websocket service, then finishes and kills the process. Cleanup must come
     * before killProcess, because nothing after it runs.
     */
    protected final void exitApp()
    {
        ImApp.getInstance().cancelNotification();

        AppConfig.loggedIn = false;
        ((ImApp) getApplication()).getPushMsgPrefs().setLoggedIn(AppConfig.loggedIn);
        AppConfig.userLoggedOut = true;


        deleteOldFiles(getCacheDir(), System.currentTimeMillis() - cacheMaxAgeMillis);
        if (isExternalStorageMounted())
        {
            File sdCardDir = Environment.getExternalStorageDirectory();
            deleteOldFiles(new File(sdCardDir.getAbsolutePath() + "/tax/"), System.currentTimeMillis() - cacheMaxAgeMillis);
        }
        stopWebSocketService(this);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Copies the nick of each friend group into groupNames, so the array indexes match the
     * application's group list. When that list is null, groupNames keeps its old value.
     */
    @SuppressWarnings("unchecked")
    protected final void loadGroupNames()
    {
        if (((ImApp) getApplication()).getFriendGroups() != null)
        {
            int count = ((ImApp) getApplication()).getFriendGroups().size();
            groupNames = new String[count];
            for (int i = 0; i < count; i++)
            {
                Friends group = (Friends) ((ImApp) getApplication()).getFriendGroups().get(i);

                groupNames[i] = group.getNick();
            }
        }

    }

    /**
     * Null-safe helper; a missing title bar is silently skipped.
     */
    protected static void setTitleText(VTitleBar titleBar, String title)
    {
        if (titleBar != null)
            titleBar.setTitle(title);
    }


    /**
     * Looks the user up by the given value through loadUserByName; a null id leaves currentUser
     * unchanged.
     */
    public final void loadUser(String id)
    {
        if (id != null)
            currentUser = ((ImApp) getApplication()).getDbHelper().loadUserByName(id);
    }

    /**
     * Loads an avatar from AppConfig.avatarUrl followed by imageName. A null name requests the
     * base url alone, and loading and caching are left to the shared ImageLoader.
     */
    public static void loadImage(ImageView avatarImage, String imageName)
    {
        StringBuffer imageUrl = new StringBuffer(AppConfig.avatarUrl);
        if (imageName != null)
            imageUrl.append(imageName);
        ImageLoader.getInstance().displayImage(imageUrl.toString(), avatarImage, DisplayOptionsFactory.createDisplayOptions());

    }

    /**
     * Writes the current AppConfig values into the settings map, then writes every map entry to
     * CStockHome's store. That store is a different static field from this class's settingsStore
     * and is created lazily here too. Keys loaded earlier but not set here are written back
     * unchanged.
     */
    public static void saveSettings(Context context)
    {
        if (CStockHome.settingsStore == null)
        {
            CStockHome.settingsStore = SettingsStore.getInstance(context);
            CStockHome.settingsStore.init();
        }
        if (AppConfig.settingsMap == null)
            AppConfig.settingsMap = new HashMap<String, String>();
        AppConfig.settingsMap.put("key_refreshtime", String.valueOf(AppConfig.refreshInterval));

        AppConfig.settingsMap.put("key_saveaccount", AppConfig.saveAccount ? "1" : "0");
        // When the account is not to be remembered, the username and password are stored as empty
        // strings, so the next loadSettings reads blanks.
        if (AppConfig.saveAccount)
        {
            AppConfig.settingsMap.put("key_username", AppConfig.currentUserAccount);
            AppConfig.settingsMap.put("key_password", AppConfig.currentUserPassword);
        }
        else
        {
            AppConfig.settingsMap.put("key_username", "");
            AppConfig.settingsMap.put("key_password", "");
        }
        AppConfig.settingsMap.put("key_firstuse", AppConfig.firstUse ? "1" : "0");
        // Uses the same inverted encoding that loadSettings reads: themeOff true is saved as "0".
        AppConfig.settingsMap.put("key_theme", AppConfig.themeOff ? "0" : "1");
        AppConfig.settingsMap.put("key_theme_auto", AppConfig.themeAutoOff ? "0" : "1");
        AppConfig.settingsMap.put("KEY_SHORTCUT", AppConfig.shortcutCount + "");
        Set<Map.Entry<String, String>> set = AppConfig.settingsMap.entrySet();
        for (Map.Entry<String, String> entry : set)
        {
            CStockHome.settingsStore.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Empty hook that subclasses may override. It runs after settings are loaded but before the
     * image cache and views are created.
     */
    public void onBeforeCreate()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // settingsLoaded is static, so settings are parsed once per process rather than once per
        // screen.
        if (!AppConfig.settingsLoaded)
            loadSettings(this);

        onBeforeCreate();

        // The cast binds before the division, so maxMemory is cast to int and then divided by 8. A
        // 256 MB heap gives 268,435,456 / 8 = 33,554,432.
        final int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

        imageCache = new ModuleIndexedLoader(this, cacheSize);
        initView();
        initData();
        registerConnectivityReceiver();
        registerMessageReceiver();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Guards stay in place because registration happens in onCreate after initView and
        // initData, which may throw before the receivers exist.
        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);
        if (messageReceiver != null)
            unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Rebuilds the process-wide session after the system recreates the activity. Account, id and
     * login flag come from the push preferences, and the friend and group lists come from the
     * bundle keys that onSaveInstanceState wrote. A key that was not saved yields null, which is
     * passed on to the application setters.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        AppConfig.currentUserAccount = ((ImApp) getApplication()).getPushMsgPrefs().getUsername();
        AppConfig.currentUserId = ((ImApp) getApplication()).getPushMsgPrefs().getUserId();
        AppConfig.loggedIn = ((ImApp) getApplication()).getPushMsgPrefs().isLoggedIn();
        Log.d("userName", "abc---------userName-------->:" + AppConfig.currentUserAccount);
        Log.d("userId", "abc---------userId-------->:" + AppConfig.currentUserId);

        ArrayList listFriends = savedInstanceState.getParcelableArrayList("friendList");
        ArrayList listGroup = savedInstanceState.getParcelableArrayList("group");
        ArrayList listGroupsList = savedInstanceState.getParcelableArrayList("groupsList");

        ((ImApp) getApplication()).setFriends(listFriends);
        ((ImApp) getApplication()).setFriendGroups(listGroup);
        ((ImApp) getApplication()).setChatGroups(listGroupsList);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The receiver fields are never reset to null in this class, so after onCreate these
        // registrations are skipped.
        if (connectivityReceiver == null)
            registerConnectivityReceiver();

        if (messageReceiver == null)
            registerMessageReceiver();
        // The login flag is re-read from the push preferences on every resume, so the static value
        // follows the persisted one. Missing id or account values are filled in only while logged
        // in.
        AppConfig.loggedIn = ((ImApp) getApplication()).getPushMsgPrefs().isLoggedIn();

        if (AppConfig.loggedIn)
        {
            if (AppConfig.currentUserId == null)
            {
                AppConfig.currentUserId = ((ImApp) getApplication()).getPushMsgPrefs().getUserId();
                Log.d("TaxPush", "g_strUserId ------------ CGlobal.g_strUserId");
            }
            if (AppConfig.currentUserAccount == null)
            {
                AppConfig.currentUserAccount = ((ImApp) getApplication()).getPushMsgPrefs().getUsername();
            }
        }

    }

    /**
     * Saves only the lists that are non-null, under the keys onRestoreInstanceState reads back.
     * They are added before super so they are part of the saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Log.d("ModuleState", "abc----onSave11");


        if (((ImApp) getApplication()).getFriends() != null)
            outState.putParcelableArrayList("friendList", ((ImApp) getApplication()).getFriends());
        if (((ImApp) getApplication()).getFriendGroups() != null)
            outState.putParcelableArrayList("group", ((ImApp) getApplication()).getFriendGroups());
        if (((ImApp) getApplication()).getChatGroups() != null)
            outState.putParcelableArrayList("groupsList", ((ImApp) getApplication()).getChatGroups());

        super.onSaveInstanceState(outState);

    }

    private void stopWebSocketService(Context c)
    {
        // The intent names the service class explicitly; the action string is set on it as well.
        Intent service = new Intent(c, ImWebSocketService.class);
        service.setAction("com.calderio.tax.service.ImWebSocketService");
        stopService(service);
    }

    /**
     * Reuses one receiver instance per activity for system connectivity broadcasts.
     */
    private void registerConnectivityReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (connectivityReceiver == null)
            connectivityReceiver = new NetworkChangeReceiver(this);
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Listens for the app's own chat, friend list, group list, push, login and exit broadcasts
     * with a single receiver instance.
     */
    private void registerMessageReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calderio.chat");//发送消息
        filter.addAction("com.calderio.UpdateFriendList");//朋友列表更新
        filter.addAction("com.calderio.deletefriend");
        filter.addAction("com.calderio.exit");//退出
        filter.addAction("com.calderio.speak");
        filter.addAction("com.calderio.UpdateGroupList");
        filter.addAction("com.calderio.updateview");
        filter.addAction("com.calderio.Push");//推送更新
        filter.addAction("com.calderio.Login");
        if (messageReceiver == null)
            messageReceiver = new AppBroadcastReceiver(this);
        registerReceiver(messageReceiver, filter);
    }

}
