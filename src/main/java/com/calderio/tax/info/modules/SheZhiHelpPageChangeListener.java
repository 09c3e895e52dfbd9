/*
 * Tracks the help pager's scrolling and closes MSheZhiHelp when the user comes to rest on the last
 * page; on first use it opens MLogin before closing. As a click handler, it reruns that close
 * check using the last recorded scroll state.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calderio.tax.AppConfig;

final class SheZhiHelpPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener, View.OnClickListener {
    final MSheZhiHelp help;
    private int lastPage;
    private int currentPage;
    private int scrollState;

    SheZhiHelpPageChangeListener(MSheZhiHelp help) {
        this.help = help;
        this.currentPage = 0;
        // lastPage is fixed here, so pageViews must be filled before this listener is created;
        // pages added later are not counted.
        this.lastPage = help.pageViews.size() - 1;
    }

    public final void onPageSelected(int position) {
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // currentPage comes from onPageScrolled, which reports the leftmost visible page, not from
        // onPageSelected.
        this.currentPage = position;
    }

    public final void onPageScrollStateChanged(int state) {
        // Leaves help on going idle at the last page, unless the previous state was settling. When
        // firstUse is set, it is cleared and MLogin opens first.
        if (state == ViewPager.SCROLL_STATE_IDLE && this.scrollState != ViewPager.SCROLL_STATE_SETTLING && this.currentPage == this.lastPage) {
            if (AppConfig.firstUse) {
                AppConfig.firstUse = false;
                Intent intent = new Intent(this.help, MLogin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.help.startActivity(intent);
            }
            this.help.finish();
        }
        // The state is stored after the check so that the next call compares against it.
        this.scrollState = state;
    }

    public final void onClick(View view) {
        // Once a scroll has ended idle on the last page, scrollState is IDLE, so a click closes
        // help.
        onPageScrollStateChanged(this.scrollState);
    }
}
