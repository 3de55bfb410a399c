// Stand-in for the Baidu search SDK's RoutePlanSearch: a driving search answers, on the main
// looper, with one plain route from the start point to the end point (not found when either is
// missing).
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * The real class queries Baidu's online routing service and also has walking and transit
     * searches; this stub makes no request.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed) return false;
        List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        if (option.from != null && option.from.getLocation() != null
                && option.to != null && option.to.getLocation() != null) {
            lines.add(new DrivingRouteLine(option.from.getLocation(), option.to.getLocation()));
        }
        final DrivingRouteResult result = new DrivingRouteResult(lines);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
