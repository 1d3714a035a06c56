/*
 * Stand-in for the Easemob chat SDK: a chat contact, known by its user name. Kept on the device,
 * no chat server.
 */
package com.easemob.chat;

public class EMContact {

    protected String username;

    public EMContact() {
    }

    public EMContact(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
