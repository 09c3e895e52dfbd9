/*
 * Keeps the chat client's local SQLite data: chat records, one summary row per conversation in
 * speaks, friends, groups, users, pop messages and image blobs in eadimg. The save methods take a
 * database from the caller and follow one pattern: query for a row by its key, then update that
 * row or insert a new one. The load, count, mark and delete methods mostly open their own database
 * through the inherited getReadableDatabase or getWritableDatabase. A conversation type string
 * ("talk", "grouptalk", "system", "addclassverifynotice", "popmsg") picks which columns identify
 * its rows. loadChatRecords also writes the static ChatActivity.pageIndex.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calderio.tax.domian.Friends;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.domian.MsgRecord;
import com.calderio.tax.domian.Popmsg;
import com.calderio.tax.domian.Speaking;
import com.calderio.tax.domian.Users;
import com.calderio.tax.info.modules.ChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * The instance methods get their databases from the inherited helper getters. The static save and
 * load methods need no instance and work on whatever database the caller passes in.
 */
public final class MessageStore extends DatabaseHelper {

	/**
	 * Because the class is final, this is always the fully qualified name of MessageStore. It
	 * serves as the Log.d tag for the SQL text that the save methods log.
	 */
	String logTag = getClass().getName();
	public MessageStore(Context context) {
		super(context);
	}

	/** 保存MsgRecord到数据库中 */
	public final void saveChatRecord(SQLiteDatabase database,MsgRecord msgRecord) {
		// Always inserts and never looks for an existing row, so saving the same record twice
		// stores two rows. A null record or database makes the method do nothing. The fourteen
		// placeholders bind to the getters in the same order, so a new column must go into both
		// lists at the same position.
		if(msgRecord != null && database != null)
		{
			//保存数据库
			final String insertSQL = "insert into chat_records(fromid,toid,fromNick,talkmsg,type,timestamp,msgType,res,isNew,isComMeg,classid,iconid,userid,updatetimestamp) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Only the statement text is logged, never the bound values.
			Log.d(logTag,insertSQL);
			database.execSQL(insertSQL, new Object[]{msgRecord.getFromid(),msgRecord.getToid(),msgRecord.getFromNick(),msgRecord.getTalkmsg(),
					msgRecord.getType(),msgRecord.getTimestamp(),msgRecord.getMsgType(),msgRecord.getRes(),msgRecord.getIsNew(),msgRecord.getIsComMeg(),
					msgRecord.getClassid(),msgRecord.getIconid(),msgRecord.getUserid(),msgRecord.getUpdatetimestamp()});
		}
	}
	/** 保存Speaking到数据库中 */
	public final void saveSpeaking(SQLiteDatabase database,Speaking speaking) {
		if(speaking != null && database != null)
		{
			//保存数据库
			final String insertSQL = "insert into speaks(friendid,name,groupName,img,time,num,message,type,classid,userid,updatetimestamp) values(?,?,?,?,?,?,?,?,?,?,?)";	
			Log.d(logTag,insertSQL);
			// The upsert key depends on the type. A talk row is matched by friendid and a
			// grouptalk row by classid. The system, addclassverifynotice and popmsg types match on
			// type alone, so each of them keeps at most one speaks row. getType() must be
			// non-null, because each equals call runs on it.
			boolean isExists = false;
			if(speaking != null && database != null)
			{
				Cursor cursor = null;
				String sql="";
				String[] selectionArgs = null;
				if(speaking.getType().equals("talk")&&speaking.getFriendid()!=null){
					sql = "select * from speaks where friendid=? and type='talk'";
					selectionArgs = new String[]{String.valueOf(speaking.getFriendid())};
				}
				if (speaking.getType().equals("grouptalk")&&speaking.getClassid()!=null) {
					sql = "select * from speaks where  classid=? and type='grouptalk'";
					selectionArgs = new String[]{String.valueOf(speaking.getClassid())};
				}
				// system and addclassverifynotice share one query shape, with the type string
				// itself as the argument.
				if(speaking.getType().equals("system")||speaking.getType().equals("addclassverifynotice")){
					sql ="select * from speaks where  type=?";
					selectionArgs = new String[]{speaking.getType()};
				}
				if(speaking.getType().equals("popmsg")){
					sql ="select * from speaks where  type=?";
					selectionArgs = new String[]{speaking.getType()};
				}
				// Only the row count of this lookup is used. The cursor is closed at once.
				cursor = database.rawQuery(sql, selectionArgs);
				if(cursor != null)
				{
					int count = cursor.getCount();
					cursor.close();
					// One or more matches choose the update path. For example, an existing talk
					// row for friendid 42 gives count 1, so that row is updated in place.
					isExists = (count > 0) ? true : false;
				}
			}
			if(isExists)
			{
				// These columns are written for every type. Each branch below then adds the
				// identity columns it does not filter on: talk adds classid, grouptalk adds
				// friendid, and the type-only kinds add both.
				ContentValues values = new ContentValues();
				values.put("name", speaking.getFriendName());
				values.put("groupName", speaking.getGroupName());
				values.put("img", speaking.getHeadImg());
				values.put("time", speaking.getTime());
				values.put("num", speaking.getNewNum());
				values.put("message", speaking.getMessage());
				values.put("type", speaking.getType());
				values.put("userid", speaking.getUserid());
				values.put("updatetimestamp", speaking.getUpdatetimestamp());
				if(speaking.getType().equals("talk")){
					values.put("classid", speaking.getClassid());
					// friendid + "" turns the Long into the text argument that update needs for
					// the friendid=? filter.
					String[] whereArgs = new String[]{speaking.getFriendid()+"","talk"};
					database.update("speaks", values, "friendid=? AND type=?", whereArgs);
				}
				if(speaking.getType().equals("grouptalk")){
					values.put("friendid", speaking.getFriendid());
					String[] whereArgs2 = new String[]{speaking.getClassid()+"","grouptalk"};
					database.update("speaks", values, "classid=? AND type=?", whereArgs2);
				}if(speaking.getType().equals("system")||speaking.getType().equals("addclassverifynotice")){
					values.put("classid", speaking.getClassid());
					values.put("friendid", speaking.getFriendid());
					String[] whereArgs2 = new String[]{speaking.getType()};
					database.update("speaks", values, "type=?", whereArgs2);
				}
				if(speaking.getType().equals("popmsg")){
					values.put("classid", speaking.getClassid());
					values.put("friendid", speaking.getFriendid());
					String[] whereArgs2 = new String[]{speaking.getType()};
					database.update("speaks", values, "type=?", whereArgs2);
				}
			}
			else
			{
				// No matching row exists, so a new row is inserted. The eleven values follow the
				// column order in insertSQL.
				database.execSQL(insertSQL, new Object[]{speaking.getFriendid(),speaking.getFriendName(),speaking.getGroupName(),speaking.getHeadImg(),
						speaking.getTime(),speaking.getNewNum(),speaking.getMessage(),speaking.getType(),speaking.getClassid(),speaking.getUserid(),speaking.getUpdatetimestamp()});
			}
		}
	}
	/**按类型，分页获取相关的最新记录 */
	public static ArrayList loadChatRecords(SQLiteDatabase database,long fromid,long toid, long classid, String type,int pageIndex) {

		ArrayList chatRecords = new ArrayList();
		String sql = "";
		// Each page returns every newer row plus ten more, not just the next ten. Page 0 reads 10
		// rows and page 2 reads 30. The caller gets the whole window, not a slice.
		int limit=(pageIndex+1)*10;
		// A talk query matches messages in both directions between fromid and toid. In both cases
		// it keeps only rows whose userid equals toid, the owning account.
		if(type.equals("talk")){
			sql="select * from chat_records where"
					+ " (fromid='"+fromid+"' and toid='"+toid+"' and userid ='"+toid+"' and type='"+type+"')"
					+" or "+ "(fromid='"+toid+"' and toid='"+fromid+"' and userid ='"+toid+"' and type='"+type+"')";
		}
		if(type.equals("grouptalk")){
			// A group chat is selected by the receiving toid and the classid together.
			sql = "select * from chat_records where toid='"+toid+"' and classid='"+classid+"' and type='"+type+"'";
		}
		if(type.equals("system")||type.equals("addclassverifynotice")){
			sql ="select * from chat_records where type='"+type+"'";
		}
		// id DESC with LIMIT picks the newest rows first. The list is reversed later.
		sql=sql+" ORDER BY id DESC LIMIT "+limit;
		Cursor cursor = database.rawQuery(sql, null);
		// When the window holds between 1 and 10 rows, only one page exists, so the shared
		// ChatActivity.pageIndex is reset to 0. With 7 rows, pageIndex becomes 0. With 0 or 15
		// rows it is left as it was.
		if(cursor.getCount()>0&&cursor.getCount()<=10){
			ChatActivity.pageIndex=0;
		}
		// Each row is copied column by column into a new MsgRecord, using the same column names
		// that saveChatRecord writes.
		while (cursor.moveToNext()) {
			MsgRecord chatRecord = new MsgRecord();
			long id = cursor.getLong(cursor.getColumnIndex("id"));
			long fromid1 = cursor.getLong(cursor.getColumnIndex("fromid"));
			long toid1 = cursor.getLong(cursor.getColumnIndex("toid"));
			String fromNick = cursor.getString(cursor.getColumnIndex("fromNick"));
			String talkmsg = cursor.getString(cursor.getColumnIndex("talkmsg"));
			String type1 = cursor.getString(cursor.getColumnIndex("type"));
			long timestamp1 = cursor.getLong(cursor.getColumnIndex("timestamp"));
			int msgType1 = cursor.getInt(cursor.getColumnIndex("msgType"));
			String res1 = cursor.getString(cursor.getColumnIndex("res"));
			int isNew1 = cursor.getInt(cursor.getColumnIndex("isNew"));
			int isComMeg = cursor.getInt(cursor.getColumnIndex("isComMeg"));
			long classid1 = cursor.getLong(cursor.getColumnIndex("classid"));
			int iconid1 = cursor.getInt(cursor.getColumnIndex("iconid"));
			long userid1 = cursor.getLong(cursor.getColumnIndex("userid"));
			long updatetimestamp = cursor.getLong(cursor.getColumnIndex("updatetimestamp"));
			chatRecord.setId(id);
			chatRecord.setFromid(fromid1);
			chatRecord.setToid(toid1);
			chatRecord.setFromNick(fromNick);
			chatRecord.setTalkmsg(talkmsg);
			chatRecord.setType(type1);
			chatRecord.setTimestamp(timestamp1);
			chatRecord.setMsgType(msgType1);
			chatRecord.setRes(res1);
			chatRecord.setIsNew(isNew1);
			chatRecord.setIsComMeg(isComMeg);
			chatRecord.setClassid(classid1);
			chatRecord.setIconid(iconid1);
			chatRecord.setUserid(userid1);
			chatRecord.setUpdatetimestamp(updatetimestamp);
			chatRecords.add(chatRecord);
		}
		cursor.close();
		// This closes the database the caller passed in, so the caller cannot use it after this
		// call.
		database.close();
		// The rows were read newest first. Reversing them gives oldest-to-newest order, which is
		// the order the list is returned in.
		Collections.reverse(chatRecords);
		return chatRecords;
	}
	/** 获取聊天最后一条说话情况 */
	public final LinkedList loadSpeaks(Long userid) {
		SQLiteDatabase database = getReadableDatabase();
		LinkedList speaks = new LinkedList();
		// A null userid returns an empty list and runs no query.
		if(userid != null)
		{
			// The column is written here as userId. SQLite column names are not case-sensitive, so
			// this matches the userid column that saveSpeaking writes.
			final String sql = "SELECT * from speaks where userId ='"+userid+"'";
			Cursor cursor = database.rawQuery(sql,null);
			if(cursor != null)
			{
				while (cursor.moveToNext()) 
				{
					long friendid = cursor.getLong(cursor.getColumnIndex("friendid"));					
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
					int img = cursor.getInt(cursor.getColumnIndex("img"));
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					int num = cursor.getInt(cursor.getColumnIndex("num"));
					String message = cursor.getString(cursor.getColumnIndex("message"));
					String type = cursor.getString(cursor.getColumnIndex("type"));
					long classid = cursor.getLong(cursor.getColumnIndex("classid"));
					long updatetimestamp = cursor.getLong(cursor.getColumnIndex("updatetimestamp"));
					// The constructor takes its arguments in a different order from the columns:
					// friendid, img, name, groupName, message, num, time, type, classid, userid,
					// updatetimestamp. userid comes from the parameter, not from the row.
					Speaking speaking = new Speaking(friendid, img, name, groupName, message, num, time,type,classid,userid,updatetimestamp);

					speaks.add(speaking);
				}
				// The order comes from Speaking's own compareTo, not from the query.
				java.util.Collections.sort(speaks);
				cursor.close();
				database.close();
				
			}
		}
		
		return speaks;
	}
	/**存储Friend*/
	public static void saveFriends(SQLiteDatabase database,
			ArrayList friendList) {
		// A null or empty list, or a null database, writes nothing.
		if(friendList != null && friendList.size() != 0 && database != null)
		{
			final String tablename = "friends";
			// One InsertHelper serves the whole list. Its column indexes are looked up once here
			// and reused for every insert below.
			final DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(database, tablename);
			final int userid = helper.getColumnIndex("userid");
			final int groupid = helper.getColumnIndex("groupid");
			final int friendid = helper.getColumnIndex("friendid");

			final int aliasNickIndex = helper.getColumnIndex("aliasNick");
			final int typeIndex = helper.getColumnIndex("type");
			final int pcstatusIndex = helper.getColumnIndex("pcStatus");
			final int phstatusIndex = helper.getColumnIndex("phStatus");
			final int nickIndex = helper.getColumnIndex("nick");
			final int grouptext = helper.getColumnIndex("grouptext");
			final int iconidIndex = helper.getColumnIndex("iconid");
			final int sexIndex = helper.getColumnIndex("sex");
			final int pinyinIndex = helper.getColumnIndex("pinyin");
			final int signIndex = helper.getColumnIndex("sign");
			final int updatetimestampIndex = helper.getColumnIndex("updatetimestamp");
			// Each entry goes through its own existence check and then an update or an insert.
			// Nothing is batched.
			for(int i= 0;i < friendList.size();i++)
			{
				// The list is raw, so an element that is not a Friends throws ClassCastException
				// here.
				Friends friends = (Friends)friendList.get(i);
				boolean isExists = false;
				// A null entry is marked as absent here. It is then skipped by the continue in the
				// insert branch.
				if(friends == null || database == null)
				{
					isExists = false;
				}
				else
				{
					Cursor cursor = null;
					String sql="";
					String[] selectionArgs = null;
					// The key depends on the type: a friend matches on friendid and a group
					// matches on groupid. getType() must be non-null.
					if(friends.getType().equals("friend")){
						sql = "select * from friends where friendid=? and type= 'friend'";
						selectionArgs = new String[]{String.valueOf(friends.getFriendid())};
					}if(friends.getType().equals("group")){
						sql = "select * from friends where groupid=? and type= 'group'";
						selectionArgs = new String[]{String.valueOf(friends.getGroupid())};
					}
					cursor = database.rawQuery(sql, selectionArgs);
					if(cursor != null)
					{
						int count = cursor.getCount();
						cursor.close();
						isExists = (count > 0) ? true : false;
					}
				}
				// The update rewrites every stored column, the identity columns included, on the
				// row that matched the same key as the lookup.
				if(isExists)
				{
					if(friends == null)
					{
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("userid", friends.getUserid());
					values.put("groupid", friends.getGroupid());
					values.put("friendid", friends.getFriendid());
					values.put("aliasNick", friends.getAliasNick());
					values.put("type", friends.getType());
					values.put("pcStatus", friends.getPcStatus());
					values.put("phStatus", friends.getPhStatus());
					values.put("nick", friends.getNick());
					values.put("grouptext", friends.getGrouptext());
					values.put("iconid", friends.getIconid());
					values.put("sex", friends.getSex());
					values.put("pinyin", friends.getPinyin());
					values.put("sign", friends.getSign());
					values.put("updatetimestamp", friends.getUpdatetimestamp());
					if(friends.getType().equals("friend")){
						database.update(tablename, values, "friendid=? and type='friend'", new String[]{String.valueOf(friends.getFriendid())});
					}
					if(friends.getType().equals("group")){
						database.update(tablename, values, "groupid=? and type='group'", new String[]{String.valueOf(friends.getGroupid())});
					}
				}
				else
				{
					if(friends == null)
					{
						continue;
					}
					// prepareForInsert starts a fresh row. The bind calls fill it by the cached
					// indexes, and execute inserts it.
					helper.prepareForInsert();
					helper.bind(userid, friends.getUserid());
					helper.bind(groupid, friends.getGroupid());
					helper.bind(friendid, friends.getFriendid());

					helper.bind(aliasNickIndex, friends.getAliasNick());
					helper.bind(typeIndex, friends.getType());
					helper.bind(pcstatusIndex, friends.getPcStatus());
					helper.bind(phstatusIndex, friends.getPhStatus());
					helper.bind(nickIndex, friends.getNick());
					helper.bind(grouptext, friends.getGrouptext());
					helper.bind(iconidIndex, friends.getIconid());
					helper.bind(sexIndex, friends.getSex());
					helper.bind(pinyinIndex, friends.getPinyin());
					helper.bind(signIndex, friends.getSign());
					helper.bind(updatetimestampIndex,friends.getUpdatetimestamp());
					helper.execute();
				}
			}
			// The helper is closed once, after the loop. The caller's database stays open.
			helper.close();
		}
	}

	/**存储group*/
	public static void saveGroups(SQLiteDatabase database,
			ArrayList grouplist) {
		// The flow matches saveFriends, except that the lookup and the update use different keys.
		if(grouplist != null && grouplist.size() != 0 && database != null)
		{
			final String tablename = "groups";
			final DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(database, tablename);
			final int groupid = helper.getColumnIndex("groupid");
			final int userid = helper.getColumnIndex("userid");
			final int classid = helper.getColumnIndex("classid");
			final int nick = helper.getColumnIndex("nick");
			final int type = helper.getColumnIndex("type");
			final int aliasNick = helper.getColumnIndex("aliasNick");
			final int lastmsgtime = helper.getColumnIndex("lastmsgtime");
			final int status = helper.getColumnIndex("status");
			final int verify = helper.getColumnIndex("verify");
			final int sign = helper.getColumnIndex("sign");
			final int largeclass =helper.getColumnIndex("largeclass");
			final int smallclass =helper.getColumnIndex("smallclass");
			final int ismaster =helper.getColumnIndex("ismaster");
			final int isadmin =helper.getColumnIndex("isadmin");
			final int updatetimestamp =helper.getColumnIndex("updatetimestamp");

			for(int i= 0;i < grouplist.size();i++)
			{
				Groups group = (Groups)grouplist.get(i);
				boolean isExists = false;
				if(group == null || database == null)
				{
					isExists = false;
				}
				else
				{
					Cursor cursor = null;
					// A group counts as existing if any row has its classid, whatever its userid
					// or type.
					cursor = database.rawQuery("select * from groups where classid=?", new String[]{String.valueOf(group.getClassid())});
					if(cursor != null)
					{
						int count = cursor.getCount();
						cursor.close();
						isExists = (count > 0) ? true : false;
					}

				}
				if(isExists)
				{
					if(group == null)
					{
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("groupid", group.getGroupid());
					values.put("userid", group.getUserid());
					values.put("classid", group.getClassid());
					values.put("nick", group.getNick());
					values.put("type", group.getType());
					values.put("lastmsgtime", group.getLastmsgtime());
					values.put("status", group.getStatus());
					values.put("verify", group.getVerify());
					values.put("sign", group.getSign());
					values.put("largeclass", group.getLargeclass());
					values.put("smallclass", group.getSmallclass());
					values.put("ismaster", group.getIsmaster());
					values.put("isadmin", group.getIsadmin());
					values.put("updatetimestamp", group.getUpdatetimestamp());
					// The update is keyed by group.getId(), while the lookup used classid. The
					// object's id must belong to the row that was found, or the update reaches a
					// different row or none. aliasNick is written only on insert, so an update
					// keeps the stored value.
					database.update(tablename, values, "id=?", new String[]{String.valueOf(group.getId())});

				}
				else
				{
					if(group == null)
					{
						continue;
					}
					helper.prepareForInsert();
					helper.bind(groupid, group.getGroupid());
					helper.bind(userid, group.getUserid());
					helper.bind(classid, group.getClassid());

					helper.bind(nick, group.getNick());
					helper.bind(type, group.getType());
					helper.bind(aliasNick, group.getAliasNick());
					helper.bind(lastmsgtime, group.getLastmsgtime());
					// On insert, a null status is stored as 0. The update path above passes status
					// through unchanged.
					helper.bind(status, group.getStatus()==null?0:group.getStatus());
					helper.bind(verify, group.getVerify());
					helper.bind(sign, group.getSign());
					helper.bind(largeclass, group.getLargeclass());
					helper.bind(smallclass, group.getSmallclass());
					helper.bind(ismaster, group.getIsmaster());
					helper.bind(isadmin, group.getIsadmin());
					helper.bind(updatetimestamp, group.getUpdatetimestamp());
					helper.execute();
				}
			}
			helper.close();
		}
	}

	/**存储图片 */
	public final boolean saveImage(String recordName,byte[] recordValue) {

		boolean success = false;

		// The database comes from the helper. The method closes it before returning true.
		SQLiteDatabase database = getWritableDatabase();
		// A null name or a null value returns false and writes nothing.
		if (recordName == null || database == null || recordValue == null)
			return success;

		// record_name is the key, and record_value holds the blob.
		ContentValues values = new ContentValues();
		values.put("record_name", recordName);
		values.put("record_value", recordValue);

		// Check whether a record with this name already exists.

		byte[] value = loadImage(recordName);

		// Update or insert the record, as necessary.

		if (value != null) {
			// loadImage returns null for an empty name, so an empty recordName always takes the
			// insert path, even if such a row exists.
			database.update("eadimg", values, "record_name=?", new String[] { recordName });
		} else {
			database.insert("eadimg", null, values);
		}

		// Return success status.

		success = true;
		// Once past the argument check, the result is always true. The return values of update and
		// insert are not checked.
		if (database != null) {
			database.close();
		}
		return success;
	}

	/** 加载图片*/
	public final byte[] loadImage(String recordName) {
		byte[] value = null;
		SQLiteDatabase database = getReadableDatabase();
		// Check arguments.
		if (recordName == null || database == null)
			return value;
		// An empty name returns null, the same as when no row is found.
		if (recordName.length() == 0)
			return value;
		// A null projection selects every column of eadimg.
		Cursor cursor = database.query("eadimg", null, "record_name=?", new String[] { recordName }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Index 1 is the second column of the table, which holds the blob. Only the first
				// matching row is read.
				value = cursor.getBlob(1);
			}
			cursor.close();
		}
		return value;
	}

	/**删除图片*/
	public final int deleteImage(String recordName) {
		// -1 marks invalid input, so it can be told apart from 0, which means the name was valid
		// but no row matched.
		int deleted = -1;
		SQLiteDatabase database = getWritableDatabase();
		if (database != null && recordName != null && recordName.length() != 0) {
			deleted = database.delete("eadimg", "record_name=?", new String[] { recordName });
		}
		return deleted;
	}

	/**保存user*/
	public static void saveUser(SQLiteDatabase database,Users user) {
		if(user != null && database != null)
		{
			//查看数据库中是否已经有这个用户存在，没有就增加，否则就是更新原有记录
			boolean isExists = false;
			if(user == null || database == null)
			{
				isExists = false;
			}
			else
			{
				Cursor cursor = null;
				// The existence check is by the user's id alone.
				cursor = database.rawQuery("select * from users where id=?", new String[]{String.valueOf(user.getId())});
				if(cursor != null)
				{
					int count = cursor.getCount();
					cursor.close();
					isExists = (count > 0) ? true : false;
				}
			}
			if(isExists)
			{
				// The placeholders bind in the order listed, with the id last for the WHERE
				// clause. A new column must go into both the statement and the array.
				database.execSQL("update users set name=?,selfnick=?,passwd=?,age=?,sex=?,regDate=?,regTime=?,companyid=?,lastActionTime=?,status=?,flag=?,iconid=?,address=?,verify=?,mail=?,sign=?,updatetimestamp=? where id=?", 
						new Object[]{user.getName(),user.getSelfnick(),user.getPasswd(),user.getAge(),user.getSex(),
						user.getRegDate(),user.getRegTime(),user.getCompanyid(),user.getLastActionTime(),user.getStatus(),
						user.getFlag(),user.getIconid(),user.getAddress(),user.getVerify(),user.getMail(),user.getSign(),
						user.getUpdatetimestamp(),user.getId()});
			}
			else
			{
				// The insert writes the id explicitly, so the stored id is the id of the Users
				// object.
				database.execSQL("insert into users(id,name,selfnick,passwd,age,sex,regDate,regTime,companyid,lastActionTime,status,flag,iconid,address,verify,mail,sign,updatetimestamp) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
						new Object[]{user.getId(),user.getName(),user.getSelfnick(),user.getPasswd(),user.getAge(),user.getSex(),
						user.getRegDate(),user.getRegTime(),user.getCompanyid(),user.getLastActionTime(),user.getStatus(),
						user.getFlag(),user.getIconid(),user.getAddress(),user.getVerify(),user.getMail(),user.getSign(),user.getUpdatetimestamp()});
			}
		}
	}

	/** 根据name加载用户 */
	public final Users loadUserByName(String name) {
		SQLiteDatabase database = getReadableDatabase();
		// A Users object is always returned. When no row matches it is a fresh object with default
		// fields, so callers cannot test for null to find a missing user.
		Users user = new Users();
		String sql2 = "select * from users where name = ?";
		// String.valueOf turns a null name into the text "null", which is then searched for
		// literally.
		Cursor cursor = database.rawQuery(sql2, new String[]{String.valueOf(name)});	
		// Every row overwrites the same object, so if several users share a name, the values of
		// the last row read win.
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndex("id"));
			String name1 = cursor.getString(cursor.getColumnIndex("name"));
			String nick1 = cursor.getString(cursor.getColumnIndex("selfnick"));
			String password1 = cursor.getString(cursor.getColumnIndex("passwd"));
			int age1 = cursor.getInt(cursor.getColumnIndex("age"));
			int sex1 = cursor.getInt(cursor.getColumnIndex("sex"));
			String regDate1 = cursor.getString(cursor.getColumnIndex("regDate"));
			String regTime1 = cursor.getString(cursor.getColumnIndex("regTime"));
			long companyid1 = cursor.getLong(cursor.getColumnIndex("companyid"));
			long lastActionTime2 = cursor.getLong(cursor.getColumnIndex("lastActionTime"));
			int status1 = cursor.getInt(cursor.getColumnIndex("status"));
			int flag1 = cursor.getInt(cursor.getColumnIndex("flag"));
			int iconid1 = cursor.getInt(cursor.getColumnIndex("iconid"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			Integer verify = cursor.getInt(cursor.getColumnIndex("verify"));
			String mail = cursor.getString(cursor.getColumnIndex("mail"));
			String sign = cursor.getString(cursor.getColumnIndex("sign"));
			long updatetimestamp = cursor.getLong(cursor.getColumnIndex("updatetimestamp"));
			user.setId(id);
			user.setName(name1);
			user.setSelfnick(nick1);
			user.setPasswd(password1);
			user.setAge(age1);
			user.setSex(sex1);
			user.setRegDate(regDate1);
			user.setRegTime(regTime1);
			user.setCompanyid(companyid1);
			user.setLastActionTime(lastActionTime2);
			user.setStatus(status1);
			user.setFlag(flag1);
			user.setIconid(iconid1);
			user.setAddress(address);
			user.setVerify(verify);
			user.setMail(mail);
			user.setSign(sign);
			user.setUpdatetimestamp(updatetimestamp);


		}
		cursor.close();
		database.close();
		return user;
	}



	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final ArrayList loadPopmsgs(Long userid) {
		// A null userid returns null, whereas loadSpeaks returns an empty list in that case.
		if(userid != null)
		{
			SQLiteDatabase database = getReadableDatabase();
			ArrayList popmsgList = new ArrayList();
			// The popmsg table's owner column is userId, and the userid argument is written
			// straight into the SQL text.
			final String sql = "SELECT * from popmsg where userId ='"+userid+"'";
			Cursor cursor = database.rawQuery(sql,null);
			if(cursor != null)
			{
				while (cursor.moveToNext()) 
				{
					Popmsg popmsg = new Popmsg();
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String content = cursor.getString(cursor.getColumnIndex("content"));
					String url = cursor.getString(cursor.getColumnIndex("url"));
					long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
					String type = cursor.getString(cursor.getColumnIndex("type"));
					// The stored owner id is copied back onto each Popmsg, together with the
					// title, content, url, timestamp and type.
					long userId = cursor.getLong(cursor.getColumnIndex("userId"));

					popmsg.setTitle(title);
					popmsg.setContent(content);
					popmsg.setUrl(url);
					popmsg.setTimestamp(timestamp);
					popmsg.setType(type);
					popmsg.setUserId(userId);
					popmsgList.add(popmsg);

				}
				cursor.close();
				database.close();
			}
			return popmsgList;
		}
		return null;
	}

	/**
	 * 将PopMsg存储到数据库中
	 * @param database
	 * @param popmsg
	 */
	public static void savePopmsg(SQLiteDatabase database,Popmsg popmsg){
		if(popmsg != null && database != null)
		{

			boolean isExists = false;

			if(popmsg == null || database == null)
			{
				isExists = false;
			}
			else
			{
				Cursor cursor = null;
				// The title is the only key, so two pop messages with the same title share one
				// row. A null title is searched for as the text "null".
				cursor = database.rawQuery("select * from popmsg where title=?", new String[]{String.valueOf(popmsg.getTitle())});
				if(cursor != null)
				{
					int count = cursor.getCount();
					cursor.close();
					isExists = (count > 0) ? true : false;
				}
			}

			if(isExists)
			{
				ContentValues values = new ContentValues();
				values.put("title", popmsg.getTitle());
				values.put("content", popmsg.getContent());
				values.put("url", popmsg.getUrl());
				values.put("timestamp", popmsg.getTimestamp());
				values.put("type", popmsg.getType());
				values.put("userId", popmsg.getUserId());
				// An update rewrites every field of the row with that title, userId included, even
				// when the row belonged to another user.
				database.update("popmsg", values, "title=?", new String[]{String.valueOf(popmsg.getTitle())});
			}
			else
			{
				database.execSQL("insert into popmsg(title,content,url,timestamp,type,userId) values(?,?,?,?,?,?)", 
						new Object[]{popmsg.getTitle(),popmsg.getContent(),popmsg.getUrl(),
						popmsg.getTimestamp(),popmsg.getType(),popmsg.getUserId()});

			}

		}

	}
	/**
	 * @return 返回未读消息数目
	 * 获取未读消息
	 */
	public final int countUnreadRecords(Long fromid, Long toid,Long classid,String type) {
		int num = 0;
		SQLiteDatabase database = getReadableDatabase();
		// All three ids must be non-null, or the result is 0 and no query runs. type must be
		// non-null whenever the ids are present.
		if(fromid != null && toid != null && classid !=null)		
		{
			String sql="";
			// For talk, only messages from fromid to toid within classid are counted. The opposite
			// direction is not counted.
			if(type.equals("talk")){
				sql="select isNew from chat_records where isNew = 1 and fromid = '"+fromid+"' and toid='"+toid+"' and classid ='"+classid+"'";
			}
			if(type.equals("grouptalk")){
				// A group chat counts by classid and toid. The system types count by type alone,
				// and popmsg counts by type and toid.
				sql="select isNew from chat_records where isNew = 1 and classid = '"+classid+"' and toid='"+toid+"' and type='"+type+"'";
			}
			if(type.equals("system")||type.equals("addclassverifynotice")){
				sql ="select isNew from chat_records where isNew = 1 and type='"+type+"'";
			}
			if(type.equals("popmsg")){
				sql ="select isNew from chat_records where isNew = 1  and type='"+type+"' and toid='"+toid+"'";
			}
			Cursor cursor = database.rawQuery(sql, null);
			if(cursor != null)
			{
				// The row count of the cursor is the number of unread messages. An empty result
				// leaves num at 0.
				if(cursor.getCount() > 0)
				{
					num = cursor.getCount();
				}
				cursor.close();
			}
			database.close();
		}
		return num;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final ArrayList searchFriendsByPinyin(String name) {
		SQLiteDatabase database = getReadableDatabase();
		ArrayList friendlist = null;
		// The name is matched as a substring anywhere in pinyin. A null name becomes the pattern
		// %null%. Only rows of type friend are returned.
		Cursor cursor = database.rawQuery("select * from friends where type= 'friend' and pinyin like ?", new String[]{"%"+name+"%"});
		try
		{
			// When nothing matches, the result is null rather than an empty list.
			if(cursor != null && cursor.getCount() > 0)
			{
				friendlist = new ArrayList();
				while (cursor.moveToNext()) 
				{
					Friends friends = new Friends();
					Long userid = cursor.getLong(cursor.getColumnIndex("userid"));
					// groupid is read as a string here, while saveFriends binds whatever
					// getGroupid returns. sign and updatetimestamp are not read back.
					String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
					Long friendid = cursor.getLong(cursor.getColumnIndex("friendid"));

					String grouptext = cursor.getString(cursor.getColumnIndex("grouptext"));
					String aliasNick = cursor.getString(cursor.getColumnIndex("aliasNick"));
					String nick = cursor.getString(cursor.getColumnIndex("nick"));
					String type = cursor.getString(cursor.getColumnIndex("type"));
					int phstatus = cursor.getInt(cursor.getColumnIndex("phStatus"));
					int pcstatus = cursor.getInt(cursor.getColumnIndex("pcStatus"));
					int sex = cursor.getInt(cursor.getColumnIndex("sex"));
					int iconid = cursor.getInt(cursor.getColumnIndex("iconid"));
					String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));

					friends.setUserid(userid);
					friends.setGroupid(groupid);
					friends.setFriendid(friendid);
					friends.setGrouptext(grouptext);
					friends.setAliasNick(aliasNick);
					friends.setNick(nick);
					friends.setType(type);
					friends.setPhStatus(phstatus);
					friends.setPcStatus(pcstatus);
					friends.setIconid(iconid);
					friends.setSex(sex);
					friends.setPinyin(pinyin);
					friendlist.add(friends);

				}
			}
		}
		catch (Exception e) 
		{
			// 出错时返回已读取的部分结果
		}
		finally
		{
			// The cursor is closed whether the loop finished or an exception ended it.
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return friendlist;
	}

	/**
	 * @return 返回未读消息数目
	 * 获取未读消息
	 */
	public final int countUnreadRecordsForUser(Long toid,Long classid,String type) {
		// fromid 0 narrows only the talk query, which then counts only rows whose fromid is 0. The
		// other types ignore fromid.
		long fromid = 0;
		return countUnreadRecords(fromid, toid,classid,type);
	}
	/**
	 * 获取和某个人之间的消息数目
	 */
	public final int countChatRecords(long fromid,long toid,long classid,String type){
		int num = 0;
		// These filters are the same as in loadChatRecords, without ORDER BY or LIMIT, so the
		// count is the total that paging can reach. For example, 25 rows are fully loaded at
		// pageIndex 2, where the limit is 30.
		SQLiteDatabase database = getWritableDatabase();
		
		String sql = "";
		if(type.equals("talk")){
			sql="select * from chat_records where"
					+ " (fromid='"+fromid+"' and toid='"+toid+"' and userid ='"+toid+"' and type='"+type+"')"
					+" or "+ "(fromid='"+toid+"' and toid='"+fromid+"' and userid ='"+toid+"' and type='"+type+"')";
		}
		if(type.equals("grouptalk")){
			sql = "select * from chat_records where toid='"+toid+"' and classid='"+classid+"' and type='"+type+"'";
		}
		if(type.equals("system")||type.equals("addclassverifynotice")){
			sql ="select * from chat_records where type='"+type+"'";
		}
		Cursor cursor = database.rawQuery(sql, null);
		if(cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				// A matching row count is returned as is. No matches, or a null cursor, give 0.
				num = cursor.getCount();
			}
			else {
				num = 0;
			}
			cursor.close();
			database.close();
		}
		return num;
	}

	/** 删除一条聊天记录 */
	public final void deleteChatRecord(long id) {
		SQLiteDatabase database = getWritableDatabase();
		String sql1 = "delete from chat_records where id=?";
		// Exactly one chat record goes, matched by its row id.
		database.execSQL(sql1, new Object[]{id});
		database.close();
	}
	
	/** 删除和某个聊天的所有记录 */
	public final void deleteChatRecordsBetween(long fromid,long toid) {//fromid和toid代表着两人
		SQLiteDatabase database = getWritableDatabase();
		// Rows in both directions between the two ids are deleted, whatever their type, classid or
		// userid.
		database.delete("chat_records", "(fromid = '"+fromid+"' and toid = '"+toid+"') or ( toid = '"+fromid+"' and fromid = '"+toid+"')", null);
	}
	
	public final void deleteChatRecordsByClass(long classid,long myuserid) {//classid代表班级
		SQLiteDatabase database = getWritableDatabase();
		// Only the rows of this class that belong to myuserid are removed. The class rows of other
		// accounts stay.
		database.delete("chat_records", "classid = '"+classid+"' and userid = '"+myuserid+"'", null);
	}
	
	/**
	 * 标志着和某个好友的消息已经读过了
	 */
	public final void markRecordsRead(Long fromid, Long toid,Long classid,String type) {
		SQLiteDatabase database = getWritableDatabase();
		String sql = "";
		// A single non-null id is enough to run the update. countUnreadRecords needs all three. A
		// null Long concatenated into the SQL becomes the text null.
		if(fromid != null || toid != null  || classid !=null)
		{
			if(type.equals("talk")){
				sql="update chat_records set isNew =0 where isNew =1 and fromid = '"+fromid+"' and toid='"+toid+"' and classid= '"+classid+"'";
			}
			if(type.equals("grouptalk")){
				// grouptalk clears unread flags by classid alone, without the toid and type
				// filters that countUnreadRecords applies.
				sql="update chat_records set isNew =0 where isNew =1 and classid = '"+classid+"'";
			}
			if(type.equals("system")||type.equals("addclassverifynotice")){
				sql ="update chat_records set isNew =0 where isNew =1 and type='"+type+"'";
			}
			if(type.equals("popmsg")){
				sql ="update chat_records set isNew =0 where isNew =1 and type ='"+type+"' and toid='"+toid+"'";
			}	
			if(database != null)
			{
				// Only rows that have isNew = 1 are changed. Running the same update twice changes
				// nothing more.
				database.execSQL(sql);
				database.close();
			}
		}
	}

	/**从数据库删除了与一个好友的会话**/
	public final void deleteSpeak(long friendid,long userid) {
		SQLiteDatabase database = getWritableDatabase();
		String sql1 = "delete from speaks where friendid=? and userid=?";
		// Removes the speaks rows for this friendid and user, of any type.
		database.execSQL(sql1, new Object[]{friendid,userid});
		database.close();
		
	}
	/**从数据库删除了与一个班级的会话**/
	public final void deleteSpeakByClass(long classid,long myuserid) {
		SQLiteDatabase database = getWritableDatabase();
		String sql1 = "delete from speaks where classid=? and userid=?";
		// Removes the speaks rows for this class and user, of any type, including talk rows that
		// carry the classid.
		database.execSQL(sql1, new Object[]{classid,myuserid});
		database.close();
		
	}
	
	/**从数据库中删除好友**/
	public final void deleteFriend(long friendid) {
		SQLiteDatabase database=getWritableDatabase();
		String sql0="delete from friends where friendid=?";
		// Every friends row with this friendid is deleted, for any userid or type.
		database.execSQL(sql0, new Object[]{friendid});
		database.close();
	}
}
