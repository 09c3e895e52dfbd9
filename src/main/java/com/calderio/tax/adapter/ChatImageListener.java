package com.calderio.tax.adapter;

import com.library.core.base.callback.a_2;

final class ChatImageListener implements a_2 {
    final ChatAdapter owner;
    private final ChatViewHolder holder;

    ChatImageListener(ChatAdapter owner, ChatViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void a() {
        holder.progressBar.setVisibility(0); //View.VISIBLE
    }

    @Override
    public final void b() {
        holder.progressBar.setVisibility(4); // View.INVISIBLE
    }

    @Override
    public final void c() {
        holder.progressBar.setVisibility(4);
    }

    @Override
    public final void d() {
        holder.progressBar.setVisibility(4);
    }
}
