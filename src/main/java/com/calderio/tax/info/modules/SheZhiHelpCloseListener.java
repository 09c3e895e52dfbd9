/*
 * Click handler that closes the MSheZhiHelp screen by calling finish on it, with nothing else.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class SheZhiHelpCloseListener implements View.OnClickListener {
    final MSheZhiHelp help;

    SheZhiHelpCloseListener(MSheZhiHelp help) {
        this.help = help;
    }

    public final void onClick(View v) {
        this.help.finish();
    }
}
