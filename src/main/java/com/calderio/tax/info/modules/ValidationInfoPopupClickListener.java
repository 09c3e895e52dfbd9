/*
 * Click handler that builds MValidationInfo's popup and shows it below the title bar, but only
 * when both views exist.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class ValidationInfoPopupClickListener implements View.OnClickListener {
    final MValidationInfo info;

    ValidationInfoPopupClickListener(MValidationInfo info) {
        this.info = info;
    }

    public final void onClick(View v) {
        if (this.info.popupView != null && this.info.titleBar != null) {
            this.info.popupWindow = this.info.createPopupWindow(this.info.popupView, true);
            // The x offset is half the spare width, for example (1080 - 600) / 2 = 240; the y
            // offset drops the popup by a quarter of the screen height.
            this.info.popupWindow.showAsDropDown(this.info.titleBar, (this.info.getScreenWidth() - this.info.popupWindow.getWidth()) / 2, this.info.getScreenHeight() / 4);
        }
    }
}
