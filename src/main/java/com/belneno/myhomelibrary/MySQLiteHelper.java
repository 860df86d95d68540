/*
 * Keeps books in the books table of the BookDB database and offers add, read, update, delete and
 * sorted-list calls on it. Each call opens the database on demand through getReadableDatabase or
 * getWritableDatabase. Rows are addressed by their autoincremented _id, and values builds the same
 * five columns for both insert and update.
 */
package com.belneno.myhomelibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The books table. Its key is "_id", as the list's CursorAdapter and the sort dialog need.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final String TABLE_BOOKS = "books";
	private static final String WHERE_ID = "_id = ?";

	public MySQLiteHelper(Context context){
		super(context, "BookDB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("CREATE TABLE books (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, author TEXT, "
				+ "release TEXT, description TEXT, isbn TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	}

	public void addBook(Book book){
		getWritableDatabase().insert(TABLE_BOOKS, null, values(book.getTitle(), book.getAuthor(),
				book.getRelease(), book.getDescription(), book.getIsbn()));
	}

	public Book getBook(int id){
		Cursor cursor = getReadableDatabase().query(TABLE_BOOKS, null, WHERE_ID,
				new String[]{String.valueOf(id)}, null, null, null);
		// If no row has this id, moveToFirst leaves the cursor before any row and the getString
		// calls fail. Indices 1 to 5 follow the column order of CREATE TABLE, because null columns
		// selects them all, with _id at 0.
		cursor.moveToFirst();
		Book book = new Book(cursor.getString(1), cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getString(5));
		cursor.close();
		return book;
	}

	public void updateBook(int id, String title, String author, String release, String description, String isbn){
		// An id with no row updates nothing and reports no error.
		getWritableDatabase().update(TABLE_BOOKS, values(title, author, release, description, isbn),
				WHERE_ID, new String[]{String.valueOf(id)});
	}

	public void deleteBook(int id){
		getWritableDatabase().delete(TABLE_BOOKS, WHERE_ID, new String[]{String.valueOf(id)});
	}

	/**
	 * All books ordered by the given column. The callers pass fixed column names only.
	 */
	public Cursor sort(String column){
		// The column goes unchecked into ORDER BY, and the open cursor belongs to the caller, who
		// must close it.
		return getReadableDatabase().query(TABLE_BOOKS, null, null, null, null, null, column);
	}

	private ContentValues values(String title, String author, String release, String description, String isbn){
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("author", author);
		values.put("release", release);
		values.put("description", description);
		values.put("isbn", isbn);
		return values;
	}
}
