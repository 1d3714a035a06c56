/*
 * ActiveAndroid row in table searchHistory that records one search's text, a numeric search type
 * and the time of the search.
 */
package com.velvirex.buyer.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 搜索历史记录类
 */
@Table(name = "searchHistory")
public class SearchHistory extends Model {

    /**
     * Type values are 1, 1 + 1 = 2 and 1 + 2 = 3. Any new type needs an unused value, since rows
     * store only the number.
     */
    public static final int SEARCH_TAO_BU_TYPE = 1;
    public static final int SEARCH_FIND_SHOP_TYPE = SEARCH_TAO_BU_TYPE + 1;
    public static final int SEARCH_HOME_TYPE = SEARCH_TAO_BU_TYPE + 2;

    @Column(name = "searchTxt")
    private String searchTxt;

    @Column(name = "searchType")
    private int searchType;

    /**
     * Set to the current time in milliseconds when the object is built. setSearchTime overrides
     * it.
     */
    @Column(name = "searchTime")
    private long searchTime = System.currentTimeMillis();

    public String getSearchTxt() {
        return searchTxt;
    }

    public void setSearchTxt(String searchTxt) {
        this.searchTxt = searchTxt;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
