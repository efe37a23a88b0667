/*
 * Gson-filled font entry from font/list. Every field but picUrl also has a setter, so code can
 * build or edit an entry locally.
 */
package com.dorrezo.reader.api.response;

public class FontResponse {
    private String id;
    private String name;
    private String downloadUrl;
    private String picUrl;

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

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
