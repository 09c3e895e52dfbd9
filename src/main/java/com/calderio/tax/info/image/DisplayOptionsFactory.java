/*
 * Builds a fresh universal-image-loader option set on each call. It shows btn_default while
 * loading and for an empty URI, caches in memory and on disk and applies EXIF orientation. It
 * stretches images to exactly fill the target and uses RGB_565 pixels, which take half the memory
 * of ARGB_8888. It also resets the view before loading and fades in over 100 ms.
 */
package com.calderio.tax.info.image;

import android.graphics.Bitmap;

import com.calderio.tax.info.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Provides the predefined image display options
 */
public final class DisplayOptionsFactory
{

    public static DisplayImageOptions createDisplayOptions()
    {
        return new DisplayImageOptions.Builder().showImageOnLoading(
                R.drawable.btn_default).showImageForEmptyUri(R.drawable.btn_default)
                .cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(100)).build();
    }
}
