/*
 * Holds one item of a message body as a plain bean with no checks. MessageBody reads these fields
 * when writing and sets them when reading. ImRspOfflinemsg copies them into a MessageItem and
 * parses cliExtData as a JSON object for its "from" key, so cliExtData that is not JSON makes that
 * whole unpack fail.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * One item of a MessageBody: its subtype, its data (text, URL or "longitude,latitude,text") and
 * the media fields.
 */
public class MsgItem {
    private byte subType;
    private byte[] data;
    private String url;
    private int fileSize;
    private int playTime;
    private String cliExtData;

    public byte getSubType() {
        return subType;
    }

    public void setSubType(byte subType) {
        this.subType = subType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public String getCliExtData() {
        return cliExtData;
    }

    public void setCliExtData(String cliExtData) {
        this.cliExtData = cliExtData;
    }
}
