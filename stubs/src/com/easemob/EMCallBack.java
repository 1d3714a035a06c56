/*
 * Stand-in for the Easemob chat SDK: the callback of its asynchronous calls (login, logout,
 * send). Kept on the device, no chat server.
 */
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
