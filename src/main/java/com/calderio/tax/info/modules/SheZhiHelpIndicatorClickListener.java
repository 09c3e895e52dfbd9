/*
 * Click handler for MSheZhiHelp that forwards a click on its view to the CirclePageIndicator, so
 * the indicator's own click handling runs instead.
 */
package com.calderio.tax.info.modules;

import android.view.View;

import com.calderio.tax.ctrl.CirclePageIndicator;

final class SheZhiHelpIndicatorClickListener implements View.OnClickListener {
    final MSheZhiHelp help;
    private final CirclePageIndicator indicator;

    SheZhiHelpIndicatorClickListener(MSheZhiHelp help, CirclePageIndicator indicator) {
        this.help = help;
        this.indicator = indicator;
    }

    public final void onClick(View v) {
        this.indicator.performClick();
    }
}
