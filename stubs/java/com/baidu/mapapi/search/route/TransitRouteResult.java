// Stand-in for the Baidu search SDK's TransitRouteResult: named by the listener only; never delivered.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Empty here; the real class carries the transit routes found.
 */
public class TransitRouteResult extends SearchResult {
}
