/*
 * Checks MainActivity's list, its sort and book-menu dialogs, and EditBook against three books
 * stored before each test. Dialogs are shown through the fragment manager, so the helpers idle the
 * main looper before taking the latest AlertDialog. Leaving EditBook or AddBook is checked by the
 * activity finishing and starting MainActivity anew. start() builds a new MainActivity to show
 * what such a restart would display.
 */
package com.belneno.myhomelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private MainActivity main;

	@Before
	public void storeBooksAndStart() {
		MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
		// In a fresh database these get _id 1 for Dune, 2 for Emma and 3 for Carrie.
		db.addBook(new Book("Dune", "Herbert", "1965", "", ""));
		db.addBook(new Book("Emma", "Austen", "1815", "", ""));
		db.addBook(new Book("Carrie", "King", "1974", "", ""));
		db.close();
		// sortColumn is static and may carry over from an earlier test, so it is reset to the
		// default before the list is built.
		MainActivity.sortColumn = "_id";
		start();
	}

	private void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.listView_books);
	}

	// The rows as the list shows them: "title author" each
	private String rows() {
		// Two rows give, for example, "Dune Herbert, Emma Austen, ". Each row view is built afresh
		// from the adapter.
		String rows = "";
		for (int i = 0; i < list().getCount(); i++) {
			View row = list().getAdapter().getView(i, null, list());
			rows += ((TextView) row.findViewById(android.R.id.text1)).getText() + " "
					+ ((TextView) row.findViewById(android.R.id.text2)).getText() + ", ";
		}
		return rows;
	}

	private AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void sortBy(int which) {
		main.findViewById(R.id.imageView_sort).performClick();
		shadowOf(dialog()).clickOnItem(which);
	}

	private void chooseBook(int position) {
		// The id passed is the adapter's id at that position, the book's _id, just as a real tap
		// would give.
		list().performItemClick(null, position, list().getItemIdAtPosition(position));
	}

	private void assertBackToMain(Activity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private EditBook edit(String id) {
		return Robolectric.buildActivity(EditBook.class, new Intent().putExtra("getBookId", id)).setup().get();
	}

	@Test
	public void startListsBooksById() {
		assertEquals("Dune Herbert, Emma Austen, Carrie King, ", rows());
	}

	@Test
	public void sortDialogSortsInPlaceAndKeepsChoice() {
		sortBy(1);
		assertEquals("Sorted by title!", ShadowToast.getTextOfLatestToast());
		assertEquals("Carrie King, Dune Herbert, Emma Austen, ", rows());

		main.findViewById(R.id.imageView_sort).performClick();
		// The dialog reopens with the last choice still checked.
		assertEquals(1, dialog().getListView().getCheckedItemPosition());
		shadowOf(dialog()).clickOnItem(2);
		assertEquals("Sorted by author!", ShadowToast.getTextOfLatestToast());
		// A new MainActivity picks up the static author order: Austen, Herbert, King.
		start();
		assertEquals("Emma Austen, Dune Herbert, Carrie King, ", rows());

		sortBy(0);
		assertEquals("Sorted by ID!", ShadowToast.getTextOfLatestToast());
		assertEquals("Dune Herbert, Emma Austen, Carrie King, ", rows());
	}

	@Test
	public void bookMenuEditsOrDeletesChosenBook() {
		sortBy(1);
		// In title order, position 1 holds Dune, so the recorded id is its _id, 1.
		chooseBook(1);
		assertEquals("1", MainActivity.selectedBookId);
		// Menu item 1 deletes the chosen book, and the open list refreshes without a restart.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("Successfully deleted!", ShadowToast.getTextOfLatestToast());
		assertEquals("Carrie King, Emma Austen, ", rows());

		// Position 1 now holds Emma, _id 2. Menu item 0 finishes main and passes that id to
		// EditBook as getBookId.
		chooseBook(1);
		shadowOf(dialog()).clickOnItem(0);
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(EditBook.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("getBookId"));
	}

	@Test
	public void editBookSavesOrDeletesAndMainShowsIt() {
		// EditBook takes the id as a string extra and loads that book into the form.
		EditBook editBook = edit("2");
		EditText title = (EditText) editBook.findViewById(R.id.editText_title);
		assertEquals("Emma", title.getText().toString());
		title.setText("Emma 2");
		editBook.findViewById(R.id.imageView_edit).performClick();
		assertEquals("Successfully edited!", ShadowToast.getTextOfLatestToast());
		assertBackToMain(editBook);

		editBook = edit("1");
		editBook.findViewById(R.id.imageView_delete).performClick();
		assertEquals("Successfully deleted!", ShadowToast.getTextOfLatestToast());
		assertBackToMain(editBook);
		// Only a restart shows both changes, Dune gone and Emma renamed, still in _id order.
		start();
		assertEquals("Emma 2 Austen, Carrie King, ", rows());
	}

	@Test
	public void backReturnsToMainActivity() {
		Activity addBook = Robolectric.buildActivity(AddBook.class).setup().get();
		addBook.findViewById(R.id.imageView_back).performClick();
		assertBackToMain(addBook);
		Activity editBook = edit("1");
		editBook.findViewById(R.id.imageView_back).performClick();
		assertBackToMain(editBook);
	}
}
