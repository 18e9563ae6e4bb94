/*
 * Wraps one makeup bean with its download status, selection status and list position. Lombok
 * generates getters and setters, and equality stays identity-based.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MakeupInfo implements Serializable {
    private static final long serialVersionUID = 987644691498474431L;
    private int downloadStatus;
    private int selectedStatus;
    private int position;
    private MakeupBean makeupBean;
}
