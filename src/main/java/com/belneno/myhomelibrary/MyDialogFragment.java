package com.belneno.myhomelibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Sort chooser. The chosen column name is stored in MainActivity.sortColumn, so later re-queries,
 * such as after a delete, keep the same order.
 */
public class MyDialogFragment extends DialogFragment{
	// Index of the last chosen sort option, preselected when the dialog opens again
	private static int sortChoice = 0;
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(R.array.sort_by_list, sortChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// which follows the order of R.array.sort_by_list: 0 ID, 1 title, 2 author. The
            	// strings assigned are passed to db.sort as column names.
            	switch(which){
            	case 0:
            		MainActivity.sortColumn = "_id";
                    MySQLiteHelper db = new MySQLiteHelper(getActivity());
                    Cursor cursor = db.sort(MainActivity.sortColumn);
                    
                    MainActivity.adapter.changeCursor(cursor);
                    db.close();
                    Toast.makeText(getActivity(),
     	                "Sorted by ID!", Toast.LENGTH_SHORT).show();
                    // Because sortChoice is static, the choice survives this fragment being recreated
                    // and is preselected the next time the dialog opens.
                    sortChoice = 0;
                    break;
            	case 1:
            		MainActivity.sortColumn = "title";
                    db = new MySQLiteHelper(getActivity());
                    cursor = db.sort(MainActivity.sortColumn);
                    
                    MainActivity.adapter.changeCursor(cursor);
                    db.close();
                    Toast.makeText(getActivity(),
     	                "Sorted by title!", Toast.LENGTH_SHORT).show();
                    sortChoice = 1;
                    break;
            	case 2:
            		MainActivity.sortColumn ="author";
            		db = new MySQLiteHelper(getActivity());
                    cursor = db.sort(MainActivity.sortColumn);
                    
                    MainActivity.adapter.changeCursor(cursor);
                    db.close();
                    Toast.makeText(getActivity(),
     	                "Sorted by author!", Toast.LENGTH_SHORT).show();
                    sortChoice = 2;
                    break;
            	default:
            	}
            }
        });

        return builder.create();
    }
}
