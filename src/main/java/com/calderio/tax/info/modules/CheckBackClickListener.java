/*
 * Back button for the check screen. It steps from the lower panel back to the upper input panel,
 * or closes the screen.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class CheckBackClickListener implements View.OnClickListener {
    final MCheck owner;

    CheckBackClickListener(MCheck owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        // When the lower panel is visible, the click hides it and restores the upper input and
        // button panels instead of finishing.
        if(this.owner.downInfoLayout.isShown()) {
            this.owner.downInfoLayout.setVisibility(View.GONE);
            this.owner.upInfoLayout.setVisibility(View.VISIBLE);
            this.owner.upButtonLayout.setVisibility(View.VISIBLE);
            // A visible captcha field gets a fresh image and its typed text is cleared, so the
            // field matches the new image.
            if(this.owner.captchaInput.isShown()) {
                this.owner.refreshCaptcha();
                this.owner.captchaInput.getText().clear();
            }
        }
        else {
            this.owner.finish();
        }
    }
}
