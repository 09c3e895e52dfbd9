/*
 * Holds a group row's child views so GroupListAdapter avoids repeating findViewById lookups.
 */
package com.calderio.tax.info.modules;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupViewHolder {
    ImageView icon;
    TextView name;
    TextView about;
    TextView groupAdd;
}
