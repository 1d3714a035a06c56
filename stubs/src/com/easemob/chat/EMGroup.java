/*
 * Stand-in for the Easemob chat SDK: a chat group; its id is also the name of its conversation.
 * Kept on the device, no chat server.
 */
package com.easemob.chat;

public class EMGroup extends EMContact {

    public EMGroup(String groupId) {
        super(groupId);
    }

    public String getGroupId() {
        return username;
    }
}
