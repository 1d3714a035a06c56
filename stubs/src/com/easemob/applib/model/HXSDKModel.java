/*
 * Stand-in for the Easemob demo-UI helpers: the model holding the chat notification settings
 * (all on by default), kept in memory. No chat server.
 */
package com.easemob.applib.model;

public class HXSDKModel {

    private boolean settingMsgNotification = true;
    private boolean settingMsgSound = true;
    private boolean settingMsgVibrate = true;

    public boolean getSettingMsgNotification() {
        return settingMsgNotification;
    }

    public void setSettingMsgNotification(boolean paramBoolean) {
        this.settingMsgNotification = paramBoolean;
    }

    public boolean getSettingMsgSound() {
        return settingMsgSound;
    }

    public void setSettingMsgSound(boolean paramBoolean) {
        this.settingMsgSound = paramBoolean;
    }

    public boolean getSettingMsgVibrate() {
        return settingMsgVibrate;
    }

    public void setSettingMsgVibrate(boolean paramBoolean) {
        this.settingMsgVibrate = paramBoolean;
    }
}
