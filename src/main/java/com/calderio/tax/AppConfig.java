/*
 * Holds the app's process-wide settings and runtime state as mutable statics, plus server endpoint
 * strings built from serverUrl. The endpoint constants are final and are concatenated once, when
 * the class loads, so later assignments to serverUrl do not reach them. selectServerForNetwork
 * reads the active network's extra info and sets localServerUrl and serverMode for other code to
 * read. dialNumber turns a scheme-prefixed number into a call intent. Every field is shared by all
 * callers in the process.
 */
package com.calderio.tax;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Map;

public final class AppConfig {

	/**
	 * Base of every endpoint below. serverUrl is not final, so the sums below are not compile-time
	 * constants; they are fixed at class initialisation from the value held then.
	 */
	public static String serverUrl = "https://im.example:9080";

	/** Host of the invoice and web modules (MCheck, MWebView, SsoLoginTask, AppGridClickListener). */
	public static String moduleHost = "203.0.113.10";

	/**
	 * Endpoints ending in "=" expect the caller to append a raw value, such as a name or id,
	 * directly after them.
	 */
	public static final String searchUserUrl = serverUrl + "/IM/searchuserbyphone.do?name=";
	
	public static final String getUserUrl = serverUrl + "/IM/getuser.do?userid=";
	
	public static final String searchClassByPhoneUrl = serverUrl + "/IM/searchclassbyphone.do?classid=";
	
	public static final String searchClassUrl = serverUrl + "/IM/searchclass.do";
	
	public static final String newFriendUrl = serverUrl + "/IM/newfriend.do";
	
	public static final String deleteFriendUrl = serverUrl + "/IM/deletefriend.do";
	
	public static final String faceUrl = serverUrl + "/IM/faces/getface.do?userid=";
	
	public static final String adsUrl = serverUrl + "/IM/ads/getPhoneHome.do";
	
	public static final String addClassMemberUrl = serverUrl + "/IM/addclassmem.do";
	
	public static final String phoneVersionUrl = serverUrl + "/IM/getPhoneVersionInfo.do";
	
	public static final String waitCheckMsgUrl = serverUrl + "/IM/listWaitCheckMsg.do";
	
	public static final String updateUserInfoUrl = serverUrl + "/IM/updateUserBaseInfo.do";
	
	public static final String updateClassInfoUrl = serverUrl + "/IM/updateClassBaseInfo.do";
	
	public static final String listClassMemberUrl = serverUrl + "/IM/listClassMember.do";
	
	public static final String exitClassUrl = serverUrl + "/IM/exitclass.do";
	
	/**
	 * Builds the same string as faceUrl. The adapters append a key to it, such as "F" plus a user
	 * id followed by "&updatetimestamp=" and a timestamp.
	 */
	public static final String avatarUrl = serverUrl + "/IM/faces/getface.do?userid=";
	
	public static final String imageUrl=serverUrl+"/IM/getimage.do?imagename=";
	
	public static final String registerUrl = serverUrl 
			+ "/IM/register.do";
	
	public static final String changePasswordUrl = serverUrl 
			+ "/IM/changepwd.do";
	
	public static final String postOpinionUrl = serverUrl
			+ "/IM/postopinion.do";

	public static final String uploadImageUrl= serverUrl + "/IM/uploadimg.do";
	
	public static String sessionKey = "";
	public static String deviceModel="Android";
	public static String cpuInfo="";
	public static long totalMemory=0;
	public static String osVersion="";
	/**
	 * Boxed and null until assigned. String concatenation then yields "null", as in ChatAdapter's
	 * own-avatar key.
	 */
	public static Long currentUserId;

	public static String timeoutMessage="连接服务器超时...";
	public static boolean debugMode = false;
	public static boolean loginInProgress = false;
	public static boolean notifyEnabled = false;
	public static boolean userLoggedOut = false;
	public static boolean silentMode = false;
	/**
	 * Defaults to 1. selectServerForNetwork sets it to 0 only when an APN prefix matched and
	 * localServerUrl was replaced; otherwise it resets it to 1.
	 */
	public static int serverMode = 1;
	public static String localServerUrl = "http://10.0.0.172:80";
	public static boolean vibrateEnabled = false;
	public static int fontSizeLevel = 1;
	public static short statusCode = 0;
	public static String pendingNotice = "";
	public static int pageSize = 8;
	public static boolean showAvatars = false;
	public static boolean fullScreen = false;
	public static int themeColor = -13553359;
	public static boolean autoRefresh = true;
	public static int unreadCount = 0;
	public static int selectedIndex = -1;
	public static int retryCount = 0;
	public static boolean hasUpdate = false;
	public static boolean wifiOnly = false;
	public static boolean saveImages = true;
	public static int shortcutCount = 0;
	public static boolean firstRun = false;
	public static String cachedToken = "";
	public static String avatarDirectory;
	public static int newMessageCount = 0;
	public static boolean showTimestamps = true;
	public static Map settingsMap = null;
	public static int refreshInterval = 20;
	public static boolean offlineDownload = true;

	public static String currentUserAccount = "";
	public static String currentUserPassword = "";
	public static boolean connected = false;
	public static boolean firstUse = true;
	public static boolean saveAccount = true;
	public static boolean loggedIn = false;
	public static boolean settingsLoaded = false;
	public static boolean themeOff = true;
	public static boolean themeAutoOff = true;
	public static boolean loginCompleted = false;

	static {
		avatarDirectory = "/sdcard/tax/avatar/";
	}

	/**
	 * The two results differ only in the bit worth 2, which is set when offlineDownload is false.
	 */
	public static int getRequestFlags() {
		return offlineDownload ? 244 : 246;
	}

	/**
	 * Selects server based on network type.
	 */
	public static void selectServerForNetwork(Context context) {
		// A null context leaves serverMode and localServerUrl unchanged.
		if (context == null) return;
		String networkInfo = getNetworkExtraInfo(context);
		String selectedServer = "";
		// Empty and null extra info both end with serverMode 1. The "no" that getNetworkExtraInfo
		// returns on failure also ends there, because it matches none of the prefixes.
		if ("".equals(networkInfo) || networkInfo == null) {
			selectedServer = "";
		} else {
			// Only the reported text is lowercased, and only its start is compared with the
			// ApnNames values, so trailing text after an APN name still matches.
			String lowerInfo = networkInfo.toLowerCase();
			if (lowerInfo.startsWith(ApnNames.cmwap) || lowerInfo.startsWith(ApnNames.wap3g) || lowerInfo.startsWith(ApnNames.uniwap)) {
				selectedServer = "http://10.0.0.172:80";
			} else if (lowerInfo.startsWith(ApnNames.ctwap)) {
				selectedServer = "http://10.0.0.200:80";
			}
		}
		// selectedServer is either empty or a full address here, so the length test only asks
		// whether a prefix matched.
		if (selectedServer.length() > 1) {
			localServerUrl = selectedServer;
			serverMode = 0;
		} else {
			serverMode = 1;
		}
	}

	/**
	 * Returns the active network's extra info, which can itself be null. Returns "no" when there
	 * is no active network or the lookup throws.
	 */
	private static String getNetworkExtraInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				return activeNetworkInfo.getExtraInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "no";
	}

	/**
	 * Starts a call intent for the given number through the given context.
	 */
	public static void dialNumber(String number, Context context) {
		// Returns silently when either argument is null.
		if (context == null || number == null) return;
		String processedNumber = number.replace(":", "://");
		// ACTION_CALL places the call without showing the dialer first. On Android this needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setData(Uri.parse(processedNumber));
		context.startActivity(intent);
	}
}
