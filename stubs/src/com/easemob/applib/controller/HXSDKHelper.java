/*
 * Stand-in for the Easemob demo-UI helpers: the SDK helper giving the settings model. Kept on
 * the device, no chat server.
 */
package com.easemob.applib.controller;

import com.easemob.applib.model.HXSDKModel;

public class HXSDKHelper {

    private static final HXSDKHelper instance = new HXSDKHelper();

    private final HXSDKModel model = new HXSDKModel();

    public static HXSDKHelper getInstance() {
        return instance;
    }

    public HXSDKModel getModel() {
        return model;
    }
}
