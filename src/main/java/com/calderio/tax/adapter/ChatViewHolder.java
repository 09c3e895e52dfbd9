/*
 * Caches one chat row's views. nickView stays null for layouts without a sender-nick field.
 */
package com.calderio.tax.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ChatViewHolder {
    ImageView avatarView;
    TextView timeView;
    TextView textView;
    ImageView imageView;
    TextView nickView;
    ProgressBar progressBar;
}
