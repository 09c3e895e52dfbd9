/*
 * Records the emoji page the user swipes to. The index goes into chatActivity.facePageIndex, which
 * EmojiItemClickListener uses to pick faces, and is also saved through saveFacePageIndex. Scroll
 * callbacks are ignored.
 */
package com.calderio.tax.info.modules;

import com.calderio.tax.ImApp;

final class ChatPageChangeListener
  implements android.support.v4.view.ViewPager.OnPageChangeListener
{
  final ChatActivity chatActivity;

  ChatPageChangeListener(ChatActivity paramChatActivity)
  {
    this.chatActivity = paramChatActivity;
  }

  @Override
  public final void onPageSelected(int paramInt)
  {
    chatActivity.facePageIndex = paramInt;
    ImApp.getInstance().getPushMsgPrefs().saveFacePageIndex(chatActivity.facePageIndex);
  }

  @Override
  public final void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
  {
  }

  @Override
  public final void onPageScrollStateChanged(int paramInt)
  {
  }
}
