/*
 * Holds one group record: a numeric id, a string group id, owner and class ids, names, type, last
 * message time, status, sign, verification, classification strings, master and admin markers and
 * an update time. It moves through an Android Parcel, and FriendInfo keys its group map on
 * getClassid. writeToParcel and createFromParcel must keep exactly the same order of fields and
 * types.
 */
package com.calderio.tax.domian;

import android.os.Parcel;
import android.os.Parcelable;

public class Groups implements Parcelable{
	Long id;
	String groupid;
	Long userid;
	Long classid;
	String nick;
	String aliasNick;
	String type;
	/**
	 * Boxed Long, so it is null until set.
	 */
	Long lastmsgtime;
	/**
	 * Starts at 0, so a newly built Groups reports a non-null status.
	 */
	Integer status = 0;
	String sign;
	int verify;
	String largeclass;
	String smallclass;
	int ismaster;
	int isadmin;
	long updatetimestamp;
	
	public String getAliasNick() {
		return aliasNick;
	}
	public Long getClassid() {
		return classid;
	}
	public String getGroupid() {
		return groupid;
	}
	public Long getId() {
		return id;
	}
	public int getIsadmin() {
		return isadmin;
	}
	public int getIsmaster() {
		return ismaster;
	}
	public String getLargeclass() {
		return largeclass;
	}
	public Long getLastmsgtime() {
		return lastmsgtime;
	}
	public String getNick() {
		return nick;
	}
	public String getSign() {
		return sign;
	}
	public String getSmallclass() {
		return smallclass;
	}
	public Integer getStatus() {
		return status;
	}
	public String getType() {
		return type;
	}
	public long getUpdatetimestamp() {
		return updatetimestamp;
	}
	public Long getUserid() {
		return userid;
	}
	public int getVerify() {
		return verify;
	}
	public void setAliasNick(String aliasNick) {
		this.aliasNick = aliasNick;
	}
	public void setClassid(Long classid) {
		this.classid = classid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setIsadmin(int isadmin) {
		this.isadmin = isadmin;
	}
	public void setIsmaster(int ismaster) {
		this.ismaster = ismaster;
	}
	public void setLargeclass(String largeclass) {
		this.largeclass = largeclass;
	}
	public void setLastmsgtime(Long lastmsgtime) {
		this.lastmsgtime = lastmsgtime;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}	
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setSmallclass(String smallclass) {
		this.smallclass = smallclass;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUpdatetimestamp(long updatetimestamp) {
		this.updatetimestamp = updatetimestamp;
	}
	public void setUserid(Long userid) {
		this.userid = userid;
	}
	public void setVerify(int verify) {
		this.verify = verify;
	}
	@Override
	public int describeContents() {// 返回当前对象的内容描述
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {// 将当前对象写入序列化结构中
		// Order: long, string, two longs, three strings, long, int, string, int, two strings, two
		// ints, long. Any change must be mirrored at the same position in createFromParcel.
		dest.writeLong(id);
		dest.writeString(groupid);
		dest.writeLong(userid);
		dest.writeLong(classid);
		dest.writeString(nick);
		dest.writeString(aliasNick);
		dest.writeString(type);
		dest.writeLong(lastmsgtime);
		dest.writeInt(status);
		dest.writeString(sign);
		dest.writeInt(verify);
		dest.writeString(largeclass);
		dest.writeString(smallclass);
		dest.writeInt(ismaster);
		dest.writeInt(isadmin);

		dest.writeLong(updatetimestamp);

	}
	
	public static	final	Parcelable.Creator<Groups>	CREATOR	=	new	Parcelable.Creator<Groups>()	{
		//	从	序列化后的对象中创建原始类型
		@Override
		public	Groups	createFromParcel(Parcel	in)	{
			Groups	rInfo	=	new	Groups();
			// readLong autoboxes into the Long fields, so id, userid, classid and lastmsgtime are
			// never null after a restore.
			rInfo.id = in.readLong();

			rInfo.groupid = in.readString();
			rInfo.userid = in.readLong();

			// Restored classid is the key FriendInfo.AddGroups and InitGroupInfo use for groupmap
			// lookups.
			rInfo.classid = in.readLong();
			rInfo.nick = in.readString();
			rInfo.aliasNick= in.readString();
			rInfo.type = in.readString();
			rInfo.lastmsgtime=in.readLong();
			rInfo.status=in.readInt();
			rInfo.sign = in.readString();
			rInfo.verify = in.readInt();
			rInfo.largeclass = in.readString();
			rInfo.smallclass = in.readString();
			rInfo.ismaster = in.readInt();
			rInfo.isadmin = in.readInt();

			rInfo.updatetimestamp = in.readLong();

			return	rInfo;
		}
		//	创建	指定长度的原始类型数组
		@Override
		public	Groups[]	newArray(int	size)	{
			// The new array has every slot null until the caller fills it.
			return	new	Groups[size];
		}
	};
	
}
