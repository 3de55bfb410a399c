// Stand-in for the Baidu search SDK's PoiResult: one page of matching places and the match count.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final int totalPoiNum;
    private final int currentPageNum;
    private final List<PoiInfo> pois;

    PoiResult(int totalPoiNum, int currentPageNum, List<PoiInfo> pois) {
        this.totalPoiNum = totalPoiNum;
        this.currentPageNum = currentPageNum;
        this.pois = pois;
        if (totalPoiNum == 0) error = ERRORNO.RESULT_NOT_FOUND;
    }

    /** All matches, over every page. */
    public int getTotalPoiNum() { return totalPoiNum; }
    public int getCurrentPageNum() { return currentPageNum; }
    /** This page's places; null when the page is empty. */
    public List<PoiInfo> getAllPoi() { return pois; }
}
