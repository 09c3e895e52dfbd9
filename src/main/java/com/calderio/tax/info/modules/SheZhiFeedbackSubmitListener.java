package com.calderio.tax.info.modules;

import android.view.View;

final class SheZhiFeedbackSubmitListener implements View.OnClickListener {
    final MSheZhiFeedback feedback;

    SheZhiFeedbackSubmitListener(MSheZhiFeedback feedback) {
        this.feedback = feedback;
    }

    /**
     * registerMessageReceiver runs only when registerConnectivityReceiver returns true. Otherwise
     * the click does nothing.
     */
    public final void onClick(View v) {
        if (this.feedback.registerConnectivityReceiver()) {
            this.feedback.registerMessageReceiver();
        }
    }
}
