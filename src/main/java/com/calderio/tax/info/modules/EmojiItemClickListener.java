package com.calderio.tax.info.modules;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;

import com.calderio.tax.ImApp;

/**
 * Handles taps in the emoji grid. Each page has facesPerPage emoji cells, then a delete cell at
 * position facesPerPage.
 */
final class EmojiItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ChatActivity chatActivity;

  EmojiItemClickListener(ChatActivity paramChatActivity)
  {
    this.chatActivity = paramChatActivity;
  }

  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramId)
  {
    int index;
    String str;
    if (paramInt == ImApp.facesPerPage) {
      index = this.chatActivity.messageInput.getSelectionStart();
      str = this.chatActivity.messageInput.getText().toString();
      if (index > 0) {
	// A whole "[...]" token is removed only when the text from just before the cursor to the end
	// is exactly "]". Otherwise one character is deleted.
	if ("]".equals(str.substring(index - 1))) {
	  int i = str.lastIndexOf("[");
	  this.chatActivity.messageInput.getText().delete(i, index);
	} else {
	  this.chatActivity.messageInput.getText().delete(index - 1, index);
	}
      }
    }else{
      // With facesPerPage 20, position 3 on page 2 gives k = 43. The emoji map's value order and
      // faceTokens must line up at every k.
      int k = this.chatActivity.facePageIndex * ImApp.facesPerPage + paramInt;
      Bitmap localBitmap1 = BitmapFactory.decodeResource(this.chatActivity.getResources(), ((Integer)ImApp.getInstance().getEmojiMap().values().toArray()[k]).intValue());
      if (localBitmap1 != null) {
      int m = localBitmap1.getHeight();
      int n = localBitmap1.getWidth();
      Matrix localMatrix = new Matrix();
      // Scales to 40 px, so an 80 px source gets a factor of 0.5.
      float f3 = 40.0F / m;
      float f4 = 40.0F / n;
      localMatrix.postScale(f4, f3);
      Bitmap localBitmap2 = Bitmap.createBitmap(localBitmap1, 0, 0, n, m, localMatrix, true);
      ImageSpan localImageSpan = new ImageSpan(this.chatActivity, localBitmap2);
      String str2 = (String)this.chatActivity.faceTokens.get(k);
      SpannableString localSpannableString = new SpannableString(str2);
      int i1 = str2.indexOf('[');
      int i2 = str2.indexOf(']');
      // The span covers the first '[' through the first ']', hence i2 + 1. 33 is
      // SPAN_EXCLUSIVE_EXCLUSIVE.
      localSpannableString.setSpan(localImageSpan, i1, i2 + 1, 33);
      this.chatActivity.messageInput.append(localSpannableString);
      } else {
	      // Without a bitmap, the token is inserted as plain text at the cursor, and the cursor
	      // moves past it.
	      String str1 = this.chatActivity.messageInput.getText().toString();
	      index = this.chatActivity.messageInput.getSelectionStart();
	      StringBuilder sb = new StringBuilder(str1);
	      sb.insert(index, (String)this.chatActivity.faceTokens.get(k));
	      this.chatActivity.messageInput.setText(sb.toString());
	      this.chatActivity.messageInput.setSelection(index + ((String)this.chatActivity.faceTokens.get(k)).length());
      }
    }
  }
}
