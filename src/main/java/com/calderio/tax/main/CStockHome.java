/*
 * Splash activity: on first use it hands off to MSheZhiHelp and finishes; otherwise it shows the
 * loading layout with an ad image and starts a SplashTimer thread. The ad is decoded from a blob
 * the database helper stores under "adimgdata". When no blob exists, a BitmapRequest fetches one
 * sized to the screen. onImageSucces then writes it back under that key, so the image only appears
 * on a later initView. StockHomeHandler calls openLogin to move on to the login screen.
 * cachedBitmap is recycled both before a reload and in onDestroy.
 */
package com.calderio.tax.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.calderio.cache.ChainedCache;
import com.calderio.cache.FileCache;
import com.calderio.cache.MemoryCache;
import com.calderio.net.BitmapRequest;
import com.calderio.net.base.RequestQueue;
import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.data.ChunkReader;
import com.calderio.tax.data.ChunkWriter;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MBaseModule;
import com.calderio.tax.info.modules.MLogin;
import com.calderio.tax.info.modules.MSheZhiHelp;

public class CStockHome extends MBaseModule {
	/**
	 * Nulled after each recycle, so the isRecycled checks elsewhere never touch a freed bitmap
	 * twice.
	 */
	public Bitmap cachedBitmap = null;
	protected ImageView adImageView = null;
	/**
	 * Created during construction, so its implicit Looper is the constructing thread's; message
	 * code 0 calls openLogin.
	 */
	Handler uiHandler = new StockHomeHandler(this);

	@Override
	public final void onConnectionChanged(boolean connected) {
	}

	@Override
	public final void initView() {
		loadSettings(this);
		// The first-use branch finishes at once: no image is loaded and no timer is started.
		if (AppConfig.firstUse) {
			final Intent intent = new Intent(this, MSheZhiHelp.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.tax_loading);
			if (cachedBitmap != null && cachedBitmap.isRecycled() == false) {
				cachedBitmap.recycle();
				cachedBitmap = null;
				System.gc();
			}
			try {
				// The blob layout is fixed by onImageSucces, which writes the key, the image
				// length, the image offset and then the PNG bytes.
				byte[] byts = ((ImApp) this.getApplication()).getDbHelper().loadImage("adimgdata");
				if (byts != null) {
					// cached blob: header, image length, image offset, image bytes
					ChunkReader reader = new ChunkReader("", byts);
					reader.readHeader();
					int blobLength = reader.readInt();
					int dataPosition = reader.readInt();
					// The lengths must agree exactly: a 1024-byte blob with offset 24 needs a
					// length of 1000. Otherwise nothing is decoded and the placeholder drawable is
					// shown.
					if ((blobLength > 0) && (blobLength == byts.length - dataPosition)) {
						cachedBitmap = BitmapFactory.decodeByteArray(byts, dataPosition, blobLength);
					}
					reader.close();
				} else {
					// no cached image yet: request one sized to the screen
					BitmapRequest br = new BitmapRequest();
					br.useGet(new StringBuffer(AppConfig.adsUrl)
							.append("?width=")
							.append(this.getScreenWidth())
							.append("&height=")
							.append(this.getScreenHeight()).toString());

					// Caches are consulted in the order added, memory first and then the file
					// cache.
					ChainedCache chcache = new ChainedCache();
					chcache.add(MemoryCache.getInstance());
					chcache.add(isExternalStorageMounted() ?
							new FileCache(this, "imagecache", isExternalStorageMounted()) :
							new FileCache(this, "imagecache"));
					br.setCacheStore(chcache);

					// The handlers are named by strings that match the public methods below, so
					// renaming a method means changing its string too.
					br.setOnSuccess(this, "onImageSucces");
					br.setOnError(this, "onImageError");
					RequestQueue.getInstance().enqueue(br);
				}
			} catch (Exception etc) {
				etc.printStackTrace();
			}
			// cachedBitmap stays null when there is no blob, the length check fails or decoding
			// returns null, and each case falls back to tax_img_loading.
			adImageView = (ImageView) findViewById(R.id.tax_img);
			if (cachedBitmap != null) {
				try {
					adImageView.setBackgroundDrawable(new BitmapDrawable(cachedBitmap));
				} catch (Exception etc) {
					etc.printStackTrace();
				}
				adImageView.setFocusable(false);
				adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				adImageView.setBackgroundResource(R.drawable.tax_img_loading);
			}
		    new Thread(new SplashTimer(this)).start();
		}
	}

	@Override
	public final void initData() {
		// install a launcher shortcut unless one with the app name already exists
		String AUTHORITY = "com.android.launcher.settings";
		// API level 8 and above query the launcher2 provider authority instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			AUTHORITY = "com.android.launcher2.settings";
		}
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
		// A row whose title equals the app name counts as an existing shortcut; a null cursor is
		// treated as no shortcut.
		Cursor cursor = getContentResolver().query(CONTENT_URI, new String[] { "title", "iconResource" },
				"title=?", new String[] { this.getString(R.string.app_name) }, null);
		boolean shortcutExists = false;
		if (cursor != null && cursor.getCount() > 0) {
			shortcutExists = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		if (!shortcutExists) {
			Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Intent.ShortcutIconResource.fromContext(
					getApplicationContext(), R.drawable.icon));
			intent.putExtra("duplicate", false);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,
					R.drawable.icon));
			// Tapping the shortcut launches this activity again through the standard MAIN/LAUNCHER
			// route.
			Intent launchIntent = new Intent("android.intent.action.MAIN");
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			launchIntent.addCategory("android.intent.category.LAUNCHER");
			launchIntent.setClass(this, CStockHome.class);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
			this.sendBroadcast(intent);
			// Counts broadcasts sent, not shortcuts confirmed by the launcher.
			AppConfig.shortcutCount++;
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

	/**
	 * Opens the login screen and finishes this activity.
	 */
	public final void openLogin() {
		final Intent intent = new Intent(this, MLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cachedBitmap != null && cachedBitmap.isRecycled() == false) {
			cachedBitmap.recycle();
			cachedBitmap = null;
			System.gc();
		}
	}
	
	public void onImageError(BitmapRequest request){
		if(request!=null){
             // The request is retried only while canRetry allows. It waits 500 ms on the calling
             // thread, then re-enqueues the same object with a higher retry count. An interrupt
             // drops it.
             if(request.canRetry()){
     			try {
    				Thread.sleep(500);
    				request.setRetryCount((request.getRetryCount() + 1));
    				RequestQueue.getInstance().enqueue(request);
                 } catch (InterruptedException e) {
    				e.printStackTrace();
    			}            	 
             }
		}
	}
	
	public void onImageSucces(BitmapRequest request){
		if(request!=null){
			try {
				Bitmap loadedBm = (Bitmap) request.getResult();
				if (loadedBm != null) {
					ChunkWriter writer = new ChunkWriter();
					// PNG is lossless, so the quality value of 100 has no effect.
					loadedBm.compress(Bitmap.CompressFormat.PNG, 100, writer.stream);
					writer.stream.close();
					byte[] byts = writer.stream.toByteArray();
					((ImApp) this.getApplication()).getDbHelper().deleteImage("adimgdata");
					writer = new ChunkWriter();
					writer.writeString("adimgdata");// key
					writer.writeInt(byts.length);// datalength
					// The offset is the byte count written so far plus 4 for this int itself;
					// after 20 bytes of key and length the value is 24, where the image bytes
					// begin.
					writer.writeInt(writer.toBytes().length + 4);// position
					writer.writeBytes(byts);// content
					writer.stream.close();
					((ImApp) this.getApplication()).getDbHelper().saveImage("adimgdata",
							writer.stream.toByteArray());
					writer.release();
				}
			} catch (Exception etc) {
				etc.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}	
}
