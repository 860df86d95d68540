/*
 * Provides a form for entering a book and saving it through MySQLiteHelper, with optional lookup
 * of the book's details by ISBN. Choice picks its action by comparing the clicked view with the
 * image views cached in onCreate. An ISBN can be typed as 13 digits or scanned with ZXing, where
 * onActivityResult receives the barcode. Either path builds a Google Books volumes query, and the
 * base URL can be replaced through the "books.api" system property. GetBookInfo downloads the
 * reply off the UI thread, and its onPostExecute fills the form from the first result.
 */
package com.belneno.myhomelibrary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBook extends ActionBarActivity {
	
	EditText title_e;
	EditText author_e;
	EditText release_e;
	EditText description_e;
	EditText isbn_e;
	ImageView add_i;
	ImageView barcode_i;
	ImageView isbn_i;
	ImageView back_i;

	/**
	 * Click handler shared by the image views; it chooses by object identity, so a view that is
	 * not one of the four fields does nothing.
	 */
	public void Choice(View x){
		if(x == add_i){
			String title = title_e.getText().toString();
			String author = author_e.getText().toString();
			String release = release_e.getText().toString();
			String description = description_e.getText().toString();
			String isbn = isbn_e.getText().toString();
			
			// matches("") is true only for an empty string, so text made only of spaces counts as
			// filled; release, description and ISBN may stay empty.
			if(title.matches("") && author.matches("")){			
				title_e.setError(getResources().getString(R.string.no_title));
				author_e.setError(getResources().getString(R.string.no_author));
			}else if(title.matches("")){
				title_e.setError(getResources().getString(R.string.no_title));
			}else if(author.matches("")){
				author_e.setError(getResources().getString(R.string.no_author));
			}else{
				Toast.makeText(this,"Successfully added!", Toast.LENGTH_SHORT).show();
				// A helper is opened for this one insert and closed right after it.
				MySQLiteHelper db = new  MySQLiteHelper(this);
				/*
				 * CRUD Operations*/
				
				db.addBook(new Book(title, author, release, description, isbn));
				
				db.close();
				
			    // Clearing every field readies the form for the next book without leaving the
			    // screen.
			    title_e.setText("");
			    author_e.setText("");
			    release_e.setText("");
			    description_e.setText("");
			    isbn_e.setText("");
			}
		}else if(x == barcode_i){
			// Scanning runs in another activity; its result comes back through onActivityResult.
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.initiateScan();
		}else if(x == isbn_i){
			String isbn = isbn_e.getText().toString();
			// Requires exactly 13 characters, all digits, so "9780306406157" passes, while a
			// 10-digit ISBN or "978-0306406157" with its hyphen is rejected.
			if(isbn.length() == 13 && isbn.matches("[0-9]+")){
				// The default base followed by "q=isbn:9780306406157" forms a single volumes
				// search for that ISBN.
				String bookSearchString = System.getProperty("books.api", "https://www.googleapis.com/books/v1/volumes?")+
						"q="+"isbn:" + isbn;
				
				// Returns at once; the fields are filled later, in onPostExecute, on the UI
				// thread.
				new GetBookInfo().execute(bookSearchString);
				
				
			}else{
				new AlertDialog.Builder(this)
				.setTitle("Wrong ISBN number")
				.setMessage("ISBN number must contain 13 digits.")
				.show();
				
			}
			
		}else if(x == back_i){
			// Closes this screen and starts MainActivity as a new instance instead of going back
			// through the back stack.
			finish();
			Intent myIntent = new Intent(this, MainActivity.class);
			startActivity(myIntent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_book);
		
		title_e = (EditText)findViewById(R.id.editText_title);
		author_e = (EditText)findViewById(R.id.editText_author);
		release_e = (EditText)findViewById(R.id.editText_release);
		isbn_e = (EditText)findViewById(R.id.editText_isbn);
		description_e = (EditText)findViewById(R.id.editText_description);
		add_i = (ImageView)findViewById(R.id.imageView_add);
		barcode_i = (ImageView)findViewById(R.id.imageView_barcode);
		isbn_i = (ImageView)findViewById(R.id.imageView_isbn);
		back_i = (ImageView)findViewById(R.id.imageView_back);
				

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		String scanContent = scanningResult.getContents();
		String scanFormat = scanningResult.getFormatName();
		
		// Only EAN_13 barcodes are accepted, the format that carries ISBN-13. Unlike typed input,
		// the scanned text gets no length or digit check here.
		if (scanContent != null && scanFormat.equalsIgnoreCase("EAN_13")) {
			
			// The scanned code stays in the ISBN field, so a later save keeps it even if the
			// lookup finds nothing.
			isbn_e.setText(scanContent);
			String bookSearchString = System.getProperty("books.api", "https://www.googleapis.com/books/v1/volumes?")+
					"q="+"isbn:" + scanContent;
			
			new GetBookInfo().execute(bookSearchString);
			
		}else {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "No scan data received!", Toast.LENGTH_SHORT);
            toast.show();
		}
	}
	
	/**
	 * ProgressDialog is created in onPreExecute on the UI thread and dismissed in onPostExecute;
	 * the download runs between them on a worker thread.
	 */
	private class GetBookInfo extends AsyncTask<String, Void, String>{
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(AddBook.this, "Wait", "Downloading book information");
		}

		@Override
		protected String doInBackground(String... bookURLs) {
			StringBuilder bookBuilder = new StringBuilder();
			
			// Each given URL is fetched in turn and appended to one string; both callers pass
			// exactly one URL, so the result is a single JSON body.
			for(String bookSearchURL : bookURLs){
				
				HttpClient bookClient = new DefaultHttpClient();
				
				try {
					HttpGet bookGet = new HttpGet(bookSearchURL);
					
					HttpResponse bookResponse = bookClient.execute(bookGet);
					
					StatusLine bookSearchStatus = bookResponse.getStatusLine();
					
					// A non-200 reply adds nothing, and an empty result later fails to parse and
					// leads to the "no information" toast.
					if (bookSearchStatus.getStatusCode() == HttpStatus.SC_OK){
					
						HttpEntity bookEntity = bookResponse.getEntity();
						InputStream bookContent = bookEntity.getContent();
						InputStreamReader bookInput = new InputStreamReader(bookContent);
						BufferedReader bookReader = new BufferedReader(bookInput);
						String lineIn;
						
						// readLine drops line breaks, which is harmless here because they are only
						// whitespace in JSON.
						while((lineIn = bookReader.readLine()) != null){
							bookBuilder.append(lineIn);
						}
						bookReader.close();
					}
				} catch (Exception e) {
					
					// Network errors are only logged; whatever was read so far is still returned.
					e.printStackTrace();
				}
				// The client is shut down after each URL, whether or not the request succeeded.
				bookClient.getConnectionManager().shutdown();
			}
			return bookBuilder.toString();
		}
		
		@Override
		protected void onPostExecute(String result){
			// Dismissed first so the dialog closes even when parsing below throws.
			progressDialog.dismiss();
			try {
				
				JSONObject resultObject = new JSONObject(result);
				
				// With no match the reply has no "items", so this throws and the outer catch shows
				// the toast; only the first item is used.
				JSONArray bookArray  = resultObject.getJSONArray("items");
				
				JSONObject bookObject = bookArray.getJSONObject(0);
	
				JSONObject volumeObject = bookObject.getJSONObject("volumeInfo");
				
				// Each field has its own try, so a missing key clears just that field and the rest
				// are still filled.
				try {
					title_e.setText(volumeObject.getString("title"));
				} catch(JSONException jse){
					title_e.setText("");
					jse.printStackTrace();
				}
				
				StringBuilder authorsBuild = new StringBuilder("");
				
				try {
				
					JSONArray authorsArray = volumeObject.getJSONArray("authors");
					
					// Joins authors with ", ", e.g. ["A","B"] gives "A, B".
					for(int a=0; a<authorsArray.length(); a++){
						if(a>0){
							authorsBuild.append(", ");
						}
						authorsBuild.append(authorsArray.getString(a));
					}
					
					author_e.setText(authorsBuild.toString());
				}catch(JSONException jse){
					author_e.setText("");
					jse.printStackTrace();
				}
				
				try{
					release_e.setText(volumeObject.getString("publishedDate"));
				}catch(JSONException jse){
					release_e.setText("");
					jse.printStackTrace();
				}
				
				try{
					// The volume's subtitle fills the description field.
					description_e.setText(volumeObject.getString("subtitle"));
				}catch(JSONException jse){
					description_e.setText("");
					jse.printStackTrace();
				}
	
			} catch (Exception e) { 
				// Reached on an empty or non-JSON reply, a missing "items" array, or a missing
				// "volumeInfo".
				e.printStackTrace();
				Toast.makeText(AddBook.this, "There is no information about this book. Add it manualy!", Toast.LENGTH_SHORT).show();
				
			}
		}
	}
}
