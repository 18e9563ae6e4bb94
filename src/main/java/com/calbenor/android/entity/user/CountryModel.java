/*
 * Describes a country by id, name and code, plus a local type marker.
 */
package com.calbenor.android.entity.user;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CountryModel {
    private int id;
    private String name;
    private String code;
    /**
     * fastjson neither writes nor reads this field, so it stays -3 unless code sets it.
     */
    @JSONField(serialize = false, deserialize = false)
    private int type = -3;

    public CountryModel(int id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }
}
