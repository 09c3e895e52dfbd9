/*
 * Holds one contact record with ids, group id and text, names, type, two status values, icon, sex,
 * pinyin, sign and an update time. It moves through an Android Parcel and sorts through compareTo.
 * writeToParcel and createFromParcel must keep the same field order. FriendInfo indexes these
 * records by getFriendid and, in its group list, by getGroupid.
 */
package com.calderio.tax.domian;

import app.network.PinyinInitials;

import android.os.Parcel;
import android.os.Parcelable;

public class Friends implements Parcelable,Comparable<Friends> {
	Long userid;
	Long friendid;
	String groupid;
	String grouptext;
	String aliasNick;
	String nick;
	String type;
	Integer pcStatus;
	Integer phStatus;
	/**
	 * Starts at 0 rather than null, unlike the other boxed fields.
	 */
	Integer iconid=0;
	Integer sex;
	String pinyin;
	String sign;
	long updatetimestamp;

	public String getAliasNick() {
		return aliasNick;
	}
	public Long getFriendid() {
		return friendid;
	}
	public String getGroupid() {
		return groupid;
	}
	public String getGrouptext() {
		return grouptext;
	}
	public Integer getIconid() {
		return iconid;
	}
	public String getNick() {
		return nick;
	}
	public Integer getPcStatus() {
		return pcStatus;
	}
	public Integer getPhStatus() {
		return phStatus;
	}
	
	public String getPinyin() {
		return pinyin;
	}
	public Integer getSex() {
		return sex;
	}
	public String getSign() {
		return sign;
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
	public void setAliasNick(String aliasNick) {
		this.aliasNick = aliasNick;
	}
	public void setFriendid(Long friendid) {
		this.friendid = friendid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public void setGrouptext(String grouptext) {
		this.grouptext = grouptext;
	}
	public void setIconid(Integer iconid) {
		this.iconid = iconid;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public void setPcStatus(Integer pcStatus) {
		this.pcStatus = pcStatus;
	}
	public void setPhStatus(Integer phStatus) {
		this.phStatus = phStatus;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public void setSex(Integer sex) {
		this.sex = sex;
	}
	public void setSign(String sign) {
		this.sign = sign;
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
	/********************************************************/
	/** 实现 Parcelable 需要的方法 **/
	/**********************************************************/
	@Override
	public int describeContents() {//	返回当前对象的内容描述
		// Returns 0 because no field holds a file descriptor.
		return	0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {//将当前对象写入序列化结构中
		// Order: two longs, five strings, four ints, two strings, one long; createFromParcel reads
		// the same sequence.
		dest.writeLong(userid);
		dest.writeLong(friendid);
		dest.writeString(groupid);
		dest.writeString(grouptext);
		dest.writeString(aliasNick);
		dest.writeString(nick);
		dest.writeString(type);
		dest.writeInt(pcStatus);
		dest.writeInt(phStatus);	
		dest.writeInt(iconid);
		dest.writeInt(sex);
		dest.writeString(pinyin);
		dest.writeString(sign);
		dest.writeLong(updatetimestamp);
	}
   
    public static	final	Parcelable.Creator<Friends>	CREATOR	=	new	Parcelable.Creator<Friends>()	{
		//	从	序列化后的对象中创建原始类型
		@Override
		public	Friends	createFromParcel(Parcel	in)	{
			Friends	rInfo	=	new	Friends();
			// readLong and readInt autobox, so every boxed field of a restored Friends is
			// non-null.
			rInfo.userid=in.readLong();
			rInfo.friendid = in.readLong();
			rInfo.groupid = in.readString();
			rInfo.grouptext = in.readString();
			rInfo.aliasNick= in.readString();
			rInfo.nick = in.readString();
			rInfo.type = in.readString();
			rInfo.pcStatus=in.readInt();
			rInfo.phStatus=in.readInt();
			rInfo.iconid=in.readInt();
			rInfo.sex=in.readInt();
			rInfo.pinyin = in.readString();
			rInfo.sign = in.readString();
			rInfo.updatetimestamp=in.readLong();
			return	rInfo;
		}
		//	创建	指定长度的原始类型数组
		@Override
		public	Friends[]	newArray(int	size)	{
			// The new array has every slot null until the caller fills it.
			return	new	Friends[size];
		}
	};
	@Override
	public int compareTo(Friends another) {
		// Order by PC status, then phone status (both descending), then by pinyin of the nick
		String isphCom = String.valueOf(phStatus);
		String ispcCom = String.valueOf(pcStatus);
		String phAnotherCom = String.valueOf(another.getPhStatus());
		String pcAnotherCom = String.valueOf(another.getPcStatus());
		int phI = isphCom.compareTo(phAnotherCom);
		int pcI = ispcCom.compareTo(pcAnotherCom);	
		// The initials are computed for both nicks on every call, even when a status difference
		// decides the result.
		String pinyinCom =PinyinInitials.initialsOf(nick);
		String pinyinAnotherCom =PinyinInitials.initialsOf(another.getNick());
		int pinyinI = pinyinCom.compareTo(pinyinAnotherCom);	
		// When pcStatus differs, the result comes from it alone whatever phStatus does. phStatus
		// decides only when the pc values match, and the pinyin order applies only when both
		// statuses are equal.
		boolean bothDiffer=(!phStatus.equals(another.getPhStatus())&&!pcStatus.equals(another.getPcStatus()));
		boolean onlyPcDiffers=(phStatus.equals(another.getPhStatus())&&!pcStatus.equals(another.getPcStatus()));
		boolean onlyPhDiffers=(!phStatus.equals(another.getPhStatus())&&pcStatus.equals(another.getPcStatus()));
		if(bothDiffer){return -pcI;}
		else if(onlyPcDiffers){return -pcI;}
		else if(onlyPhDiffers){return -phI;}
		return pinyinI;
		
		}

}
