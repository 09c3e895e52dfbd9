/*
 * Turns taps in the chat emoji grid into edits of chatActivity.messageInput. The delete cell
 * removes the last face token or one character. Any other cell maps to a face through
 * facePageIndex and decodes that face's image from the emoji map. It then appends the face token
 * with the image as a span, or inserts the plain token at the cursor when decoding fails.
 */
package com.calderio.tax.info.modules;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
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

  EmojiItemClickListener(ChatActivity chatActivity)
  {
    this.chatActivity = chatActivity;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    int index;
    String text;
    if (position == ImApp.facesPerPage) {
      index = this.chatActivity.messageInput.getSelectionStart();
      text = this.chatActivity.messageInput.getText().toString();
      // A cursor at 0, or at -1 with no selection, deletes nothing.
      if (index > 0) {
	// substring(index - 1) runs to the end of the text, so this branch is taken only when ']' is
	// the last character and the cursor follows it; for "hi[smile]" with the cursor at 9, it
	// deletes from the last '[' at 2 up to 9, leaving "hi".
	if ("]".equals(text.substring(index - 1))) {
	  int i = text.lastIndexOf("[");
	  this.chatActivity.messageInput.getText().delete(i, index);
	} else {
	  this.chatActivity.messageInput.getText().delete(index - 1, index);
	}
      }
    }else{
      // With facesPerPage 20, position 3 on page 2 gives faceIndex = 43. The emoji map's value order and
      // faceTokens must line up at every faceIndex.
      int faceIndex = this.chatActivity.facePageIndex * ImApp.facesPerPage + position;
      Bitmap faceBitmap = BitmapFactory.decodeResource(this.chatActivity.getResources(), ((Integer)ImApp.getInstance().getEmojiMap().values().toArray()[faceIndex]).intValue());
      if (faceBitmap != null) {
      int height = faceBitmap.getHeight();
      int width = faceBitmap.getWidth();
      Matrix matrix = new Matrix();
      // Each axis is scaled separately to 40 pixels, so an 80 by 60 bitmap gets scaleX 0.5 and
      // scaleY about 0.667 and comes out 40 by 40.
      float scaleY = 40.0F / height;
      float scaleX = 40.0F / width;
      matrix.postScale(scaleX, scaleY);
      Bitmap scaledBitmap = Bitmap.createBitmap(faceBitmap, 0, 0, width, height, matrix, true);
      ImageSpan imageSpan = new ImageSpan(this.chatActivity, scaledBitmap);
      String token = (String)this.chatActivity.faceTokens.get(faceIndex);
      SpannableString spannable = new SpannableString(token);
      int start = token.indexOf('[');
      int end = token.indexOf(']');
      // The span covers the first '[' through the first ']', hence end + 1.
      spannable.setSpan(imageSpan, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // The span-bearing token goes at the end of the text, not at the cursor.
      this.chatActivity.messageInput.append(spannable);
      } else {
	      // Without an image, the token's plain text goes in at the cursor and the cursor moves
	      // past it, so a 7-character token inserted at cursor 3 leaves the cursor at 10.
	      String current = this.chatActivity.messageInput.getText().toString();
	      index = this.chatActivity.messageInput.getSelectionStart();
	      StringBuilder sb = new StringBuilder(current);
	      sb.insert(index, (String)this.chatActivity.faceTokens.get(faceIndex));
	      this.chatActivity.messageInput.setText(sb.toString());
	      this.chatActivity.messageInput.setSelection(index + ((String)this.chatActivity.faceTokens.get(faceIndex)).length());
      }
    }
  }
}
