/*
 * Stand-in for the Easemob demo-UI helpers: stores the chat contacts (their user names) in the
 * stand-in's own preferences. Kept on the device, no chat server.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.chatuidemo.domain.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserDao {

    private final Context context;

    public UserDao(Context context) {
        this.context = context;
    }

    /** Replaces the stored contacts with these. */
    public void saveContactList(List<User> contactList) {
        Set<String> names = new HashSet<String>();
        for (User user : contactList) {
            names.add(user.getUsername());
        }
        context.getSharedPreferences("easemob_contacts_standin", Context.MODE_PRIVATE).edit()
                .putStringSet("contacts", names).commit();
    }
}
