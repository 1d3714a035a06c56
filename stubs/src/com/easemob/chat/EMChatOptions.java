/*
 * Stand-in for the Easemob chat SDK: the notification options of new chat messages (all on by
 * default). Kept on the device, no chat server.
 */
package com.easemob.chat;

public class EMChatOptions {

    private boolean notificationEnable = true;
    private boolean noticedBySound = true;
    private boolean noticedByVibrate = true;

    public boolean getNotificationEnable() {
        return notificationEnable;
    }

    public void setNotificationEnable(boolean enable) {
        this.notificationEnable = enable;
    }

    public boolean getNoticedBySound() {
        return noticedBySound;
    }

    public void setNoticeBySound(boolean sound) {
        this.noticedBySound = sound;
    }

    public boolean getNoticedByVibrate() {
        return noticedByVibrate;
    }

    public void setNoticedByVibrate(boolean vibrate) {
        this.noticedByVibrate = vibrate;
    }
}
