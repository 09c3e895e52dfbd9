/*
 * Summarises one conversation for a chat list: the other party's id and name, the latest message
 * and its time, an unread count, and ids for the class and the user. Equality and hashing depend
 * only on friendid, so a hash-based collection keeps one entry per friend. Sorting uses only time
 * and puts the newest conversation first.
 */
package com.calderio.tax.domian;

public class Speaking implements Comparable {

	/**
	 * 发话人对像ID
	 */
	private Long friendid;
	/**
	 * 头像ID
	 */
	private int headImg = 0;
	/**
	 * 发话人名称
	 */
	private String friendName;
	/**
	 * 分组名称
	 */
	private String groupName;
	/**
	 * 说话内容
	 */
	private String message;
	/**
	 * 未读信息数量
	 */
	private int newNum = 0;
	
	/**
	 * 最新消息时间
	 */
	private long time;
	
	/**
	 * 说话记录类型（系统消息，好友消息，群聊消息）
	 */
	private String type;
	
	
	public Speaking() {
		super();
	}

	public Speaking(Long friendid, int headImg, String friendName,
			String groupName, String message, int newNum, long time,
			String type, Long classid, Long userid, long updatetimestamp) {
		super();
		this.friendid = friendid;
		this.headImg = headImg;
		this.friendName = friendName;
		this.setGroupName(groupName);
		this.message = message;
		this.newNum = newNum;
		this.time = time;
		this.type = type;
		this.classid = classid;
		this.userid = userid;
		this.updatetimestamp = updatetimestamp;
	}

	@Override
	public int compareTo(Object o) {
		// Casts the argument and hands off to compareTo(Speaking), which overload resolution
		// picks, so this is not a recursive call. An argument that is not a Speaking throws
		// ClassCastException.
		return this.compareTo((Speaking) o);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (o == this) 
	            return true; 
		if (!(o instanceof Speaking))
			return false;
	
		Speaking speaking = (Speaking) o;
		// The other object's friendid must be non-null, or this call throws a
		// NullPointerException.
		return speaking.getFriendid().equals(getFriendid());
	}

	@Override
	public int hashCode() {
		// Multiplication binds tighter than the shift, so the result is (hash*31)>>2. For a
		// friendid of 8 that gives 248>>2 = 62. Like equals, it depends only on friendid.
		return this.getFriendid().hashCode() * 31 >> 2;
	}

	public int compareTo(Speaking another) {
		// The arguments are swapped to give descending order. With this.time 5 and another.time 9,
		// Long.compare(9, 5) is positive, so this entry sorts after the newer one.
		return Long.compare(another.time, time);
	}
	/**
	 * classid
	 */
	private Long classid;
	/**
	 * 用户id
	 */
	private Long userid;
	/**
	 * 更新时间
	 */
	private long updatetimestamp;
	
	public Long getClassid() {
		return classid;
	}

	public String getFriendName() {
		return friendName;
	}

	public Long getFriendid() {
		return friendid;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getHeadImg() {
		return headImg;
	}

	public String getMessage() {
		return message;
	}

	public int getNewNum() {
		return newNum;
	}

	public long getTime() {
		return time;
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

	public void setClassid(Long classid) {
		this.classid = classid;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public void setFriendid(Long friendid) {
		this.friendid = friendid;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setHeadImg(int headImg) {
		this.headImg = headImg;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNewNum(int newNum) {
		this.newNum = newNum;
	}

	public void setTime(long time) {
		this.time = time;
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
	
}
