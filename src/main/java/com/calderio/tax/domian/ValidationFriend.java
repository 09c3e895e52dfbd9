/*
 * Holds one validation request and flattens it to an Android Parcel. A request carries its
 * message, the ids and group ids of both sides, the requesting user's full Users record, the
 * answer and the update time. createFromParcel reads values in exactly the order writeToParcel
 * writes them. The nested Users is written with writeParcelable and read back through Users' own
 * CREATOR. Both methods must change together whenever a field is added.
 */
package com.calderio.tax.domian;

import android.os.Parcel;
import android.os.Parcelable;

public class ValidationFriend implements Parcelable {
	/**
	 * This is a raw Creator whose createFromParcel and newArray narrow their return types to
	 * ValidationFriend.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public ValidationFriend createFromParcel(Parcel in) {
			ValidationFriend valFriend = new ValidationFriend();
			valFriend.addmsg = in.readString();
			// Each Long read here is boxed from a primitive, so it is never null after
			// unparcelling.
			valFriend.requestTime = in.readLong();
			valFriend.fromInfo = in.readString();
			valFriend.type = in.readString();
			valFriend.fromid = in.readLong();
			valFriend.toid =in.readLong();
			valFriend.fromaliasnick = in.readString();
			valFriend.fromuserid = in.readLong();
			valFriend.touserid = in.readLong();
			valFriend.fromusergroupid = in.readString();
			// The Users class loader lets the Parcel build the nested Users from the class name
			// that writeParcelable stored. A null fromuser written by writeParcelable reads back
			// as null.
			valFriend.fromuser = in.readParcelable(Users.class.getClassLoader());
			valFriend.tousergroupid = in.readString();
			valFriend.agreeornot = in.readString();
			valFriend.updatetimestamp = in.readLong();
			return valFriend;
		}
		@Override
		public ValidationFriend[] newArray(int size) {
			return new ValidationFriend[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * requestTime, fromid, toid, fromuserid and touserid are unboxed and must be non-null before
	 * writing. Strings may be null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(addmsg);
		dest.writeLong(requestTime);
		dest.writeString(fromInfo);
		dest.writeString(type);
		dest.writeLong(fromid);
		dest.writeLong(toid);
		dest.writeString(fromaliasnick);
		dest.writeLong(fromuserid);
		dest.writeLong(touserid);
		dest.writeString(fromusergroupid);
		// Writes the class name of fromuser ahead of its fields, which is what lets readParcelable
		// find Users.CREATOR. The flags are passed on unchanged.
		dest.writeParcelable(fromuser, flags);
		dest.writeString(tousergroupid);
		dest.writeString(agreeornot);
		// updatetimestamp is a primitive long, so unlike the boxed ids it needs no null check.
		dest.writeLong(updatetimestamp);
	}
	/**
	 * 验证消息
	 */
	String addmsg;
	/**
	 * 请求的时间
	 */
	Long requestTime;
	String fromInfo;
	/**
	 * 验证消息类型
	 */
	String type;
	/**
	 * 请求的群id
	 */
	Long fromid;
	/**
	 * 被请求的人的id
	 */
	Long toid;
	/**
	 * 请求的人的昵称
	 */
	String fromaliasnick;
	/**
	 * 请求的userid
	 */
	Long fromuserid;
	/**
	 * 被请求的userid
	 */
	Long touserid;
	/**
	 * 请求方的groupid
	 */
	String fromusergroupid;
	/**
	 * 请求方
	 */
	Users fromuser;
	/**
	 * 被请求方的groupid
	 */
	String tousergroupid;
	/**
	 * 是否同意
	 */
	String agreeornot;
	/**
	 * 最后更新时间
	 */
	long updatetimestamp;
	
	public String getAddmsg() {
		return addmsg;
	}
	public String getAgreeornot() {
		return agreeornot;
	}
	public String getFromInfo() {
		return fromInfo;
	}
	public String getFromaliasnick() {
		return fromaliasnick;
	}
	public Long getFromid() {
		return fromid;
	}
	public Users getFromuser() {
		return fromuser;
	}
	public String getFromusergroupid() {
		return fromusergroupid;
	}
	public Long getFromuserid() {
		return fromuserid;
	}
	public Long getRequestTime() {
		return requestTime;
	}
	public Long getToid() {
		return toid;
	}
	public String getTousergroupid() {
		return tousergroupid;
	}
	public Long getTouserid() {
		return touserid;
	}
	public String getType() {
		return type;
	}
	public long getUpdatetimestamp() {
		return updatetimestamp;
	}
	public void setAddmsg(String addmsg) {
		this.addmsg = addmsg;
	}
	public void setAgreeornot(String agreeornot) {
		this.agreeornot = agreeornot;
	}
	public void setFromInfo(String fromInfo) {
		this.fromInfo = fromInfo;
	}
	public void setFromaliasnick(String fromaliasnick) {
		this.fromaliasnick = fromaliasnick;
	}
	public void setFromid(Long fromid) {
		this.fromid = fromid;
	}
	public void setFromuser(Users fromuser) {
		this.fromuser = fromuser;
	}
	public void setFromusergroupid(String fromusergroupid) {
		this.fromusergroupid = fromusergroupid;
	}
	public void setFromuserid(Long fromuserid) {
		this.fromuserid = fromuserid;
	}
	public void setRequestTime(Long requestTime) {
		this.requestTime = requestTime;
	}
	public void setToid(Long toid) {
		this.toid = toid;
	}
	public void setTousergroupid(String tousergroupid) {
		this.tousergroupid = tousergroupid;
	}
	public void setTouserid(Long touserid) {
		this.touserid = touserid;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUpdatetimestamp(long updatetimestamp) {
		this.updatetimestamp = updatetimestamp;
	}
}
