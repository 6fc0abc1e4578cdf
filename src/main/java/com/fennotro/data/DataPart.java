package com.fennotro.data;

/**
 * One file of a multipart upload.
 */
public class DataPart {
    String fileName;
    byte[] data;
    String mimeType;

    public DataPart(String fileName, byte[] data, String mimeType) {
        this.fileName = fileName;
        this.data = data;
        this.mimeType = mimeType;
    }
}
