package com.calderio.tax.info.modules;

import com.calderio.tax.ImApp;

final class ChatPageChangeListener
  implements android.support.v4.view.ac
{
  final ChatActivity chatActivity;

  ChatPageChangeListener(ChatActivity paramChatActivity)
  {
    this.chatActivity = paramChatActivity;
  }

  @Override
  public final void a(int paramInt)
  {
    // The index is stored on the activity first, then the same value is saved through
    // getPushMsgPrefs.
    chatActivity.facePageIndex = paramInt;
    ImApp.getInstance().getPushMsgPrefs().saveFacePageIndex(chatActivity.facePageIndex);
  }

  @Override
  public final void a(int paramInt1, float paramFloat, int paramInt2)
  {
  }

  @Override
  public final void b(int paramInt)
  {
  }
}
