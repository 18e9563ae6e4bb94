/*
 * Serializable name and value pair with Lombok getters and setters. The fixed serialVersionUID
 * keeps serialized instances readable while the fields stay unchanged.
 */
package com.calbenor.android.ui.ugc.reward.data;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One named link of the payment url list: name is the mark looked up, value the url.
 */
@Getter
@Setter
public class UrlItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String value;
}
