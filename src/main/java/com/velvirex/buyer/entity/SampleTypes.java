/*
 * ActiveAndroid row in table sampleTypes that pairs a sample type id with a name stored in column
 * NAME.
 */
package com.velvirex.buyer.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**样本类别表
 */

@Table(name = "sampleTypes")
public class SampleTypes extends Model {

    @Column(name = "sampleTypesId")
    private Integer sampleTypesId;

    @Column(name = "NAME")
    private String name;

    /**
     * No-argument constructor for building rows without values, as the ORM does when it loads
     * them.
     */
    public SampleTypes(){

    }

    /**
     * Both arguments may be null. They are stored through the setters without checks.
     */
    public SampleTypes(Integer sampleTypesId,String name){
        setSampleTypesId(sampleTypesId);
        setName(name);
    }

    public Integer getSampleTypesId() {
        return sampleTypesId;
    }

    public void setSampleTypesId(Integer sampleTypesId) {
        this.sampleTypesId = sampleTypesId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
