/*
 * Shows one picture in an ImageView built in code and closes the screen when the image is tapped.
 * When the intent's "isAttrVal" extra is "url", picPath is read as a local file and decoded here
 * with downsampling. Any other value hands picPath to ImageLoader. Only a bitmap decoded here is
 * kept in a field, so that onDestroy can free it.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calderio.tax.info.image.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageActivity extends MBaseModule {
	/**
	 * Stays null on the ImageLoader path, so onDestroy only recycles bitmaps this activity decoded
	 * itself.
	 */
	private Bitmap bitmap=null;

	@Override
	public final void onConnectionChanged(boolean connected) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps a bitmap from being recycled twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public final void initView(){
		ImageView imageView=new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		imageView.setLayoutParams(params);
		setContentView(imageView);
		
		Intent intent = getIntent();
		String picPath = intent.getStringExtra("picPath");
		String isAttrVal = intent.getStringExtra("isAttrVal");
		if(picPath!=null){
			// Expects isAttrVal to be present whenever picPath is.
			if(isAttrVal.equals("url")){
				BitmapFactory.Options options = new BitmapFactory.Options();
		        // With this flag set, the first decode only fills outWidth and outHeight and
		        // returns no bitmap.
		        options.inJustDecodeBounds = true;

		        //分别获取原图的宽高值
		        BitmapFactory.decodeFile(picPath, options);
		        options.inJustDecodeBounds = false;
		        int oriWidth = options.outWidth;
		        int oriHeight = options.outHeight;
		        float screenHeight = this.getScreenHeight();
		    	float screenWidth = this.getScreenWidth();
		        int scale = 1;
		        // Example: a 4000x3000 image on a 1080-wide screen gives scale (int)(4000/1080) =
		        // 3. Square images, and images that already fit the screen, keep scale 1.
		        if(oriWidth > oriHeight && oriWidth > screenWidth){
		            scale = (int) (options.outWidth / screenWidth);
		        }else if(oriWidth < oriHeight && oriHeight > screenHeight){
		            scale = (int) (options.outHeight / screenHeight);
		        }
		        // Keeps inSampleSize at least 1, meaning no downsampling.
		        if(scale <= 0){
		            scale = 1;
		        }
		        options.inSampleSize = scale;
		        bitmap = BitmapFactory.decodeFile(picPath, options);
		        // If decoding fails, the view stays empty.
		        if (bitmap != null)
		        	imageView.setImageBitmap(bitmap);
			}else{
		        ImageLoader.getInstance().displayImage(picPath, imageView,DisplayOptionsFactory.createDisplayOptions());
			}
		}
		
		// Tapping the image closes the screen.
		imageView.setOnClickListener(new ImageCloseListener(this));
	}

	@Override
	public final void initData() {
		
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
}
