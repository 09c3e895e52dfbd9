package com.calderio.tax.info.image;

import android.graphics.Bitmap;

import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.calderio.tax.info.R;

/**
 * Provides the predefined image display options
 */
public final class DisplayOptionsFactory
{

    /**
     * Each call builds a new options object. RGB_565 uses two bytes per pixel and keeps no alpha.
     */
    public static d_2 createDisplayOptions()
    {
        return new e_2().a(
                R.drawable.btn_default).b(R.drawable.btn_default)
                .b()
                .c().d().a(com.b.a.b.a.e.EXACTLY_STRETCHED).a(Bitmap.Config.RGB_565)
                .d()
                .a().a(new com.b.a.b.c.b_2(100)).e();
    }
}
