/*
 * Lists every stored book as a title-and-author row, from a cursor that MySQLiteHelper.sort orders
 * by sortColumn. The add icon finishes this screen and starts AddBook, the sort icon opens
 * MyDialogFragment, and a row tap opens MyDialogBookMenu. The static fields outlive the activity,
 * so a new MainActivity keeps the last sort order.
 */
package com.belneno.myhomelibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The start: lists the books, title and author, in the order of sortColumn. The dialogs re-query
 * through the static adapter and read the chosen book from selectedBookId.
 */
public class MainActivity extends ActionBarActivity {

	static SimpleCursorAdapter adapter;
	// Column the list is ordered by; MyDialogFragment changes it
	static String sortColumn = "_id";
	// Id of the book chosen in the list, for MyDialogBookMenu
	static String selectedBookId;

	ImageView add_i;
	ImageView sort_i;

	/**
	 * The clicked view is compared with the two icons by reference, so only the views found in
	 * onCreate match; any other view does nothing.
	 */
	public void Choice(View x){
		if(x == add_i){
			finish();
			Intent myIntent = new Intent(this, AddBook.class);
			startActivity(myIntent);
		}else if(x == sort_i){
			new MyDialogFragment().show(getFragmentManager(), "sort");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		add_i = (ImageView)findViewById(R.id.imageView_add);
		sort_i = (ImageView)findViewById(R.id.imageView_sort);

		MySQLiteHelper db = new MySQLiteHelper(this);
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, db.sort(sortColumn),
				new String[]{"title", "author"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);

		ListView list = (ListView)findViewById(R.id.listView_books);
		list.setAdapter(adapter);
		db.close();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A CursorAdapter reports the row's _id as its id, not its position: after sorting
				// by title, the second row is Dune, with id 1.
				selectedBookId = String.valueOf(id);
				new MyDialogBookMenu().show(getFragmentManager(), "book_menu");
			}
		});
	}
}
