/*
 * Holds every kind of chat message in one mutable bean. It implements the image, audio and geo
 * interfaces, and IMsg through them, so a field that a kind does not use simply stays 0 or null.
 * Producers such as ImRspOfflinemsg fill it through setters, and consumers read it through
 * whichever interface fits the subtype. There is no synchronization and no validation.
 */
package com.alibaba.mobileim.channel.message;

/**
 * The SDK's message record: every kind of message in one bean.
 */
public class MessageItem implements IImageContentMsg, IAudioMsg, IGeoMsg {
    private long msgId;
    private String authorId;
    private String authorName;
    /**
     * IMsg notes this may be seconds or milliseconds; ImRspOfflinemsg stores the entry's sendTime
     * as given, without conversion.
     */
    private long time;
    private String content;
    /**
     * An int, while MsgItem carries a byte that is widened on copy; IMsg lists 0 text, 1 image, 2
     * audio, 4 gif and 8 geo.
     */
    private int subType;
    private String mimeType;
    /**
     * Written by setIsOffile and read by isOffline.
     */
    private boolean offline;
    private byte[] blob;
    /**
     * Both coordinates stay 0.0 until set, so a geo item whose location was never filled reads as
     * 0,0.
     */
    private double longitude;
    private double latitude;
    private String imagePreUrl;
    private int width;
    private int height;
    private int playTime;
    private int fileSize;
    private String md5;
    private String from;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setIsOffile(boolean offline) {
        this.offline = offline;
    }

    public byte[] getBlob() {
        return blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getImagePreUrl() {
        return imagePreUrl;
    }

    /**
     * Stores into imagePreUrl, which getImagePreUrl returns; ImRspOfflinemsg passes the MsgItem's
     * url here.
     */
    public void setImagePreviewUrl(String imagePreUrl) {
        this.imagePreUrl = imagePreUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
