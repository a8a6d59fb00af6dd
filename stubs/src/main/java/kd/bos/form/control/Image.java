// Stand-in for the platform's Image (kd.bos), written from its callers in this module.
package kd.bos.form.control;

import java.util.*;
import kd.bos.form.control.events.UploadListener;

public class Image extends Control {
    private String url;

    public void addUploadListener(UploadListener arg0) {
        addListener(arg0);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String describe() {
        return url == null ? "" : "url " + url;
    }
}
