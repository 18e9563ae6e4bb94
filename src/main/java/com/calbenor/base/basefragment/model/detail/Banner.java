/*
 * Serializable pair of an image address and a link address, with Lombok-generated accessors,
 * field-based equals and hashCode, and toString.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class Banner implements Serializable {

    private static final long serialVersionUID = -6753053080201703186L;

    public String img;

    public String url;

}
