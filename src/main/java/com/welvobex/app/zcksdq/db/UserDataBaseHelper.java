/*
 * Stores the app's subject tree, registration records and cached file listings in a local SQLite
 * database, and rebuilds in-memory SubjectCategory trees from it. Instance methods each open the
 * helper's database, do one write or read, and close it again. The static readers take a database
 * the caller opened and leave closing it to that caller. Tree nodes link downward through childs
 * lists and upward through a parent id, with -1L marking a root. getAllSubjects builds that tree,
 * while updateSubjects writes changed nodes and then patches the caller's tree in place through
 * updateSubject and resetSubjectParent.
 */
package com.welvobex.app.zcksdq.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.welvobex.app.zcksdq.subject.model.RegisterInfo;
import com.welvobex.app.zcksdq.subject.model.SubjectCategory;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import custom.db.ResultSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

public class UserDataBaseHelper extends SQLiteOpenHelper {
	public static final String CATEGORY_SUBJECT_TABLE = "category_subject";
	public static final String REGISTER_INFO_TABLE = "register_info";
	public static final String SUBJECT_FILE_TABLE = "subject_file";
	public static final String UPDATE_INFO_TABLE = "update_info";
	
	private static final int SQLITE_VERSION = 1;
	private static final String SQLITE_NAME = "user.sqlite";
	
	public UserDataBaseHelper(Context context) {
		super(context, SQLITE_NAME, null, SQLITE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every timestamp column holds epoch milliseconds written with Date.getTime(), not SQLite
		// date strings. category_subject's _id has no AUTOINCREMENT because updateSubjects
		// supplies ids itself.
		String CATEGORY_SUBJECT = "CREATE TABLE IF NOT EXISTS category_subject(_id INTEGER PRIMARY KEY, parent_id INTEGER, subject_title TEXT NOT NULL, subject_icon TEXT, subject_type INTEGER, subject_enabled INTEGER, subject_hidden INTEGER, subject_order INTEGER)"; 
		String REGISTER_INFO = "CREATE TABLE IF NOT EXISTS register_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, subject_id INTEGER, imei TEXT, card TEXT, create_time TIMESTAMP, expire_time TIMESTAMP, valid_time TIMESTAMP)"; 
		String SUBJECT_FILE = "CREATE TABLE IF NOT EXISTS subject_file(_id INTEGER PRIMARY KEY AUTOINCREMENT, subject_id INTEGER, type INTEGER, size INTEGER, user TEXT, name TEXT, link TEXT, team TEXT, create_time TIMESTAMP)";
		String UPDATE_INFO = "CREATE TABLE IF NOT EXISTS update_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, subject_id INTEGER, version FLOAT, explain TEXT, create_time TIMESTAMP)";
		db.execSQL(CATEGORY_SUBJECT);
		db.execSQL(REGISTER_INFO);
		db.execSQL(SUBJECT_FILE);
		db.execSQL(UPDATE_INFO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Adds one registration row and lets AUTOINCREMENT pick _id, unlike insertRegisterInfos, which
	 * writes the caller's id. imei and card go in as bound parameters, while the subject id and
	 * the three times are concatenated as numbers. A null Date field throws NullPointerException,
	 * which is caught and logged like a database error, and nothing is written.
	 */
	public void insertRegisterInfo(RegisterInfo info) {
    	SQLiteDatabase db = null;
    	try {
    		db = getWritableDatabase();
    		db.execSQL("INSERT OR REPLACE INTO " + REGISTER_INFO_TABLE + 
    				"(subject_id, imei, card, create_time, expire_time, valid_time) VALUES(" +
    				info.subjectID + ",?,?," + 
    				info.createTime.getTime() + "," + 
    				info.expireTime.getTime() + "," +
    				info.validTime.getTime() + ")",
    				new Object[] { info.imei, info.card });
    	} catch(Exception e) {
    		e.printStackTrace();
    		Log.e("插入注册信息数据出错", e.getMessage());
    	} finally {
    		// db stays null if getWritableDatabase itself threw, so close is only attempted on a
    		// connection that was opened.
    		if(db != null)
    			db.close();
    	}
    }
	
	/**
	 * Removes every subject_file row of one subject; a subject with no rows changes nothing.
	 * Errors are logged and swallowed, so the caller gets no signal of failure.
	 */
	public void clearSubjectFiles(long subjectId) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.execSQL("DELETE FROM " + SUBJECT_FILE_TABLE + " WHERE subject_id = " + subjectId);
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("删除已下载数据出错", e.getMessage());
		} finally {
			if(db != null)
				db.close();
		}
	}
	
	/**
	 * Opens a readable connection only for a non-null id, delegates to getFTPFilesFromSQLite, and
	 * closes the connection in finally, so the returned FTPFile objects outlive it.
	 */
	public FTPFile[] getFTPFiles(String subjectId) {
		if(subjectId == null)
			return new FTPFile[0];
		SQLiteDatabase db = getReadableDatabase();
		try {
			return getFTPFilesFromSQLite(db, subjectId);
		} finally {
			if(db != null)
				db.close();
		}
	}
	
	/**
	 * For callers that already hold an open database: only the cursor is closed here and db stays
	 * open. The id is bound as text, and SQLite's INTEGER column affinity converts it before
	 * comparing, so "42" matches rows stored with subject_id 42.
	 */
	public static FTPFile[] getFTPFilesFromSQLite(SQLiteDatabase db, String subjectId) {
		List<FTPFile> files = new ArrayList<FTPFile>();
		
		if(subjectId == null)
			return new FTPFile[0];
		
		Cursor fileCursor = new ResultSet(db.rawQuery("SELECT * FROM " + SUBJECT_FILE_TABLE + 
				" WHERE subject_id = ?", new String[] { subjectId }));
		while (fileCursor.moveToNext()) {
			FTPFile file = new FTPFile();
			
			// Columns map one to one onto FTPFile fields except team, which becomes the group. Row
			// order is whatever the query returns, since it has no ORDER BY.
			file.setType(fileCursor.getInt(fileCursor.getColumnIndex("type")));
			file.setSize(fileCursor.getLong(fileCursor.getColumnIndex("size")));
			file.setUser(fileCursor.getString(fileCursor.getColumnIndex("user")));
			file.setName(fileCursor.getString(fileCursor.getColumnIndex("name")));
			file.setLink(fileCursor.getString(fileCursor.getColumnIndex("link")));
			file.setGroup(fileCursor.getString(fileCursor.getColumnIndex("team")));
			
			// create_time is epoch milliseconds and is wrapped in a Calendar of the default time
			// zone.
			long t = fileCursor.getLong(fileCursor.getColumnIndex("create_time"));
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(t));
			file.setTimestamp(c);
			
			files.add(file);
		}
		fileCursor.close();
		
		return files.toArray(new FTPFile[files.size()]);
	}
	
	/**
	 * Writes a batch in one transaction using each record's own _id, so an existing row with that
	 * id is replaced. Records with id 0 or below are skipped. If any insert reports -1, the method
	 * returns before setTransactionSuccessful, and endTransaction in finally rolls back the whole
	 * batch. An exception, such as bindString given a null imei or card, rolls back the same way.
	 */
	public void insertRegisterInfos(ArrayList<RegisterInfo> registers) {
		SQLiteDatabase db = null;
		
		SQLiteStatement regStatement = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			
			// The statement is compiled once and re-bound per record. All seven slots are rebound
			// on each pass, so no value carries over from the previous record.
			regStatement = db.compileStatement
					("INSERT OR REPLACE INTO " + REGISTER_INFO_TABLE + 
					"(_id, subject_id, imei, card, create_time, expire_time, valid_time) values(" + 
							"?,?,?,?,?,?,?)");
			
			for(RegisterInfo register : registers) {
				if(register.id > 0) {
					regStatement.bindLong(1, register.id);
					regStatement.bindLong(2, register.subjectID);
					regStatement.bindString(3, register.imei);
					regStatement.bindString(4, register.card);
					regStatement.bindLong(5, register.createTime.getTime());
					regStatement.bindLong(6, register.expireTime.getTime());
					regStatement.bindLong(7, register.validTime.getTime());
					
					if(regStatement.executeInsert() < 0) {
						return;
					}
				}
			}
			
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// The statement is closed before the transaction ends and the connection closes; a
			// failure in that cleanup is printed and swallowed.
			if(regStatement != null)
				regStatement.close();
			
			if(db != null) {
				try {
					db.endTransaction();
					db.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Persists changed nodes, then applies the same changes to the in-memory tree subjects. The
	 * database write is all-or-nothing: nodes with id 0 or less or null content are skipped, and a
	 * failed insert or an exception rolls everything back.
	 */
	public void updateSubjects(ArrayList<SubjectCategory> updateCategories, ArrayList<SubjectCategory> subjects) {
		SQLiteDatabase db = null;
		
		SQLiteStatement categoryStatement = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			
			categoryStatement = db.compileStatement
					("INSERT OR REPLACE INTO " + CATEGORY_SUBJECT_TABLE + 
					"(_id, parent_id, subject_title, subject_type, subject_enabled, subject_hidden, subject_order) values(" + 
							"?,?,?,?,?,?,?)");
			
			for(SubjectCategory category : updateCategories) {
				if(category.id > 0 && category.content != null) {
					categoryStatement.bindLong(1, category.id);
					// A SubjectItem at the root (parent -1) is stored with parent_id NULL. A plain
					// category at the root keeps -1 in the column, which the readers leave as -1.
					if(category instanceof SubjectItem && category.parent == -1L)
						categoryStatement.bindNull(2);
					else
						categoryStatement.bindLong(2, category.parent);
					categoryStatement.bindString(3, category.content);
					// subject_type holds the Type raw value, which getHasSubjects filters on with
					// subject_type >= 0.
					categoryStatement.bindLong(4, category.getType().rawValue());
					categoryStatement.bindLong(5, category.enabled ? 1 : 0);
					categoryStatement.bindLong(6, category.hidden ? 1 : 0);
					categoryStatement.bindLong(7, category.order);
					
					if(categoryStatement.executeInsert() < 0) {
						return;
					}
				}
			}
			
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(categoryStatement != null)
				categoryStatement.close();
			
			if(db != null) {
				try {
					db.endTransaction();
					db.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// This runs after the finally block whether or not the write committed. A node not found
		// anywhere in the tree is treated as new and attached by resetSubjectParent.
		for(SubjectCategory category : updateCategories) {
			if(!updateSubject(category, subjects))
				resetSubjectParent(category, subjects);
		}
	}
	
	/**
	 * Returns true once a node with category's id has been found and updated, and false if none
	 * exists. The whole tree serves both as the search space and as the place to re-home a moved
	 * node.
	 */
	public static boolean updateSubject(SubjectCategory category, ArrayList<SubjectCategory> subjects) {
		return updateSubject(category, subjects, subjects);
	}
	
	// roots: the whole tree, where a moved node looks for its new parent
	private static boolean updateSubject(SubjectCategory category, ArrayList<SubjectCategory> subjects, ArrayList<SubjectCategory> roots) {
		// Title, flags and order are copied onto the matching node. A move happens only when the
		// parent id differs and the new parent is not -1, so an update never moves a node back to
		// the root.
		for(SubjectCategory s : subjects) {
			if(s.id == category.id) {
				s.content = category.content;
				s.enabled = category.enabled;
				s.hidden = category.hidden;
				s.order = category.order;
				
				if(s.parent != category.parent && category.parent != -1L) {
					s.parent = category.parent;
					// A node linked to a parent object is taken out of that parent's childs.
					// Otherwise it sits in the list being scanned and is removed from there. In
					// both cases resetSubjectParent then attaches it under the new parent,
					// searching from roots.
					if(s.getParent() != null) {
						s.getParent().childs.remove(s);
						resetSubjectParent(s, roots);
					} else if(s.parent != -1L){
						// Removing from the list under iteration is followed by return true, so
						// the for-each never advances its iterator again.
						subjects.remove(s);
						resetSubjectParent(s, roots);
					}
				}
				
				return true;
			}
			
			// The recursive call passes the original roots, so a node found deep in the tree can
			// still move to any branch.
			if(s.childs != null) {
				if(updateSubject(category, s.childs, roots))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Appends category to the root list when its parent is -1. Otherwise it walks the tree depth
	 * first and adds category to the childs of the node whose id equals the parent, linking it
	 * back with setParent. If no id matches, the node is attached nowhere.
	 */
	public static void resetSubjectParent(SubjectCategory category, ArrayList<SubjectCategory> subjects) {
		if(category.parent == -1L) {
			subjects.add(category);
			return;
		}
		
		for(SubjectCategory s : subjects) {
			if(s.id == category.parent) {
				if(s.childs == null)
					s.childs = new ArrayList<SubjectCategory>();
				s.childs.add(category);
				category.setParent(s);
				break;
			}
			
			if(s.childs != null) {
				resetSubjectParent(category, s.childs);
			}
		}
	}
	
	/**
	 * Collects, depth first into finds, each SubjectItem that has a database file named
	 * <id>.sqlite or at least one loaded RegisterInfo. For example, item 7 qualifies if 7.sqlite
	 * exists even with no registrations. Categories are never added themselves; the search only
	 * goes through their childs.
	 */
	public static void getHasSubjectsFromCategory(Context context, ArrayList<SubjectCategory> categorys, ArrayList<SubjectItem> finds) {
		for(SubjectCategory category : categorys) {
			if(category instanceof SubjectItem) {
				SubjectItem item = (SubjectItem)category;
				if(context.getDatabasePath(item.id + ".sqlite").exists())
					finds.add(item);
				else if(item.infos != null && item.infos.size() > 0) {
					finds.add(item);
				}
			} else {
				if(category.childs != null)
					getHasSubjectsFromCategory(context, category.childs, finds);
			}
		}
	}
	
	/**
	 * Loads the full tree in three passes over a caller-owned database. Category rows become
	 * nodes, registration rows are attached to items, and nodes are then linked by parent id. Only
	 * the roots are returned; descendants are reached through childs.
	 */
	public static ArrayList<SubjectCategory> getAllSubjects(SQLiteDatabase db) {
		ArrayList<SubjectCategory> categorys = new ArrayList<SubjectCategory>();
		
		Cursor categoryCursor = new ResultSet(db.rawQuery("SELECT * FROM "
				+ UserDataBaseHelper.CATEGORY_SUBJECT_TABLE, null));
		while (categoryCursor.moveToNext()) {
			long id = categoryCursor.getLong(categoryCursor.getColumnIndex("_id"));
			long parentId = categoryCursor.getLong(categoryCursor.getColumnIndex("parent_id"));
			// parent_id 0 is taken as no parent, so a row with parent 0 becomes a root just like
			// one with -1.
			if(parentId == 0)
				parentId = -1L;
			String title = categoryCursor.getString(categoryCursor.getColumnIndex("subject_title"));
			
			SubjectCategory subject = null;
			// Any type other than CATEGORY builds a SubjectItem, the only kind that carries
			// registration infos.
			if(SubjectCategory.Type.fromRawValue(categoryCursor.getInt(categoryCursor.getColumnIndex("subject_type"))) == SubjectCategory.Type.CATEGORY) {
				subject = new SubjectCategory(id, title);
			} else {
				subject = new SubjectItem(id, title);
			} 
			subject.parent = parentId;
			subject.enabled = categoryCursor.getInt(categoryCursor.getColumnIndex("subject_enabled")) != 0;
			subject.hidden = categoryCursor.getInt(categoryCursor.getColumnIndex("subject_hidden")) != 0;
			subject.order = categoryCursor.getLong(categoryCursor.getColumnIndex("subject_order"));
			categorys.add(subject);
		}
		categoryCursor.close();
		
		Cursor registerCursor = new ResultSet(db.rawQuery("SELECT * FROM "
				+ UserDataBaseHelper.REGISTER_INFO_TABLE, null));
		while (registerCursor.moveToNext()) {
			long subjectId = registerCursor.getLong(registerCursor.getColumnIndex("subject_id"));
			
			// Each register row is matched against all nodes. Because _id is the primary key, at
			// most one item matches. Rows whose id belongs to a category or to no node are
			// ignored.
			for(SubjectCategory subject : categorys) {
				if(subject instanceof SubjectItem) {
					if(subject.id == subjectId) {
						RegisterInfo info = new RegisterInfo();
						info.id = registerCursor.getLong(registerCursor.getColumnIndex("_id"));
						info.subjectID = subjectId;
						info.imei = registerCursor.getString(registerCursor.getColumnIndex("imei"));
						info.card = registerCursor.getString(registerCursor.getColumnIndex("card"));
						info.createTime = new Date(registerCursor.getLong(registerCursor.getColumnIndex("create_time")));
						info.expireTime = new Date(registerCursor.getLong(registerCursor.getColumnIndex("expire_time")));
						info.validTime = new Date(registerCursor.getLong(registerCursor.getColumnIndex("valid_time")));
						
						if(((SubjectItem) subject).infos == null)
							((SubjectItem) subject).infos = new ArrayList<RegisterInfo>();
						((SubjectItem) subject).infos.add(info);
					}
				}
			}
		}
		registerCursor.close();
		
		// Linking compares every pair of nodes. A node whose parent id matches no row becomes
		// neither a root nor a child, so it and its descendants are absent from the result.
		ArrayList<SubjectCategory> subjects = new ArrayList<SubjectCategory>();
		for(SubjectCategory subject : categorys) {
			if(subject.parent == -1L) {
				subjects.add(subject);
			} else {
				for(SubjectCategory s : categorys) {
					if(s.id == subject.parent) {
						if(s.childs == null)
							s.childs = new ArrayList<SubjectCategory>();
						s.childs.add(subject);
						subject.setParent(s);
						break;
					}
				}
			}
		}
		return subjects;
	}
	
	/**
	 * Builds a flat list: parent is read, but no tree is linked. Only rows with subject_type >= 0
	 * are read, and only items whose <id>.sqlite file exists during this first pass are kept for
	 * the later passes.
	 */
	public static ArrayList<SubjectItem> getHasSubjects(Context context, SQLiteDatabase db) {
		ArrayList<SubjectItem> infos = new ArrayList<SubjectItem>();
		
		Cursor categoryCursor = new ResultSet(db.rawQuery("SELECT * FROM "
				+ UserDataBaseHelper.CATEGORY_SUBJECT_TABLE + " WHERE subject_type >= 0", null));
		while (categoryCursor.moveToNext()) {
			long id = categoryCursor.getLong(categoryCursor.getColumnIndex("_id"));
			long parentId = categoryCursor.getLong(categoryCursor.getColumnIndex("parent_id"));
			if(parentId == 0)
				parentId = -1L;
			String title = categoryCursor.getString(categoryCursor.getColumnIndex("subject_title"));
			
			SubjectItem item = new SubjectItem(id, title);
			item.parent = parentId;
    		item.enabled = categoryCursor.getInt(categoryCursor.getColumnIndex("subject_enabled")) != 0;
    		item.hidden = categoryCursor.getInt(categoryCursor.getColumnIndex("subject_hidden")) != 0;
    		item.order = categoryCursor.getLong(categoryCursor.getColumnIndex("subject_order"));
    		
    		if(context.getDatabasePath(item.id + ".sqlite").exists())
    			infos.add(item);
		}
		categoryCursor.close();
		
		Cursor registerCursor = new ResultSet(db.rawQuery("SELECT * FROM "
				+ UserDataBaseHelper.REGISTER_INFO_TABLE, null));
		// Registration rows attach to matching kept items, as in getAllSubjects.
		while (registerCursor.moveToNext()) {
			long subjectId = registerCursor.getLong(registerCursor.getColumnIndex("subject_id"));
			
			for(SubjectItem item : infos) {
				if(item.id == subjectId) {
					RegisterInfo info = new RegisterInfo();
					info.id = registerCursor.getLong(registerCursor.getColumnIndex("_id"));
					info.subjectID = subjectId;
					info.imei = registerCursor.getString(registerCursor.getColumnIndex("imei"));
					info.card = registerCursor.getString(registerCursor.getColumnIndex("card"));
					info.createTime = new Date(registerCursor.getLong(registerCursor.getColumnIndex("create_time")));
					info.expireTime = new Date(registerCursor.getLong(registerCursor.getColumnIndex("expire_time")));
					info.validTime = new Date(registerCursor.getLong(registerCursor.getColumnIndex("valid_time")));
					
					if(item.infos == null)
						item.infos = new ArrayList<RegisterInfo>();
					item.infos.add(info);
				}
			}
		}
		registerCursor.close();
		
		// The final filter keeps an item that has at least one registration, or whose database
		// file still exists when checked again.
		ArrayList<SubjectItem> items = new ArrayList<SubjectItem>();
		for(SubjectItem item : infos) {
			if(item.infos != null && item.infos.size() > 0)
				items.add(item);
			else if(context.getDatabasePath(item.id + ".sqlite").exists())
				items.add(item);
		}
		return items;
	}

}
