/*
 * Stores cached adverts and financial news in a local SQLite database behind the NewsDao interface
 * and reads them back. onCreate builds four tables, but only TAdvert and TFinancial are read or
 * written here. Each save replaces the whole table inside one transaction, and each load appends
 * rows to lists the caller supplies. Errors inside the database work are logged rather than
 * thrown, so on failure a caller just sees an empty or partly filled list.
 */
package com.jalverix.guishui.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalverix.guishui.home.struct.NewsItem;
import com.jalverix.guishui.util.log.Logger;

import java.util.List;

public class FrameDatabaseHelper extends SQLiteOpenHelper implements NewsDao {
	private static Logger log = Logger.getInstance(FrameDatabaseHelper.class);
	/**
	 * Created on the first getInstance call; later calls ignore their Context argument.
	 */
	private static NewsDao instance = null;
	
	public static NewsDao getInstance(Context context) {
		if (instance == null) {
			instance = new FrameDatabaseHelper(context, "acme_frame", null, 1);
		}
		return instance;
	}
	
	private FrameDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs when the database file is first created; "if not exists" makes each statement
		// harmless if repeated.
		this.createStationTable(db);
		this.createImageTable(db);
		this.createAdvertTable(db);
		this.createFinancialTable(db);
	}
	
	/**
	 * Does nothing, so a higher version number leaves existing tables and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * No primary key, so duplicate newsid rows are allowed; saveFinancials keeps one batch by
	 * clearing the table first.
	 */
	private void createFinancialTable(SQLiteDatabase db) {
        // PHASE 1: CREATE SQL STATEMENT
		String sqlFormat = 
          "create table if not exists %s ( "
        + "newsid    varchar(128),"
        + "image     varchar(256),"
        + "title     varchar(128),"
        + "herf      varchar(256),"
        + "newsdate  varchar(32),"
        + "source    varchar(128)"
        + " );";
        String sql = String.format(sqlFormat, "TFinancial");
        
        // PHASE 2: EXCUTE SQL
        db.execSQL(sql);
	}
	
	private void createAdvertTable(SQLiteDatabase db) {
        // PHASE 1: CREATE SQL STATEMENT
		String sqlFormat = 
          "create table if not exists %s ( "
        + "url    varchar(256),"
        + "herf   varchar(256)"
        + " );";
        String sql = String.format(sqlFormat, "TAdvert");
        
        // PHASE 2: EXCUTE SQL
        db.execSQL(sql);
	}
	
	private void createImageTable(SQLiteDatabase db) {
        // PHASE 1: CREATE SQL STATEMENT
		String sqlFormat = 
          "create table if not exists %s ( "
        + "id     varchar(64)   primary key,"
        + "uri    varchar(256),"
        + "note   varchar(256)"
        + " );";
        String sql = String.format(sqlFormat, "TImage");
        
        // PHASE 2: EXCUTE SQL
        db.execSQL(sql);
	}
	
	private void createStationTable(SQLiteDatabase db) {
        // PHASE 1: CREATE SQL STATEMENT
		String sqlFormat = 
          "create table if not exists %s ( "
        + "id     varchar(64)   primary key,"
        + "name   varchar(32),"
        + "province  varchar(32)"
        + ");";
        String sql = String.format(sqlFormat, "TStation");
        // PHASE 2: EXCUTE SQL
        db.execSQL(sql);
	}

	@Override
	public void saveAdverts(List<String> urls, List<String> herfs) {
		// A null list throws NullPointerException to the caller, because this line sits outside
		// the try blocks.
		log.info("saveAdvert --> %d %d", urls.size(), herfs.size());
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();
			try {
				// Clearing and inserting share one transaction, so an exception before
				// setTransactionSuccessful rolls back and keeps the previous adverts.
				db.delete("TAdvert", null, null);
				
				// Pairs the lists by index and drops the extra entries of the longer one; for
				// example, 3 urls and 2 herfs store 2 rows.
				int count = Math.min(urls.size(), herfs.size());
				for (int i = 0; i < count; i++) {
					ContentValues row = new ContentValues();
					row.put("url", urls.get(i));
					row.put("herf", herfs.get(i));
					// insert signals an error by returning -1 rather than throwing, so a rejected
					// row does not roll back the batch.
					db.insert("TAdvert", null, row);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
			    log.error(e);
			}
			// Runs whether or not the body threw, and commits only if setTransactionSuccessful was
			// reached.
			try {
				db.endTransaction();
			} catch (Exception e) {
			    log.error(e);
			}
			
		} catch (Exception e) {
		    log.error(e);
		}
	}

	@Override
	public void loadAdverts(List<String> urls, List<String> herfs) {
		// Rows are appended, so entries already in the lists stay; pass empty lists to get only
		// the table's contents.
		log.info("queryAdvert --> %d %d", urls.size(), herfs.size());
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = null;
			try {
				// cursor
				String sql = String.format("select url, herf from %s;", "TAdvert");
				cur = db.rawQuery(sql, null);
				// On an empty table the cursor is already after the last row, so the loop runs
				// zero times.
				cur.moveToFirst();
				
				// read cursor
				while (!cur.isAfterLast()) {
				    // Both columns are read per row, which keeps urls and herfs aligned by index.
				    urls.add(cur.getString(cur.getColumnIndex("url")));
				    herfs.add(cur.getString(cur.getColumnIndex("herf")));
				    cur.moveToNext();
				}
				
			} catch (Exception e) {
			    log.error(e);
			}
			// Closing after the catch means the cursor is also released when reading fails
			// partway.
			if (cur != null)
				cur.close();
		} catch (Exception e) {
		    log.error(e);
		}
	}

	@Override
	public void saveFinancials(List<NewsItem> items) {
		log.info("saveFinancial --> %d", items.size());
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();
			try {
				// Same replace-all approach as saveAdverts: the delete and the inserts commit or
				// roll back together.
				db.delete("TFinancial", null, null);
				for (NewsItem item : items) {
					ContentValues row = new ContentValues();
					row.put("newsid", item.getId());
					row.put("image", item.getImage());
					row.put("title", item.getTitle());
					// The item's link is stored in the herf column and restored through setLink
					// when loading.
					row.put("herf", item.getLink());
					row.put("newsdate", item.getDate());
					row.put("source", item.getSource());
					db.insert("TFinancial", null, row);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
			    log.error(e);
			}
			try {
				db.endTransaction();
			} catch (Exception e) {
			    log.error(e);
			}
			
		} catch (Exception e) {
		    log.error(e);
		}
	}

	@Override
	public void loadFinancials(List<NewsItem> items) {
		// As with loadAdverts, items must be non-null and new rows are appended after any existing
		// entries.
		log.info("queryFinancial --> %d", items.size());
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = null;
			try {
				// cursor
				String sql = String.format("select newsid, image, title, herf, newsdate, source from %s;",
				        "TFinancial");
				cur = db.rawQuery(sql, null);
				cur.moveToFirst();
				
				// read cursor
				while (!cur.isAfterLast()) {
					NewsItem item = new NewsItem();
					item.setId(cur.getString(cur.getColumnIndex("newsid")));
					item.setImage(cur.getString(cur.getColumnIndex("image")));
					item.setTitle(cur.getString(cur.getColumnIndex("title")));
					item.setLink(cur.getString(cur.getColumnIndex("herf")));
					item.setDate(cur.getString(cur.getColumnIndex("newsdate")));
					item.setSource(cur.getString(cur.getColumnIndex("source")));
				    items.add(item);
				    cur.moveToNext();
				}
				
			} catch (Exception e) {
			    log.error(e);
			}
			if (cur != null)
				cur.close();
		} catch (Exception e) {
		    log.error(e);
		}
	}

}
