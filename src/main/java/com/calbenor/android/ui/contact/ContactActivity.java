/*
 * Lists the phone's contact numbers and sends an SMS invite to the one tapped. onCreate sets up
 * the list and then either loads contacts at once or asks for READ_CONTACTS;
 * onRequestPermissionsResult loads them when the permission is granted. Rows and numbers are
 * filled in the same loop, so one list position indexes both. The invite text comes from the
 * current user through ServiceRegistry.
 */
package com.calbenor.android.ui.contact;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseActivity;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts, read once READ_CONTACTS is granted. Tapping one opens a text message to
 * that number carrying the user's invite.
 */
public class ContactActivity extends BaseActivity {
    private static final int REQUEST_CONTACTS = 1;

    /**
     * Runs parallel to the adapter rows: numbers.get(position) is the number shown in the tapped
     * row.
     */
    private final List<String> numbers = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, ContactActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        findViewById(R.id.back_rl).setOnClickListener(v -> finish());
        ListView listView = findViewById(R.id.contact_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> invite(numbers.get(position)));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            // If the permission is denied, the list stays empty and nothing asks again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    private void loadContacts() {
        // Each phone row, not each contact, becomes an entry, so a contact with two numbers
        // appears twice; entries are sorted by display name.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            // A null cursor leaves the list empty.
            return;
        }
        try {
            while (cursor.moveToNext()) {
                adapter.add(cursor.getString(0) + "\n" + cursor.getString(1));
                numbers.add(cursor.getString(1));
            }
        } finally {
            // Closed in finally so that a failure while reading does not leak the cursor.
            cursor.close();
        }
    }

    private void invite(String number) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        User user = ServiceRegistry.getUserManager().getUser();
        if (user != null) {
            // Without invite content, the body is only the URL; with content A and URL B, it is "A
            // B". A null user leaves the body unset.
            intent.putExtra("sms_body", user.getInviteContent() == null ? user.getInviteUrl() : user.getInviteContent() + " " + user.getInviteUrl());
        }
        // resolveActivity returns null when no app handles smsto, and then the tap does nothing
        // instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
