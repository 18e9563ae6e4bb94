/*
 * Serializable holder of one package-private source string, reached from other packages through
 * Lombok's getter and setter.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IndexDetail implements Serializable {
    private static final long serialVersionUID = -6033903209275654769L;

    String source;


}
