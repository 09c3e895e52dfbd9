/*
 * Holds integer codes 0, 1 and 2 for unread, read and ignored messages.
 */
package com.calderio.tax.domian;

public abstract class MsgStatus {
	public static Integer NOREADED = 0;//未读
	public static Integer READED = 1;//已读
	public static Integer IGNORE = 2;//忽略
}
