/*
 * Holds one user's profile (name, nickname, password, age, sex, company id, status flags, contact
 * details, registration date and time, icon and update time) and flattens it to an Android Parcel.
 * writeToParcel and the CREATOR's createFromParcel must handle the fields in the same order and
 * with the same Parcel type, because a parcel stores values by position only. The parcel order
 * differs from the order the fields are declared in. A new field therefore has to be placed at
 * matching spots in both methods, not by declaration order.
 */
package com.calderio.tax.domian;

import android.os.Parcel;
import android.os.Parcelable;

public class Users implements Parcelable {
	Long id;
	String name;
	String selfnick;
	String passwd;
	Integer age;
	Integer sex;
	Long companyid;
	Long lastActionTime;
	Integer status;
	Integer verify;
	Integer flag;
	String address;
	String mail;
	String sign;
	String regDate;
	String regTime;
	/**
	 * These two are primitive int and long, so they default to 0 and parcel without any null
	 * check.
	 */
	int iconid;
	long updatetimestamp;
	
	@Override
	public int describeContents() {
		return 0;
	}
	public String getAddress() {
		return address;
	}
	public Integer getAge() {
		return age;
	}
	public Long getCompanyid() {
		return companyid;
	}
	public Integer getFlag() {
		return flag;
	}
	public int getIconid() {
		return iconid;
	}
	public Long getId() {
		return id;
	}
	public Long getLastActionTime() {
		return lastActionTime;
	}
	public String getMail() {
		return mail;
	}
	public String getName() {
		return name;
	}
	public String getPasswd() {
		return passwd;
	}
	public String getRegDate() {
		return regDate;
	}
	public String getRegTime() {
		return regTime;
	}
	public String getSelfnick() {
		return selfnick;
	}
	public Integer getSex() {
		return sex;
	}
	public String getSign() {
		return sign;
	}
	public Integer getStatus() {
		return status;
	}
	public long getUpdatetimestamp() {
		return updatetimestamp;
	}
	public Integer getVerify() {
		return verify;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAge(Integer age) {
		this.age = age;
	}
	public void setCompanyid(Long companyid) {
		this.companyid = companyid;
	}
	public void setFlag(Integer flag) {
		this.flag = flag;
	}
	public void setIconid(int iconid) {
		this.iconid = iconid;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setLastActionTime(Long lastActionTime) {
		this.lastActionTime = lastActionTime;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}
	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}
	public void setSelfnick(String selfnick) {
		this.selfnick = selfnick;
	}
	public void setSex(Integer sex) {
		this.sex = sex;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public void setUpdatetimestamp(long updatetimestamp) {
		this.updatetimestamp = updatetimestamp;
	}
	public void setVerify(Integer verify) {
		this.verify = verify;
	}


	public static final Creator CREATOR = new Creator() {

		@Override
		public Users[] newArray(int size) {
			return new Users[size];
		}

		@Override
		public Users createFromParcel(Parcel in) {
			// Every Integer and Long read here comes back non-null, since each is read as a
			// primitive and then boxed.
			Users users = new Users();
			users.id  = in.readLong();
			users.name  = in.readString();
			users.selfnick = in.readString();
			users.passwd = in.readString();
			users.age = in.readInt();
			users.sex = in.readInt();
			users.regDate = in.readString();
			users.regTime = in.readString();
			users.companyid =  in.readLong();
			users.lastActionTime = in.readLong();
			users.status = in.readInt();
			users.flag = in.readInt();
			users.iconid = in.readInt();
			users.address = in.readString();
			
			// verify follows address here, just as writeInt(verify) follows writeString(address)
			// in writeToParcel. Moving either one alone would shift every later value.
			users.verify = in.readInt();
			users.mail = in.readString();
			users.sign = in.readString();
			
			users.updatetimestamp = in.readLong();
			return users;
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id, age, sex, companyid, lastActionTime, status, flag and verify are unboxed below and
		// must be non-null, or a NullPointerException stops the write. The string fields may be
		// null.
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(selfnick);
		// The password string is written into the parcel as it is.
		dest.writeString(passwd);
		dest.writeInt(age);
		dest.writeInt(sex);
		dest.writeString(regDate);
		dest.writeString(regTime);
		dest.writeLong(companyid);
		dest.writeLong(lastActionTime);
		dest.writeInt(status);
		dest.writeInt(flag);
		dest.writeInt(iconid);
		dest.writeString(address);
		dest.writeInt(verify);
		dest.writeString(mail);
		dest.writeString(sign);
		dest.writeLong(updatetimestamp);
	}

}
