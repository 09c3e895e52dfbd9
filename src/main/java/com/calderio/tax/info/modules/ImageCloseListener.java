/*
 * Closes the image viewer: any click on the view it is attached to finishes the ImageActivity.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class ImageCloseListener
  implements View.OnClickListener
{
  final ImageActivity imageActivity;

  ImageCloseListener(ImageActivity paramImageActivity)
  {
    this.imageActivity = paramImageActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    imageActivity.finish();
  }
}
