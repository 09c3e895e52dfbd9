/*
 * Owns the local SQLite schema of eight tables in the file taxim.db, at schema version 1. The
 * platform calls onCreate the first time the file is opened, and that runs each create statement.
 * When the version passed to the constructor is higher than the stored one, the platform calls
 * onUpgrade, which drops every table and then rebuilds them through onCreate. All the table
 * definitions live in private string fields, so both paths share one definition per table.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // create table sql
    private final String createEadimgSql = "create table if not exists eadimg(record_name text not null,record_value text)";
    /**
     * Inserts must supply pinyin, sign and updatetimestamp, the only not-null columns; the
     * surrogate id comes from autoincrement.
     */
    private final String createFriendsSql = "create table if not exists friends(id integer primary key autoincrement, userid integer, groupid varchar(30),  friendid integer, aliasNick varchar(30), type varchar(30), pcStatus integer, phStatus integer, nick varchar(30), grouptext text, iconid integer, sex integer, pinyin text not null,sign varchar(200) not null,updatetimestamp integer not null)";
    private final String createGroupsSql = "create table if not exists groups(id integer primary key autoincrement, groupid varchar(30), userid integer, classid integer, nick varchar(30), aliasNick varchar(30), type varchar(30), lastmsgtime integer, status integer,verify integer,sign text,largeclass varchar(50),smallclass varchar(50),ismaster integer,isadmin integer,updatetimestamp integer not null)";
    /**
     * Every column except id and iconid is not null, so an insert that leaves out any other field
     * fails with a constraint error.
     */
    private final String createChatRecordsSql = "create table if not exists chat_records(id integer primary key autoincrement, fromid integer not null, toid integer not null, fromNick varchar(30) not null, talkmsg text not null, type varchar(20) not null, timestamp integer not null, msgType Integer not null, res varchar(20) not null, isNew integer not null, isComMeg integer not null,classid integer not null,iconid integer,userid integer not null,updatetimestamp integer not null)";
    private final String createSpeaksSql = "create table if not exists speaks (id INTEGER PRIMARY KEY AUTOINCREMENT,friendid integer, name varchar(30), groupName varchar(30), img integer,time integer,num integer,message TEXT,type varchar(30),classid integer,userid integer not null,updatetimestamp integer not null)";
    /**
     * Here id is an integer primary key without autoincrement, so it aliases the SQLite rowid: a
     * caller can insert its own user id, or leave it out and get one past the current maximum.
     */
    private final String createUsersSql = "create table if not exists users(id integer primary key, name varchar(30), selfnick varchar(30), passwd varchar(30), age integer, sex integer, regDate varchar(30), regTime varchar(30), companyid integer, lastActionTime integer, status integer, flag integer,iconid integer,address text,verify integer,mail varchar(50),sign varchar(30),updatetimestamp integer not null)";
    /**
     * Neither popmsg nor validationfriend has a primary key, so identical rows can be stored
     * twice.
     */
    private final String createPopmsgSql = "create table if not exists popmsg(title varchar(30) not null,content text not null,url varchar(100),timestamp integer not null,type varchar(30) not null,userId integer not null)";
    private final String createValidationFriendSql = "create table if not exists validationfriend(addmsg varchar(50) not null,requetTiem integer not null,fromInfo varchar(100),type varchar(30) not null,fromid integer not null,toid integer not null,fromaliasnick varchar(30) not null,fromuserid integer not null,touserid integer not null, fromusergroupid varchar(30) not null,userid integer not null,tousergroupid varchar(30) not null, agreeornot varchar(30) not null)";

    // drop table sql
    private final String dropEadimgSql = "DROP TABLE IF EXISTS eadimg";
    private final String dropFriendsSql = "DROP TABLE IF EXISTS friends";
    private final String dropGroupsSql = "DROP TABLE IF EXISTS groups";
    private final String dropUsersSql = "DROP TABLE IF EXISTS users";
    private final String dropChatRecordsSql = "DROP TABLE IF EXISTS chat_records";
    private final String dropSpeaksSql = "DROP TABLE IF EXISTS speaks";
    private final String dropPopmsgSql = "DROP TABLE IF EXISTS popmsg";
    private final String dropValidationFriendSql = "DROP TABLE IF EXISTS validationfriend";

    public DatabaseHelper(Context context) {
        // Raising this version number triggers onUpgrade on existing installs, which wipes all
        // stored rows.
        super(context, "taxim.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables have no foreign keys, so the order of these statements does not matter. The
        // if-not-exists clauses let this method run over an existing file without error.
        db.execSQL(createUsersSql);
        db.execSQL(createFriendsSql);
        db.execSQL(createChatRecordsSql);
        db.execSQL(createGroupsSql);
        db.execSQL(createSpeaksSql);
        db.execSQL(createEadimgSql);
        db.execSQL(createPopmsgSql);
        db.execSQL(createValidationFriendSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping must come first. Each create statement is if-not-exists, so calling onCreate
        // alone would leave the old table layouts in place. The old and new version numbers are
        // ignored, so any upgrade discards all data.
        db.execSQL(dropUsersSql);
        db.execSQL(dropFriendsSql);
        db.execSQL(dropChatRecordsSql);
        db.execSQL(dropGroupsSql);
        db.execSQL(dropSpeaksSql);
        db.execSQL(dropEadimgSql);
        db.execSQL(dropPopmsgSql);
        db.execSQL(dropValidationFriendSql);
        onCreate(db);
    }

}
