/*
 * Adapts the image loader's callbacks to the Callback methods, so both interfaces drive one chat
 * row's progress bar. The bar becomes visible when loading starts and invisible on completion,
 * cancellation or failure. The holder is captured at creation, so the bar that is toggled belongs
 * to the row that was bound when the load was requested.
 */
package com.calderio.tax.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.library.core.base.callback.Callback;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class ChatImageListener implements Callback, ImageLoadingListener {
    final ChatAdapter owner;
    private final ChatViewHolder holder;

    ChatImageListener(ChatAdapter owner, ChatViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onStart() {
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onFinish() {
        // INVISIBLE rather than GONE keeps the bar's space in the row layout, so the row does not
        // shift when loading ends.
        holder.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onCancel() {
        holder.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onError() {
        holder.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        onStart();
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onFinish();
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
        onCancel();
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        onError();
    }
}
