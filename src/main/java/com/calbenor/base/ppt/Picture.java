package com.calbenor.base.ppt;

import lombok.Data;

/**
 * shown is set on page selection and loaded is set on image load; both feed pic_show.
 */
@Data
public class Picture {
    private String imgUrl;
    private int width;
    private int height;

    private boolean shown;
    private boolean loaded;

    public Picture(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
