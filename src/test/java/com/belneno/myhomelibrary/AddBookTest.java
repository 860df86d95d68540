/*
 * Drives AddBook under Robolectric: saving a filled form, rejecting a missing title or author,
 * filling the form from an ISBN lookup, and handling barcode scan results. Before any test, a
 * BooksApi server starts on a free local port and the books.api system property is pointed at its
 * volume search; the server stops after the last test. The helpers work on whichever activity open
 * or the first test assigned, and address form fields by their index in FIELDS.
 */
package com.belneno.myhomelibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import books.BooksApi;
import com.google.zxing.integration.android.IntentIntegrator;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddBookTest {

	/**
	 * The order is title, author, release, description, ISBN. fill, field and form all index into
	 * it, so form() on an empty screen gives "||||".
	 */
	private static final int[] FIELDS = {R.id.editText_title, R.id.editText_author, R.id.editText_release,
			R.id.editText_description, R.id.editText_isbn};
	private static HttpServer booksApi;
	private AddBook activity;

	@BeforeClass
	public static void startBooksApi() throws Exception {
		booksApi = BooksApi.start(0, "stubs/books/books.tsv");
		// A books.api given to the run, such as a stand-in started by hand, is kept
		System.setProperty("books.api", System.getProperty("books.api",
				"http://127.0.0.1:" + booksApi.getAddress().getPort() + "/books/v1/volumes?"));
	}

	@AfterClass
	public static void stopBooksApi() {
		booksApi.stop(0);
	}

	private EditText field(int i) {
		return (EditText) activity.findViewById(FIELDS[i]);
	}

	// Fills title, author, release, description and ISBN, as many as given
	private void fill(String... values) {
		for (int i = 0; i < values.length; i++) {
			field(i).setText(values[i]);
		}
	}

	private void open(String... values) {
		activity = Robolectric.buildActivity(AddBook.class).setup().get();
		fill(values);
	}

	private String form() {
		String form = "";
		for (int i = 0; i < FIELDS.length; i++) {
			form += (i > 0 ? "|" : "") + field(i).getText();
		}
		return form;
	}

	private String error(int i) {
		return field(i).getError() == null ? null : field(i).getError().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * The latest dialog is taken to be the lookup's progress dialog. The loop idles the main
	 * looper so that results posted by the lookup can run, for at most 200 × 25 ms, about 5 s. It
	 * then returns without failing, so the assertions that follow catch a lookup that never ended.
	 */
	private void awaitLookup() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 200 && progress.isShowing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void addFromMainActivitySavesBookAndClearsForm() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageView_add).performClick();
		// Building AddBook from the intent that MainActivity issued checks that the add icon leads
		// there.
		activity = Robolectric.buildActivity(AddBook.class, shadowOf(main).getNextStartedActivity()).setup().get();
		fill("Dune", "Herbert", "1965", "Desert", "9780441013593");
		click(R.id.imageView_add);

		assertEquals("Successfully added!", ShadowToast.getTextOfLatestToast());
		assertEquals("||||", form());
		// The first book stored in a test gets _id 1, because each Robolectric test starts with an
		// empty database.
		Book book = new MySQLiteHelper(activity).getBook(1);
		assertEquals("Dune Herbert 1965 Desert 9780441013593", book.getTitle() + " " + book.getAuthor() + " "
				+ book.getRelease() + " " + book.getDescription() + " " + book.getIsbn());
	}

	@Test
	public void emptyTitleOrAuthorSetsErrorsAndSavesNothing() {
		// Each case expects an error only on its empty field, and no case may store a row.
		for (String[] values : new String[][]{{"", ""}, {"", "Herbert"}, {"Dune", ""}}) {
			open(values);
			click(R.id.imageView_add);
			assertEquals(values[0].isEmpty() ? "Enter a title" : null, error(0));
			assertEquals(values[1].isEmpty() ? "Enter an author" : null, error(1));
		}
		assertEquals(0, new MySQLiteHelper(activity).sort("_id").getCount());
	}

	@Test
	public void isbnLookupFillsForm() throws Exception {
		open("", "", "", "", "9780000000019");
		click(R.id.imageView_isbn);
		awaitLookup();
		// The lookup is expected to fill all five fields, with several authors joined by ", " in
		// the one author field.
		assertEquals("The Quiet Garden|Anna Berg, Jonas Lind|2015-04-02|Notes from a Year Outdoors|9780000000019", form());
	}

	@Test
	public void unknownIsbnToastsAndLeavesForm() throws Exception {
		open("Mine", "Me", "", "", "9789999999999");
		click(R.id.imageView_isbn);
		awaitLookup();
		assertEquals("There is no information about this book. Add it manualy!", ShadowToast.getTextOfLatestToast());
		// A lookup that finds nothing must not clear what the user typed, including the ISBN.
		assertEquals("Mine|Me|||9789999999999", form());
	}

	@Test
	public void isbnNotThirteenDigitsShowsAlert() {
		// Twelve digits, and thirteen characters that include a hyphen, are both rejected before
		// any lookup starts.
		for (String isbn : new String[]{"978000000001", "978-000000001"}) {
			ShadowAlertDialog.reset();
			open("", "", "", "", isbn);
			click(R.id.imageView_isbn);
			assertEquals("Wrong ISBN number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
	}

	@Test
	public void ean13ScanFillsIsbnAndLooksItUp() throws Exception {
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		open();
		// Registering an activity for the scan intent lets the integrator find a scanner and start
		// it; the test then returns that activity's result as an EAN_13 barcode.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		click(R.id.imageView_barcode);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "9780000000026").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		awaitLookup();
		assertEquals("River Stones|Maria Vesna|2009||9780000000026", form());
	}

	@Test
	public void cancelledOrOtherScanToastsNoData() {
		open();
		// A cancelled scan with no data, then an OK result in QR_CODE format, each give one toast
		// and leave the form empty.
		activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "9780000000026").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("No scan data received!", ShadowToast.getTextOfLatestToast());
		assertEquals("||||", form());
	}
}
