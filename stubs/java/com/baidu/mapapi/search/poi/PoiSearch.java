// Stand-in for the Baidu search SDK's PoiSearch: searches a small place list (one place a line:
// name|address|city|lat|lng|uid, '#' starts a comment) read from the file named by the system
// property carspaces.places (default stubs/places.txt). A place matches when its city equals the
// option's city (a trailing 市 ignored) and the keyword is part of its name or address; the result
// is paged and posted to the listener on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option.getCity() == null) return false;
        // The real PoiSearch sends the query to Baidu's online place search; this stub reads and
        // filters the local file on the caller's thread at every call and posts only the callback.
        final PoiResult result = search(option.getCity(), option.getKeyword(), option.getPageNum(), option.getPageCapacity());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static PoiResult search(String city, String keyword, int pageNum, int pageCapacity) {
        String kw = keyword == null ? "" : keyword.trim();
        List<PoiInfo> matches = new ArrayList<PoiInfo>();
        for (PoiInfo p : loadPlaces()) {
            if (cityName(p.city).equals(cityName(city)) && (p.name.contains(kw) || p.address.contains(kw))) {
                matches.add(p);
            }
        }
        int size = Math.max(1, pageCapacity);
        int from = Math.max(0, pageNum) * size;
        List<PoiInfo> page = from < matches.size()
                ? new ArrayList<PoiInfo>(matches.subList(from, Math.min(matches.size(), from + size)))
                : null;
        return new PoiResult(matches.size(), pageNum, page);
    }

    private static String cityName(String city) {
        String c = city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private static List<PoiInfo> loadPlaces() {
        String path = System.getProperty("carspaces.places", "stubs/places.txt");
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the place list " + path, e);
        }
        List<PoiInfo> places = new ArrayList<PoiInfo>();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            PoiInfo p = new PoiInfo();
            p.name = f[0].trim();
            p.address = f[1].trim();
            p.city = f[2].trim();
            p.location = new LatLng(Double.parseDouble(f[3].trim()), Double.parseDouble(f[4].trim()));
            p.uid = f[5].trim();
            places.add(p);
        }
        return places;
    }
}
