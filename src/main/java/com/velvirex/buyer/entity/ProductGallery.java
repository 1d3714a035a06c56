/*
 * Holds one merchant album with editable fields and maps its display level to a lock icon and a
 * label. Both mappers treat any display value other than 1 or 2 as public, so an unknown level
 * shows the open icon and the public label.
 */
package com.velvirex.buyer.entity;

import com.velvirex.buyer.R;

import java.io.Serializable;

/**
 * 商户相册实体
 */
public class ProductGallery implements Serializable {

    private String id;//相册编号
    private String name;//相册名称
    private String desc;//相册描述
    private String img;//封面，可为空
    private int count;//产品数量
    private int display;//访问权限：0 公开，1 认证买家可见，2 密码访问

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    /**
     * 访问权限对应的锁图标
     */
    public int getAlbumStatusLock() {
        // Uses the same branches as getAlbumStatusTxt; a new level has to be added to both to keep
        // the icon and label matched.
        if (display == 1) {
            return R.drawable.gallery_vip_icon;
        } else if (display == 2) {
            return R.drawable.gallery_lock_icon;
        }
        return R.drawable.gallery_open_icon;
    }

    /**
     * 访问权限对应的文字
     */
    public String getAlbumStatusTxt() {
        // Example: a display value of 3 falls through to the public label, as does the default 0.
        if (display == 1) {
            return "认证买家可见";
        } else if (display == 2) {
            return "密码访问";
        }
        return "公开";
    }
}
