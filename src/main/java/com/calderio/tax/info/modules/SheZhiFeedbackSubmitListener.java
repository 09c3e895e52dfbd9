package com.calderio.tax.info.modules;

import android.view.View;

final class SheZhiFeedbackSubmitListener implements View.OnClickListener {
    final MSheZhiFeedback feedback;

    SheZhiFeedbackSubmitListener(MSheZhiFeedback feedback) {
        this.feedback = feedback;
    }

    /**
     * submitFeedback runs only when validateInput returns true. Otherwise
     * the click does nothing.
     */
    public final void onClick(View v) {
        if (this.feedback.validateInput()) {
            this.feedback.submitFeedback();
        }
    }
}
