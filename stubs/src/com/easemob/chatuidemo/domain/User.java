/*
 * Stand-in for the Easemob demo-UI helpers: a chat contact of the user. Kept on the device, no
 * chat server.
 */
package com.easemob.chatuidemo.domain;

import com.easemob.chat.EMContact;

public class User extends EMContact {
}
