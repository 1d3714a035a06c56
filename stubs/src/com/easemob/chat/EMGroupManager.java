/*
 * Stand-in for the Easemob chat SDK: the chat groups of the user. Groups are made on a chat
 * server and there is none here, so the user is in no group.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void loadAllGroups() {
        // nothing stored on the device: no server ever made a group
    }

    public List<EMGroup> getAllGroups() {
        return new ArrayList<EMGroup>();
    }
}
