/*
 * Lets the user edit or delete one stored book. onCreate reads the book's id from the "getBookId"
 * extra, loads the book through MySQLiteHelper and fills the form. Choice then updates or deletes
 * the row by that id, or just leaves. Each action closes this screen and starts MainActivity
 * again.
 */
package com.belneno.myhomelibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class EditBook extends ActionBarActivity {

	EditText title_e;
	EditText author_e;
	EditText release_e;
	EditText description_e;
	EditText isbn_e;
	String bookIdExtra;
	ImageView edit_i;
	ImageView delete_i;
	ImageView back_i;
	/**
	 * Set once in onCreate and used by Choice as the row key for both update and delete.
	 */
	int bookId;
	public void Choice(View v){
		
		// Delete acts at once, without asking for confirmation.
		if(v == delete_i){
        	MySQLiteHelper db = new MySQLiteHelper(this);
        	db.deleteBook(bookId);
			
			Toast.makeText(this, "Successfully deleted!", Toast.LENGTH_SHORT).show();
			
			db.close();
			finish();
			Intent myIntent = new Intent(this, MainActivity.class);
			startActivity(myIntent);
			
		}else if(v == edit_i){
			// Unlike AddBook, no field is checked, so an empty title or author goes to updateBook
			// as entered.
			String title = title_e.getText().toString();
			String author = author_e.getText().toString();
			String release = release_e.getText().toString();
			String description = description_e.getText().toString();
			String isbn = isbn_e.getText().toString();
			
			MySQLiteHelper db = new  MySQLiteHelper(this);
			/*
			 * CRUD Operations*/
			
			db.updateBook(bookId, title, author, release, description, isbn);
			
			db.close();
			
			Toast.makeText(this,"Successfully edited!", Toast.LENGTH_SHORT).show();
			finish();
			Intent myIntent = new Intent(this, MainActivity.class);
			startActivity(myIntent);
			

		}else if(v == back_i){
			finish();
		    Intent myIntent = new Intent(this, MainActivity.class);
		    startActivity(myIntent);
		}	
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_book);
		
		title_e = (EditText)findViewById(R.id.editText_title);
		author_e = (EditText)findViewById(R.id.editText_author);
		release_e = (EditText)findViewById(R.id.editText_release);
		isbn_e = (EditText)findViewById(R.id.editText_isbn);
		description_e = (EditText)findViewById(R.id.editText_description);
		edit_i = (ImageView)findViewById(R.id.imageView_edit);
		back_i = (ImageView)findViewById(R.id.imageView_back);
	    delete_i = (ImageView)findViewById(R.id.imageView_delete);
	    
	    // The extra is read as a String and must hold only digits, e.g. "12" gives 12; a missing
	    // extra or non-numeric text throws here.
	    bookIdExtra = getIntent().getExtras().getString("getBookId");
	    bookId = Integer.parseInt(bookIdExtra);
	    
	    MySQLiteHelper db = new MySQLiteHelper(this);
	    // The helper is closed right after the read; from then on the form holds the only copy of
	    // the values being edited.
	    Book book = db.getBook(bookId);
	    db.close();
	    
	    title_e.setText(book.getTitle());
	    author_e.setText(book.getAuthor());
	    release_e.setText(book.getRelease());
	    description_e.setText(book.getDescription());
	    isbn_e.setText(book.getIsbn());
		
		}
    
}
