/*
 * Keeps process-wide caches of friend and group records in static lists, each paired with a map
 * keyed by id, so callers can iterate in insertion order or fetch one record directly. Every
 * mutating method holds the shared lock while it changes a list and its map together, keeping the
 * two in step. The Init methods replace a whole collection, while the Add and Del methods change
 * one entry. The gfriends list is indexed by a friend's group id rather than its friend id.
 */
package com.calderio.tax.domian;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendInfo {
	private static List groups=new ArrayList();
	private static List friends= new ArrayList();
	private static List gfriends= new ArrayList();
	private static Map friendmap= new HashMap();
	private static Map friendgroupnamemap= new HashMap();
	private static Map groupmap= new HashMap();
	/**
	 * The one monitor all mutators synchronize on; the Get methods and list getters read without
	 * taking it.
	 */
	private static  Long lock =(long) 0;

	public static boolean AddFriends(Friends friend)
	{
		synchronized (lock) {
			friends.add(friend);
			// A second friend with the same id replaces the first in the map, but both stay in the
			// list.
			friendmap.put(friend.getFriendid(), friend);
		}
		return true;
	}	
	public static boolean AddGroups(Groups group)
	{
		synchronized (lock) {
			groups.add(group);
			groupmap.put(group.getClassid(), group);
		}
		return true;
	}	


	public static boolean DelFriends(Friends friend)
	{
		synchronized (lock) {
			for (Iterator it = friends.iterator(); it.hasNext();) { 
				Friends f = (Friends) it.next();
				// The == test matches when both ids are the same reference, including both null;
				// equals covers distinct Long objects of equal value, such as two separately boxed
				// 1000L.
				if(f.getFriendid()==friend.getFriendid() || (f.getFriendid()!=null && f.getFriendid().equals(friend.getFriendid())))
				{
					// The list is changed directly rather than through the iterator, and the break
					// right after means the iterator is never advanced past the change.
					friends.remove(f);		
					friendmap.remove(f.getFriendid());
					break;
				}
			}
		}
		return true;
	}	
	
	public static boolean DelGroups(Groups group)
	{
		synchronized (lock) {
			for (Iterator it = groups.iterator(); it.hasNext();) { 
				Groups f = (Groups) it.next();
				if(f.getClassid()==group.getClassid() || (f.getClassid()!=null && f.getClassid().equals(group.getClassid())))
				{
					groups.remove(f);		
					groupmap.remove(f.getClassid());
					break;
				}
			}
		}
		return true;
	}	

	public static Friends GetFriends(Long friendid)
	{
		// Returns null for an id that was never added or has been removed.
		return (Friends)friendmap.get(friendid);

	}
	public static Groups GetGroups(Long classid)
	{
		return (Groups)groupmap.get(classid);

	}	
	public static boolean InitInfo(List uinfos) {
		synchronized (lock) {
			friends.clear();
			friendmap.clear();
			friends.addAll(uinfos);
			for (Iterator it = friends.iterator(); it.hasNext();) { 
				Friends f = (Friends) it.next();
				friendmap.put(f.getFriendid(), f);
			}
		}
		return true;
	}
	
	public static boolean InitGroupInfo(List uinfos) {
		synchronized (lock) {
			groups.clear();
			groupmap.clear();
			groups.addAll(uinfos);
			for (Iterator it = groups.iterator(); it.hasNext();) { 
				Groups f = (Groups) it.next();
				groupmap.put(f.getClassid(), f);
			}
		}
		return true;
	}
	
	public static List getFriendsList() {
		// Returns the shared list itself, so later Add, Del and Init calls show through it.
		return friends;
	}
	public static List getGroupList() {
		return groups;
	}

	public static boolean InitGFriendsInfo(List uinfos) {
		synchronized (lock) {
			gfriends.clear();
			friendgroupnamemap.clear();
			gfriends.addAll(uinfos);
			for (Iterator it = gfriends.iterator(); it.hasNext();) { 
				Friends f = (Friends) it.next();
				// Keyed by group id: when several friends share one group, the map keeps only the
				// last one added.
				friendgroupnamemap.put(f.getGroupid(), f);
			}
		}
		return true;
	}
	
	public static List getGfriends() {
		return gfriends;
	}
	public static boolean addGfriends(Friends group)
	{
		synchronized (lock) {
			gfriends.add(group);
			friendgroupnamemap.put(group.getGroupid(), group);		
		}
		return true;
	}	

}
