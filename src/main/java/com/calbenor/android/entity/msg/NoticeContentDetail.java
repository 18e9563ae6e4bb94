/*
 * Holds a notice's "content" title and description, bound by field name.
 */
package com.calbenor.android.entity.msg;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
public class NoticeContentDetail {
    private String title;
    private String desc;
}
