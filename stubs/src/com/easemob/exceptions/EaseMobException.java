/*
 * Stand-in for the Easemob chat SDK: its checked exception (thrown by
 * EMMessage.getStringAttribute when the attribute is absent). Kept on the device, no chat server.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
