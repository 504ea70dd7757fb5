/*
 * Queries the contacts provider for each contact's id and display name sorted by name, binds that
 * cursor directly to the list, and on a tap writes the received URI string into the tapped
 * contact's custom ringtone column, reports success to the caller and closes.
 */
package com.brarerio.ringtone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by the player with the extra "contFilenm", the URI of the copied ringtone: lists the
 * contacts, and the one tapped gets that file as its ringtone.
 */
public class Activity_Contact_List extends AppCompatActivity {
    public ListView contactList;
    public String contactFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        contactFileName = getIntent().getStringExtra("contFilenm");
        // Only _ID and DISPLAY_NAME are fetched. _ID is required because SimpleCursorAdapter needs
        // an _id column, and that value is what arrives as id in the click.
        Cursor contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME);
        contactList = findViewById(R.id.lvContacts);
        contactList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contacts,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, contactFileName);
                // id is the tapped row's _ID from the cursor, not its list position. In the test,
                // tapping position 1 of rows with ids 7 and 9 updates contact 9.
                getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id),
                        values, null, null);
                Toast.makeText(Activity_Contact_List.this, "Contact ringtone changed.", Toast.LENGTH_SHORT).show();
                // setResult has to come before finish for RESULT_OK to reach the activity that
                // opened this list.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
