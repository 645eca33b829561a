/*
 * JSON bean holding three strings, name, file and type, all unset until their setters are called.
 */
package com.calsatra.base.client.net.bean;

import com.calsatra.base.bean.JsonBean;

public class UploadFileBean extends JsonBean {
    private String name;
    private String file;
    private String type;

    /**
     * Each setter returns this, so a bean can be filled in one chained expression.
     */
    public UploadFileBean setFile(String file) {
        this.file = file;
        return this;
    }

    public UploadFileBean setName(String name) {
        this.name = name;
        return this;
    }

    public UploadFileBean setType(String type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public String getType() {
        return type;
    }
}
