/*
 * Holds one record of boxed ids, a nickname and alias, a group id string, a type and a status,
 * each read and replaced through a getter and setter pair. Every field is private and starts as
 * null until its setter runs, so callers unboxing status or the Long ids must expect null. The
 * class declares the Parcelable contract alongside its accessors.
 */
package com.calderio.tax.domian;

import android.os.Parcel;
import android.os.Parcelable;

public class ComOrgs  implements Parcelable{
	private Long userid;
	private String type;
	private Long companyid;
	private String nick;
	private String aliasNick;
	private Long childorgid;
	private String groupid;
	/**
	 * Boxed Integer: getStatus returns null, not 0, when never set.
	 */
	private Integer status;
	public String getAliasNick() {
		return aliasNick;
	}
	public Long getChildorgid() {
		return childorgid;
	}
	public Long getCompanyid() {
		return companyid;
	}
	public String getGroupid() {
		return groupid;
	}
	public String getNick() {
		return nick;
	}
	public Integer getStatus() {
		return status;
	}
	public String getType() {
		return type;
	}
	public Long getUserid() {
		return userid;
	}
	public void setAliasNick(String aliasNick) {
		this.aliasNick = aliasNick;
	}
	public void setChildorgid(Long childorgid) {
		this.childorgid = childorgid;
	}
	public void setCompanyid(Long companyid) {
		this.companyid = companyid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUserid(Long userid) {
		this.userid = userid;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
	/**
	 * Parcelable的必要条件
	 */
	public static final Parcelable.Creator<ComOrgs> CREATOR = new Parcelable.Creator<ComOrgs>() {

		@Override
		public ComOrgs createFromParcel(Parcel source) {
			return null;
		}

		@Override
		public ComOrgs[] newArray(int size) {
			return null;
		}
	};

}
