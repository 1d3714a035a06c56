/*
 * Groups areas under a string id and name, holding that group's Areas list; all fields are
 * read-only through getters.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商圈分组实体，包含其下的商圈
 */
public class AreaMap implements Serializable {

    private String id;//分组编号
    private String name;//分组名称
    private List<Areas> areas;//下属商圈

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Areas> getAreas() {
        return areas;
    }
}
