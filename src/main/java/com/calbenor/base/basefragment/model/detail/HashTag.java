/*
 * Serializable hashtag with an id and its text; Lombok's equals and hashCode compare both fields.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class HashTag implements Serializable {
    private static final long serialVersionUID = -68103963614852825L;
    public String id;
    public String tag;
}
