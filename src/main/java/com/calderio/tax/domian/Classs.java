/*
 * Holds one record of ids, a name, registration date and time, a sign, classification strings and
 * integer markers, and flattens it into an Android Parcel so it can be handed between components.
 * A Parcel carries no field names, so writeToParcel and the CREATOR's createFromParcel must walk
 * the fields in exactly the same order and with the same types. The getters and setters only read
 * and replace fields; nothing checks or converts a value.
 */
package com.calderio.tax.domian;

import android.os.Parcel;
import android.os.Parcelable;

public class Classs implements Parcelable{
	Long id;
	Long userid;
	String name;
	String regDate;
	String regTime;
	String sign;
	/**
	 * Primitive int, so it reads back as 0 when never set, unlike the boxed Integer fields below.
	 */
	int verify;
	String largeclass;
	String smallclass;
	Integer flag;
	Integer level;
	Integer membership;
	/**
	 * Primitive long: an unset object reports 0 here.
	 */
	long updatetimestamp;


	public Integer getFlag() {
		return flag;
	}
	public Long getId() {
		return id;
	}

	public String getLargeclass() {
		return largeclass;
	}

	public Integer getLevel() {
		return level;
	}

	public Integer getMembership() {
		return membership;
	}

	public String getName() {
		return name;
	}

	public String getRegDate() {
		return regDate;
	}

	public String getRegTime() {
		return regTime;
	}

	public String getSign() {
		return sign;
	}

	public String getSmallclass() {
		return smallclass;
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
	public void setFlag(Integer flag) {
		this.flag = flag;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setLargeclass(String largeclass) {
		this.largeclass = largeclass;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public void setMembership(Integer membership) {
		this.membership = membership;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}
	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setSmallclass(String smallclass) {
		this.smallclass = smallclass;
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



	/**********************************************************/
	/** 实现 Parcelable 需要的方法 **/
	/**********************************************************/
	@Override
	public int describeContents() {// 返回当前对象的内容描述
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {// 将当前对象写入序列化结构中
		// Written in this order: two longs, four strings, one int, two strings, three ints, one
		// long. A field added here needs a read at the same position in createFromParcel, or every
		// later read shifts onto the wrong bytes.
		dest.writeLong(id);
		dest.writeLong(userid);
		dest.writeString(name);
		dest.writeString(regDate);
		dest.writeString(regTime);
		dest.writeString(sign);
		dest.writeInt(verify);
		dest.writeString(largeclass);
		dest.writeString(smallclass);
		dest.writeInt(flag);
		dest.writeInt(level);
		dest.writeInt(membership);
		dest.writeLong(updatetimestamp);

	}
	/**
	 * Declared as the raw Creator type, so code reading through CREATOR itself sees Object and
	 * must cast to Classs.
	 */
	public static	final	Parcelable.Creator	CREATOR	=	new	Parcelable.Creator()	{
		//	从序列化后的对象中创建原始类型
		@Override
		public	Classs	createFromParcel(Parcel	in)	{
			Classs	rInfo	=	new	Classs();
			// readLong autoboxes into the Long fields, so a restored object never has a null id or
			// userid.
			rInfo.id = in.readLong();

			rInfo.userid = in.readLong();

			rInfo.name = in.readString();
			rInfo.regDate = in.readString();
			rInfo.regTime = in.readString();
			rInfo.sign = in.readString();
			rInfo.verify = in.readInt();
			rInfo.largeclass = in.readString();
			rInfo.smallclass = in.readString();
			rInfo.flag = in.readInt();	
			rInfo.level = in.readInt();
			rInfo.membership = in.readInt();	
			rInfo.updatetimestamp = in.readLong();
			return	rInfo;
		}
		//	创建指定长度的原始类型数组
		@Override
		public	Classs[]	newArray(int	size)	{
			// The new array has every slot null until the caller fills it.
			return	new	Classs[size];
		}
	};

}
