/*
 * Pager adapter that shows the views in MSheZhiHelp's pageViews list, using each view object as
 * its own page key. The page count is also exposed through the Countable interface.
 */
package com.calderio.tax.info.modules;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calderio.tax.Countable;

final class SheZhiHelpPagerAdapter extends android.support.v4.view.PagerAdapter implements Countable {
    final MSheZhiHelp help;

    SheZhiHelpPagerAdapter(MSheZhiHelp help) {
        this.help = help;
    }

    public final int getCount() {
        // A null list gives zero pages, not an exception.
        return this.help.pageViews != null ? this.help.pageViews.size() : 0;
    }

    public final int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Returns the added view itself as the page key, which the identity check in isViewFromObject
     * relies on.
     */
    public final Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView((View) this.help.pageViews.get(position));
        // Each page's view is looked up by position in pageViews, so the list order is the page
        // order.
        return this.help.pageViews.get(position);
    }

    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    public final Parcelable saveState() {
        // Returning null means the adapter keeps no saved state.
        return null;
    }

    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) this.help.pageViews.get(position));
    }

    public final int count() {
        // Gives the same value as getCount, including zero for a null list.
        return getCount();
    }
}
