/*
 * Value object whose identity is its integer bucket id alone, since name and url take no part in
 * equality or hashing.
 */
package com.zendania.dataprovider;

//holds the id, name and url of a bucket
public class BucketEntry {

    private int bucketId;

    /** 显示name */
    private String bucketName;
    /** 实际url */
    private String bucketUrl = null;

    public BucketEntry(int bucket_id, String bucket_display_name,
            String bucket_url) {
        bucketId = bucket_id;
        // A null display name is stored as the empty string, so getBucketName is non-null after
        // construction unless setBucketName(null) is called later.
        setBucketName(ensureNotNull(bucket_display_name));
        setBucketUrl(bucket_url);
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because both use only bucketId.
        return bucketId;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (obj instanceof BucketEntry) {
            BucketEntry other = (BucketEntry) obj;
            return (bucketId == other.bucketId);
        }
        return false;
    }

    public static String ensureNotNull(String s) {
        return (s == null) ? "" : s;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketUrl() {
        return bucketUrl;
    }

    public void setBucketUrl(String bucketUrl) {
        this.bucketUrl = bucketUrl;
    }

}
