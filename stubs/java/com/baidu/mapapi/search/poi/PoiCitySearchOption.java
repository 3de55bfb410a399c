// Stand-in for the Baidu search SDK's PoiCitySearchOption: keyword, city and page of a search.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    private String city;
    private String keyword;
    private int pageNum;
    private int pageCapacity = 10;

    public PoiCitySearchOption city(String city) { this.city = city; return this; }
    public PoiCitySearchOption keyword(String keyword) { this.keyword = keyword; return this; }
    /** 0-based. */
    public PoiCitySearchOption pageNum(int pageNum) { this.pageNum = pageNum; return this; }
    public PoiCitySearchOption pageCapacity(int pageCapacity) { this.pageCapacity = pageCapacity; return this; }

    public String getCity() { return city; }
    public String getKeyword() { return keyword; }
    public int getPageNum() { return pageNum; }
    public int getPageCapacity() { return pageCapacity; }
}
