/*
 * Click handler that closes the MSheZhiFeedback screen by calling finish on it, with no other
 * action.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class SheZhiFeedbackCloseListener implements View.OnClickListener {
    final MSheZhiFeedback feedback;

    SheZhiFeedbackCloseListener(MSheZhiFeedback feedback) {
        this.feedback = feedback;
    }

    public final void onClick(View v) {
        this.feedback.finish();
    }
}
