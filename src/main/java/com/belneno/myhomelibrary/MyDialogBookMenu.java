/*
 * Shows the items of R.array.book_menu for the book chosen in MainActivity. The first item opens
 * EditBook for that book. The second deletes it and refreshes MainActivity's shared adapter, kept
 * in the current sort order.
 */
package com.belneno.myhomelibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Menu for the book selected in MainActivity. It acts on MainActivity.selectedBookId, which must
 * hold that book's id before this dialog is shown.
 */
public class MyDialogBookMenu extends DialogFragment{
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(R.array.book_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            	// which is the tapped position in book_menu; any other position does nothing.
            	switch(which){
            	case 0:
            		// The host activity is finished first; EditBook returns by starting
            		// MainActivity anew.
            		getActivity().finish();
            		Intent myIntent = new Intent(getActivity(), EditBook.class);
	        		// EditBook reads this extra with getString and parses it, so the value here
	        		// must be a digit string.
	        		myIntent.putExtra("getBookId", MainActivity.selectedBookId);
	        		startActivity(myIntent);
	        		break;
            	case 1:
            		MySQLiteHelper db = new MySQLiteHelper(getActivity());
                    /*
                     *  CRUD Operations
                     * */
                    
                    db.deleteBook(Integer.valueOf(MainActivity.selectedBookId));
                    // Re-querying with the stored sortColumn keeps the list in the order last
                    // chosen after the row is removed.
                    Cursor cursor = db.sort(MainActivity.sortColumn);
                    
                    // Swapping the cursor removes the deleted book from the list without
                    // recreating the activity.
                    MainActivity.adapter.changeCursor(cursor);
                    
                    db.close();
                    
                    Toast.makeText(getActivity(),
     	                "Successfully deleted!", Toast.LENGTH_SHORT).show();
                    break;
            	default:
            	}

            }
        });
        return builder.create();
    }
}
