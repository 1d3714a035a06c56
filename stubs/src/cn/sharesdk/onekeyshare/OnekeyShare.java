/*
 * Stand-in for the ShareSDK one-key share: no share platforms. show(Context) opens the system
 * ACTION_SEND chooser (titled with the title) with the text and the link. The notification, image,
 * site and execute URL have nowhere to go in a plain text share and are ignored.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

    private String titleUrl;
    private String url;
    private String title;
    private String text;

    public void setExecuteUrl(String executeUrl) {
        // nowhere to put it in a plain text share
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNotification(int icon, String title) {
        // nowhere to put it in a plain text share
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        // nowhere to put it in a plain text share
    }

    public void setSite(String site) {
        // nowhere to put it in a plain text share
    }

    public void setSiteUrl(String siteUrl) {
        // nowhere to put it in a plain text share
    }

    /**
     * This opens the plain Android chooser instead of ShareSDK's own grid of share platforms, so
     * no ShareSDK platform is used. The link goes into the text unless it is already there.
     */
    public void show(Context context) {
        String link = url != null ? url : titleUrl;
        String content = text == null ? "" : text;
        if (link != null && !content.contains(link)) {
            content = content.length() == 0 ? link : content + "\n" + link;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
