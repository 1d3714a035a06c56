/*
 * Stand-in for the Easemob chat SDK: the contact roster. The roster lives on a chat server and
 * there is none here, so it is always empty.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

    private static final EMContactManager instance = new EMContactManager();

    public static EMContactManager getInstance() {
        return instance;
    }

    public List<String> getContactUserNames() {
        return new ArrayList<String>();
    }
}
