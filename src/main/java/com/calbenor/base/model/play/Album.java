/*
 * Serializable holder for one list of album items, with Lombok generating accessors, toString,
 * equals and hashCode from that list.
 */
package com.calbenor.base.model.play;

import com.calbenor.base.basefragment.model.detail.AlbumItem;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
public class Album implements Serializable {
    private static final long serialVersionUID = 6912584792653028195L;
    List<AlbumItem> albumItems;
}
