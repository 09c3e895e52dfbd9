/*
 * Holds one group member's user id, name, self-chosen nick, age, sex, admin and master markers and
 * update time, and moves them through an Android Parcel. The parcel order is one long, two
 * strings, four ints and one long, and writeToParcel and createFromParcel must stay in step with
 * it. Apart from userid, every numeric field is primitive and reads back as 0 when never set.
 */
package com.calderio.tax.domian;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupMember implements Parcelable{
	Long userid;
	String uname;
	String selfnick;
	int age;
	int sex;
	/**
	 * Plain ints defaulting to 0; nothing in this class gives their values any other meaning.
	 */
	int isadmin;
	int ismaster;
	long updatetimestamp;
	public int getAge() {
		return age;
	}
	public int getIsadmin() {
		return isadmin;
	}
	public int getIsmaster() {
		return ismaster;
	}
	public String getSelfnick() {
		return selfnick;
	}

	public int getSex() {
		return sex;
	}

	public String getUname() {
		return uname;
	}
	public long getUpdatetimestamp() {
		return updatetimestamp;
	}
	public Long getUserid() {
		return userid;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public void setIsadmin(int isadmin) {
		this.isadmin = isadmin;
	}
	public void setIsmaster(int ismaster) {
		this.ismaster = ismaster;
	}
	public void setSelfnick(String selfnick) {
		this.selfnick = selfnick;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public void setUpdatetimestamp(long updatetimestamp) {
		this.updatetimestamp = updatetimestamp;
	}
	public void setUserid(Long userid) {
		this.userid = userid;
	}
	@Override
	public int describeContents() {// 返回当前对象的内容描述
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {// 将当前对象写入序列化结构中
		// A field added or moved here needs the matching read at the same position in
		// createFromParcel.
		dest.writeLong(userid);
		dest.writeString(uname);
		dest.writeString(selfnick);
		dest.writeInt(age);
		dest.writeInt(sex);
		dest.writeInt(isadmin);
		dest.writeInt(ismaster);
		dest.writeLong(updatetimestamp);

	}
	public static	final	Parcelable.Creator<GroupMember>	CREATOR	=	new	Parcelable.Creator<GroupMember>()	{
		//	从	序列化后的对象中创建原始类型
		@Override
		public	GroupMember	createFromParcel(Parcel	in)	{
			GroupMember	rInfo	=	new	GroupMember();
			// readLong autoboxes, so a restored member always has a non-null userid.
			rInfo.userid=in.readLong();
			rInfo.uname=in.readString();
			rInfo.selfnick=in.readString();
			rInfo.age = in.readInt();
			rInfo.sex = in.readInt();
			rInfo.isadmin = in.readInt();
			rInfo.ismaster = in.readInt();
			rInfo.updatetimestamp = in.readLong();

			return	rInfo;
		}
		//	创建	指定长度的原始类型数组
		@Override
		public	GroupMember[]	newArray(int	size)	{
			// The new array has every slot null until the caller fills it.
			return	new	GroupMember[size];
		}
	};

}
