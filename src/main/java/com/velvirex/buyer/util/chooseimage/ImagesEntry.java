/*
 * Holds one album in three public, writable fields; equals and hashCode use only bucketId, so two
 * entries with the same bucket but different names or paths count as one in sets, maps and list
 * lookups.
 */
package com.velvirex.buyer.util.chooseimage;

/**
 * 一个相册（MediaStore 的 bucket）：id、名称和其中最新一张图片的路径
 */
public class ImagesEntry {

    public int bucketId;
    public String bucketName;
    public String bucketUrl;

    public ImagesEntry(int bucketId, String bucketName, String bucketUrl) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.bucketUrl = bucketUrl;
    }

    /**
     * 同一个 bucketId 即同一个相册，SelectImagesActivity 靠它去重
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImagesEntry)) {
            return false;
        }
        return bucketId == ((ImagesEntry) o).bucketId;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }
}
