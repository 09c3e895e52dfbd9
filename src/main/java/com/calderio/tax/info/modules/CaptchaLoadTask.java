/*
 * Loads a captcha image in the background for the check screen and switches the screen between a
 * progress indicator and the image. onPreExecute hides the old image and shows progress.
 * doInBackground fetches a bitmap for the URL passed as the first execute parameter. onPostExecute
 * then runs on the main thread to show the image or a failure placeholder.
 */
package com.calderio.tax.info.modules;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import app.network.NetworkUtil;

import com.calderio.tax.info.R;

final class CaptchaLoadTask extends AsyncTask {
    final MCheck owner;

    CaptchaLoadTask(MCheck owner) {

        super();
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        return NetworkUtil.fetchCaptchaImage(((String)params[0]));
    }

    @Override
    protected final void onCancelled() {

        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object result) {

        Bitmap bitmap = (Bitmap)result;
        // Copies the cookie kept by NetworkUtil into the owner whether or not a bitmap came back.
        // CheckQueryTask later sends this captchaCookie with its query.
        this.owner.captchaCookie = NetworkUtil.captchaCookie;
        if(bitmap != null) {
            this.owner.captchaProgress.setVisibility(View.GONE);
            this.owner.captchaImage.setVisibility(View.VISIBLE);
            this.owner.captchaProgress.destroyDrawingCache();
            try {
                this.owner.captchaImage.setBackgroundDrawable(null);
                this.owner.captchaImage.setImageBitmap(bitmap);
            }
            catch(Exception e) {
                // If setting the bitmap throws, the progress indicator is shown again in place of
                // the image.
                this.owner.captchaProgress.setVisibility(View.VISIBLE);
                this.owner.captchaImage.setVisibility(View.GONE);
            }
        }
        else {
            // A null bitmap means the fetch failed, so the image view shows a placeholder drawable
            // and a toast reports the failure.
            this.owner.captchaProgress.setVisibility(View.GONE);
            this.owner.captchaImage.setVisibility(View.VISIBLE);
            this.owner.captchaImage.setBackgroundResource(R.drawable.tax_qxhqyzm);
            this.owner.showToast("获取验证码失败!");
        }
    }

    @Override
    protected final void onPreExecute() {

        this.owner.captchaImage.setImageBitmap(null);
        this.owner.captchaImage.setVisibility(View.GONE);
        this.owner.captchaProgress.setVisibility(View.VISIBLE);
    }
}
