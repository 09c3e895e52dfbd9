/*
 * Backs the chat list with MsgRecord items. Incoming messages use a left-hand layout (a separate
 * one for group talk), and the user's own messages use a right-hand layout. getView builds each
 * avatar URL from the sender id and an update timestamp. It then shows either an image attachment
 * (fetched remotely for incoming messages, read from a local file for outgoing ones) or text whose
 * emoji tags formatText turns into inline bitmaps. The per-row listeners receive the adapter and
 * holder and act back through context, actionDialog and setSelectedPosition. setMessages swaps the
 * list and redraws it.
 */
package com.calderio.tax.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.network.EmojiParser;
import app.network.TimeFormatter;
import app.network.UserPrefs;
import com.calderio.tax.ImApp;
import com.calderio.tax.AppConfig;
import com.calderio.tax.domian.FriendInfo;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.domian.MsgRecord;
import com.calderio.tax.domian.Users;
import com.calderio.tax.info.R;
import com.calderio.tax.info.image.DisplayOptionsFactory;
import com.calderio.tax.info.modules.MBaseModule;
import com.calderio.tax.info.views.TwoButtonDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;
import java.util.regex.Matcher;

public final class ChatAdapter extends BaseAdapter {

	private List messages;
	Context context;
	/**
	 * -1 means no row is selected. ImageClickListener sets it when an image is tapped.
	 */
	private int selectedPosition = -1;
	private LayoutInflater inflater ;

	/**
	 * Package-visible so LongClickListener can show it and tag it with the pressed row.
	 */
	TwoButtonDialog actionDialog;

	/**
	 * getView reads isShowHead from these prefs to decide whether outgoing rows keep their avatar.
	 */
	private UserPrefs settings;

	/**
	 * Used only for incoming attachment images. It shows a placeholder while loading or for empty
	 * URIs, caches in memory and on disk, scales exactly, and fades in over 300 ms. RGB_565 takes
	 * 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	DisplayImageOptions options =
			new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.friends_sends_pictures_no)
			.showImageForEmptyUri(R.drawable.friends_sends_pictures_no)
			.cacheInMemory(true)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Stores the given list reference, then asks the list view to redraw.
	 */
	public void setMessages(List messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	/**
	 * Returns a spannable copy of the text. Each tag matched by FACE_TAG_PATTERN that is also a
	 * key in the app's emoji map is drawn as its bitmap; unknown tags stay as plain text.
	 */
	private CharSequence formatText (String message) {

		// A fully bracketed message gets one trailing space; for example "[smile]" becomes
		// "[smile] ", so a span can never end exactly at the end of the text.
		if (message.startsWith("[") && message.endsWith("]")) {
			message +=" ";
		}

		SpannableString spannable = SpannableString.valueOf(message);



		Matcher matcher =  EmojiParser.FACE_TAG_PATTERN.matcher(spannable);
		int start = 0;

		Bitmap b;
		while (matcher.find()) {
			String faceStr = matcher.group(0);
			start = matcher.start();
			int end = matcher.end();

			if (ImApp.getInstance().getEmojiMap().containsKey(faceStr)) {

				// The map values are drawable resource ids. decodeResource returns null for an id
				// it cannot decode, and that tag is then left as text.
				int id = (Integer) ImApp.getInstance().getEmojiMap().get(faceStr);
				Resources r = context.getResources();
				b = BitmapFactory.decodeResource(r, id);

				if (b != null) {
					ImageSpan is = new ImageSpan(this.context, b, ImageSpan.ALIGN_BASELINE);
					// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image
					// span.
					spannable.setSpan(is, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return spannable;
	}

	/**
	 * mDialog is kept for LongClickListener. settings comes from the ImApp singleton, so the app
	 * instance must exist before any adapter is built.
	 */
	public ChatAdapter(Context context, List messages, TwoButtonDialog mDialog) {
		super () ;
		this.context = context;
		this.messages = messages;
		inflater = LayoutInflater.from(context);

		settings = ImApp.getInstance().getPushMsgPrefs();

		this.actionDialog = mDialog;
	}

	@Override
	public int getCount() {
		// messages must be non-null; both count and item lookups dereference it.
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		int layoutID;

		// isComMsg 1 marks an incoming message; any other value is laid out as the user's own.
		MsgRecord msg = (MsgRecord) messages.get(position);
		int isComMsg = msg.getIsComMeg();

		ChatViewHolder holder;

		String id = "";
		String attrName="";
		String imgCode="";
		// A recycled row is reused only when it carries a holder under the position-based key.
		// Otherwise a new layout is inflated and its views are looked up again.
		if (convertView != null && convertView.getTag(2130837696+position)!=null) {
			holder = (ChatViewHolder) convertView.getTag(2130837696+position);

		} else {
			holder = new ChatViewHolder();

			// Group talk uses the layout with a sender-nick field. The friend layout leaves
			// nickView null, so the nick step further down is skipped for it.
			if (isComMsg == 1) {
				if (!msg.getType().equals("grouptalk")) {
					layoutID = R.layout.friend_chat_item_left;
					convertView = inflater.inflate(layoutID, null);
				}
				if (msg.getType().equals("grouptalk")) {
					layoutID = R.layout.group_chat_item_left;
					convertView = inflater.inflate(layoutID, null);
					holder.nickView = (TextView) convertView.findViewById(R.id.tv_fromnick);

				}
				Friends friend = FriendInfo.GetFriends(msg.getFromid());
				if (friend != null) {
					// For sender 42 with timestamp 1700 the key is "F42&updatetimestamp=1700". An
					// unknown sender gets an empty key, so the avatar URL is the bare base.
					id = "F"+msg.getFromid() + "&updatetimestamp=" + friend.getUpdatetimestamp();
				} else {
					id = "";
				}

				// incoming images are referenced by their code attribute
				if ((EmojiParser.hasAttribute(msg.getTalkmsg(), "code"))
						&& (EmojiParser.hasAttribute(msg.getTalkmsg(), "url"))) {
					// A non-empty attrName later enables the image click listener. Incoming rows
					// pass "code", and the image is then fetched from the server by that code.
					attrName = "code";
					imgCode = EmojiParser.getAttribute(msg.getTalkmsg(), attrName);
				} else {
					imgCode = "";
				}
			}else{
				layoutID = R.layout.chat_item_right;
				convertView = inflater.inflate(layoutID, null);
				// Looks up the logged-in user by account name through the app's database helper.
				// The context must be an MBaseModule, or this cast throws.
				Users users = ((ImApp) ((MBaseModule)context)		.getApplication()).getDbHelper()
						.loadUserByName(AppConfig.currentUserAccount);
				
				// With no user row the timestamp part is empty, for example "F7&updatetimestamp=".
				id = "F"+AppConfig.currentUserId + "&updatetimestamp="+ (users != null ? users.getUpdatetimestamp() : "");
				
				// outgoing images are referenced by their local url attribute
				if ((EmojiParser.hasAttribute(msg.getTalkmsg(), "code"))
						&& (EmojiParser.hasAttribute(msg.getTalkmsg(), "url"))) {
					attrName = "url";
					imgCode = EmojiParser.getAttribute(msg.getTalkmsg(), attrName);

				} else {
					imgCode = "";
				}
			}

			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.icon);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.datetime);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.img_info);
			
			holder.progressBar = (ProgressBar) convertView						
					.findViewById(R.id.progressBar1);

			convertView.setTag(Integer.valueOf(2130837696+position));
		}


		// The timestamp is unboxed here, so a message without one throws.
		holder.timeView.setText(TimeFormatter.formatDateLabel(msg.getTimestamp().longValue()));
		holder.timeView.setVisibility(View.VISIBLE);
		
		if (holder.avatarView != null) {

			// The avatar view is tagged with its key before the load starts.
			holder.avatarView.setTag(id);
			StringBuffer avatarUrl = new StringBuffer(AppConfig.avatarUrl);
			avatarUrl.append(id);

			ImageLoader.getInstance()
				.displayImage(avatarUrl.toString(),holder.avatarView,DisplayOptionsFactory.createDisplayOptions());
		}

		// Only the user's own rows obey the show-head preference; incoming avatars are always
		// shown.
		if (isComMsg == 0 && !settings.isShowHead()) {
			holder.avatarView.setVisibility(View.GONE);
		}

		// set fromNick
		if(holder.nickView!=null) {

			holder.nickView.setText(msg.getFromNick());
		}

		// A message carrying both the "code" and "url" attributes is shown as an image instead of
		// text.
		if (EmojiParser.hasAttribute(msg.getTalkmsg(), "code")
				&& EmojiParser.hasAttribute(msg.getTalkmsg(), "url")) {

			// hide the text
			holder.textView.setVisibility(View.GONE);

			// show the image
			holder.imageView.setVisibility(View.VISIBLE);


			if(isComMsg==1){
				StringBuffer imageUrl = new StringBuffer(AppConfig.imageUrl);

				String imagename;
				// The image name is the code without its first character. Messages whose res is
				// "pc" use that name as is; all others add ".PNG". For example, code "x123"
				// appends "123" or "123.PNG". The full URL goes into the view tag for
				// ImageClickListener.
				if(msg.getRes().equals("pc")) {
					imagename = imgCode.substring(1, imgCode.length());
					imageUrl.append(imagename);
				}else {

					imagename = imgCode.substring(1, imgCode.length());
					imageUrl.append(imagename+".PNG");
				}
				holder.imageView.setTag(imageUrl.toString());

				// ChatImageListener shows this row's progress bar while the load runs and hides it
				// on completion, cancellation or failure.
				ImageLoader.getInstance().displayImage(imageUrl.toString(), holder.imageView, options, new ChatImageListener(this, holder));

			}
			else{
				if (holder.imageView != null) {
					holder.imageView.setTag(imgCode);
					ImageLoader.getInstance().displayImage("file:///"+imgCode, holder.imageView);
					holder.progressBar.setVisibility(View.GONE);
				} else{
					holder.progressBar.setVisibility(View.GONE);
					holder.imageView.setBackgroundResource(R.drawable.friends_sends_pictures_no);
				}
			}

		}
		else {
			// hide the image
			holder.imageView.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.textView.setVisibility(View.VISIBLE);
			String message = msg.getTalkmsg();
			holder.textView.setText(formatText(EmojiParser.restoreFaceTags(message)), TextView.BufferType.SPANNABLE);
		}


		// attrName is set only while building a new row for an image message, so only those rows
		// get the click listener in this call.
		if(!attrName.equals("")) {

			holder.imageView.setOnClickListener(new ImageClickListener(this,position,holder,attrName));
		}

		if (holder.textView != null) {
			// Every text row gets a long-click listener that opens actionDialog for this position.
			holder.textView.setOnLongClickListener(new LongClickListener(this,position));

		}


		return convertView;
	}
}
