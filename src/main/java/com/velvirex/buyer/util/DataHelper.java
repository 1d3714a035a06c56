/*
 * Runs ActiveAndroid queries over two local tables. It loads all areas into an id-to-name map and
 * keeps search history per search type. saveSearchHistory either refreshes the time of a matching
 * entry or inserts a new one. getSearchHistoryList returns entries newest first by searchTime, so
 * it relies on updateSearchHistory to keep that time current.
 */
package com.velvirex.buyer.util;

import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Set;
import com.activeandroid.query.Update;
import com.velvirex.buyer.entity.Area;
import com.velvirex.buyer.entity.SearchHistory;

import java.util.HashMap;
import java.util.List;

public class DataHelper {

    public static HashMap<Integer, String> getAreaList() {

        HashMap<Integer, String> map = new HashMap<Integer, String>();

        List<Area> list = new Select().from(Area.class).execute();
        for (int i = 0; i < list.size(); i++) {
            Area area = list.get(i);
            // Later rows with the same areaId overwrite earlier ones in the map.
            map.put(area.getAreaId(), area.getName());
        }
        return map;
    }

    public static void saveSearchHistory(int searchType, String searchTxt) {
        // Single quotes are removed because the text is placed inside a quoted SQL literal below.
        // The stripped text is also what gets stored and matched, so "it's" is saved and found as
        // "its".
        String filterSearchTxt = searchTxt.replaceAll("'", "");
        From from = new Select().from(SearchHistory.class).where("searchTxt=" + "'" + filterSearchTxt + "'").where("searchType=" + searchType);
        Logger.i(from.toSql());
        SearchHistory searchHistory = from.executeSingle();
        if (searchHistory != null) {
            updateSearchHistory(searchHistory);
        } else {
            searchHistory = new SearchHistory();
            searchHistory.setSearchType(searchType);
            searchHistory.setSearchTxt(filterSearchTxt);
            searchHistory.save();
        }
    }

    public static void updateSearchHistory(SearchHistory searchHistory) {
        // Stamps the current time so the entry moves to the top of the newest-first list.
        Set set = new Update(SearchHistory.class).set("searchTime=" + System.currentTimeMillis())
                .where("id=" + searchHistory.getId());
        Logger.i(set.toSql());
        set.execute();
    }

    public static List<SearchHistory> getSearchHistoryList(int searchType) {
        From from = new Select().from(SearchHistory.class).where("searchType=" + searchType).orderBy("searchTime DESC");
        Logger.i(from.toSql());
        return from.execute();
    }

    public static void deleteHistory(long id) {
        From from = new Delete().from(SearchHistory.class).where("id=" + id);
        Logger.i(from.toSql());
        from.execute();
    }

    public static void deleteAllHistory(int searchType) {
        From from = new Delete().from(SearchHistory.class).where("searchType=" + searchType);
        Logger.i(from.toSql());
        from.execute();
    }
}
