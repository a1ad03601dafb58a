/*
 * A serializable bundle of content to share: a title, text content, a list of file strings, and an
 * isOtr flag that defaults to false.
 */
package com.zendania.dataprovider;

import java.io.Serializable;
import java.util.List;

/**
 * 分享对象
 * 支持文字和文件
 *
 */
public class ShareObject implements Serializable {

    private static final long serialVersionUID = 1L;
    public String title;
    public String content;
    public List<String> files;
    public boolean isOtr = false;




    /**
     * Leaves title, content and files null and isOtr false.
     */
    public ShareObject() {

    }

    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * through here.
     */
    public ShareObject (String title, String content, List<String> files) {
        this.title = title;
        this.content = content;
        this.files = files;
    }

    @Override
    public String toString() {

        // Null fields are left out and isOtr is never printed. With only a title "x" set, the
        // result is "ShareObject [title=x, ]".
        StringBuilder builder = new StringBuilder();
        builder.append("ShareObject [");
        if (title != null)
            builder.append("title=").append(title).append(", ");
        if (content != null)
            builder.append("content=").append(content).append(", ");
        if (files != null)
            builder.append("files=").append(files);
        builder.append("]");
        return builder.toString();
    }
}
