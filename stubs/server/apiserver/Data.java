// Stand-in for the app's API server: the reference data file (areas, rings, sort options, specs, buildings, banks, versions, pages).
package apiserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads data.txt: one record a line, fields split by '|'. See the file's header for the kinds. */
final class Data {
    /** An (id, name) pair: areas, rings, sort options and space specs. */
    static final class Item {
        final String id;
        final String name;
        final String parent;

        Item(String id, String name, String parent) {
            this.id = id;
            this.name = name;
            this.parent = parent;
        }
    }

    static final class Building {
        String id, name, address, areaId, ringId;
        double lng, lat;
        final List<String> photoKeys = new ArrayList<>();
        final Map<String, String> intro = new LinkedHashMap<>();
    }

    static final class Bank {
        String prefix, name, iconKey;
    }

    static final class Version {
        String codenum, title, depict, isneed;
        int apkSize;
    }

    final List<Item> areas = new ArrayList<>();
    final List<Item> rings = new ArrayList<>();
    final List<Item> orders = new ArrayList<>();
    final List<Item> pects = new ArrayList<>();
    final List<Building> buildings = new ArrayList<>();
    final List<Bank> banks = new ArrayList<>();
    final List<Version> versions = new ArrayList<>();
    /** Page tag -> {title, html}. */
    final Map<String, String[]> pages = new LinkedHashMap<>();
    /** Picture key (as in /photo/<key>.png) -> colours "#rrggbb,#rrggbb". */
    final Map<String, String> photoColours = new LinkedHashMap<>();

    static Data load(Path file) throws IOException {
        Data d = new Data();
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            try {
                d.add(f);
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + lineNo + ": bad record: " + line, e);
            }
        }
        return d;
    }

    private void add(String[] f) {
        switch (f[0]) {
            case "area": areas.add(new Item(f[1], f[2], "")); break;
            case "ring": rings.add(new Item(f[1], f[3], f[2])); break;
            case "order": orders.add(new Item(f[1], f[2], "")); break;
            case "pect": pects.add(new Item(f[1], f[2], "")); break;
            case "building": {
                Building b = new Building();
                b.id = f[1];
                b.name = f[2];
                b.address = f[3];
                b.areaId = f[4];
                b.ringId = f[5];
                b.lng = Double.parseDouble(f[6]);
                b.lat = Double.parseDouble(f[7]);
                String[] colours = f[8].split(",");
                for (int i = 0; i < colours.length; i++) {
                    String key = b.id + "-" + (i + 1);
                    b.photoKeys.add(key);
                    photoColours.put(key, colours[i].trim());
                }
                buildings.add(b);
                break;
            }
            case "intro": building(f[1]).intro.put(f[2], f[3]); break;
            case "bank": {
                Bank b = new Bank();
                b.prefix = f[1];
                b.name = f[2];
                b.iconKey = "bank-" + f[1];
                photoColours.put(b.iconKey, f[3]);
                banks.add(b);
                break;
            }
            case "version": {
                Version v = new Version();
                v.codenum = f[1];
                v.title = f[2];
                v.depict = f[3];
                v.isneed = f[4];
                v.apkSize = Integer.parseInt(f[5]);
                versions.add(v);
                break;
            }
            case "page": pages.put(f[1], new String[] {f[2], f[3]}); break;
            default: throw new IllegalArgumentException("unknown kind " + f[0]);
        }
    }

    Building building(String id) {
        for (Building b : buildings) {
            if (b.id.equals(id)) return b;
        }
        return null;
    }

    static Item find(List<Item> items, String id) {
        for (Item i : items) {
            if (i.id.equals(id)) return i;
        }
        return null;
    }

    /** The newest version, comparing the dot-separated numbers part by part. */
    Version newest() {
        Version best = null;
        for (Version v : versions) {
            if (best == null || compareVersions(v.codenum, best.codenum) > 0) best = v;
        }
        return best;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** The bank whose prefix starts the card number, or null. */
    Bank bankOf(String cardCode) {
        for (Bank b : banks) {
            if (cardCode.startsWith(b.prefix)) return b;
        }
        return null;
    }
}
