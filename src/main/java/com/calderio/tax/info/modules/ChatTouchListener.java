package com.calderio.tax.info.modules;

import android.view.MotionEvent;
import android.view.View;

final class ChatTouchListener
  implements View.OnTouchListener
{
  final ChatActivity chatActivity;

  ChatTouchListener(ChatActivity paramChatActivity)
  {
    this.chatActivity = paramChatActivity;
  }

  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Moves are consumed and never reach the view, while downs and ups pass
    // through.
    return paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE;
  }
}
