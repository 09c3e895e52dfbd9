/*
 * Holds one chat message (sender and receiver ids, text, a resource string, timestamps and flags)
 * and flattens it to an Android Parcel so it can pass between components. writeToParcel and the
 * CREATOR's createFromParcel must handle the fields in the same order and with the same Parcel
 * type, because a parcel stores values by position only. A new field has to go into both methods
 * at matching positions. Getters and setters give plain access to the package-private fields.
 */
package com.calderio.tax.domian;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgRecord implements Parcelable{
	Long id;
	Long fromid;
	Long toid;

	String res;
	Long timestamp;
	Long updatetimestamp;
	String talkmsg;
	/**
	 * Defaults to 0 so that an unset icon still parcels, since writeToParcel unboxes it with
	 * writeInt.
	 */
	Integer iconid=0;
	String type;
	Long userid;
	Long classid;
	/**
	 * 用户昵称
	 */
	String fromNick;
	/**
	 * These are the codes stored in msgType, whose default of 0 matches none of them.
	 */
	public final static int MESSAGE_TYPE_TEXT = 1;  //标识发送文字消息
	public final static int MESSAGE_TYPE_IMG = 2;		//标识发送图片消息
	public final static int MESSAGE_TYPE_FILE = 3;		//标识发送文件消息
	Integer msgType=0;
	int isNew;//是否是新信息
	/**
	 * Has no default, so it must be set before writeToParcel, which unboxes it with writeInt.
	 */
	Integer isComMeg;//0是来的消息，1是发的消息
	@Override
	public int describeContents() {
		return 0;
	}

	public Long getClassid() {
		return classid;
	}

	public String getFromNick() {
		return fromNick;
	}

	public Long getFromid() {
		return fromid;
	}

	public Integer getIconid() {
		return iconid;
	}

	public Long getId() {
		return id;
	}

	public Integer getIsComMeg() {
		return isComMeg;
	}

	public int getIsNew() {
		return isNew;
	}

	public Integer getMsgType() {
		return msgType;
	}

	public String getRes() {
		return res;
	}

	public String getTalkmsg() {
		return talkmsg;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public Long getToid() {
		return toid;
	}

	public String getType() {
		return type;
	}

	public Long getUpdatetimestamp() {
		return updatetimestamp;
	}

	public Long getUserid() {
		return userid;
	}

	public void setClassid(Long classid) {
		this.classid = classid;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public void setFromid(Long fromid) {
		this.fromid = fromid;
	}

	public void setIconid(Integer iconid) {
		this.iconid = iconid;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIsComMeg(Integer isComMeg) {
		this.isComMeg = isComMeg;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public void setTalkmsg(String talkmsg) {
		this.talkmsg = talkmsg;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setToid(Long toid) {
		this.toid = toid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdatetimestamp(Long updatetimestamp) {
		this.updatetimestamp = updatetimestamp;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}


	public static final Creator CREATOR = new Creator() {

		@Override
		public MsgRecord[] newArray(int size) {
			return new MsgRecord[size];
		}

		@Override
		public MsgRecord createFromParcel(Parcel in) {
			MsgRecord msgRecord = new MsgRecord();
			// Reads in exactly the order writeToParcel writes. Every Long and Integer comes back
			// non-null, because each is read as a primitive and then boxed.
			msgRecord.id  = in.readLong();
			msgRecord.fromid  = in.readLong();
			msgRecord.toid  = in.readLong();
			msgRecord.fromNick = in.readString();
			msgRecord.type = in.readString();
			msgRecord.timestamp = in.readLong();
			msgRecord.talkmsg = in.readString();
			msgRecord.res = in.readString();
			msgRecord.msgType = in.readInt();
			msgRecord.isNew = in.readInt();
			msgRecord.isComMeg =  in.readInt();
			msgRecord.classid = in.readLong();
			msgRecord.iconid = in.readInt();
			msgRecord.userid = in.readLong();
			msgRecord.updatetimestamp = in.readLong();
			return msgRecord;
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id, fromid, toid, timestamp, msgType, isComMeg, classid, iconid, userid and
		// updatetimestamp are unboxed below. Each must be non-null, or a NullPointerException
		// stops the write. The string fields may be null.
		dest.writeLong(id);
		dest.writeLong(fromid);
		dest.writeLong(toid);
		dest.writeString(fromNick);
		dest.writeString(type);
		dest.writeLong(timestamp);
		dest.writeString(talkmsg);
		dest.writeString(res);
		dest.writeInt(msgType);
		dest.writeInt(isNew);
		dest.writeInt(isComMeg);
		dest.writeLong(classid);
		dest.writeInt(iconid);
		dest.writeLong(userid);
		dest.writeLong(updatetimestamp);
	}

}
