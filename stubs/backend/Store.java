/*
 * Part of the stand-in for the app's REST backend (the server behind http://api.example/api/v1/), which cannot be
 * had here. This is its one in-memory store: the tables of rows the app creates, the reference lists from
 * stubs/backend-data.json, the stored file bytes, and small JSON and date helpers. Rows are Gson JsonObjects whose
 * values are strings (ids too), as the app reads them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Store {
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.US);

    /** Reference lists from the data file: cities, products, qualifications, specializations, ... */
    private final JsonObject ref;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    /** Uploaded file contents by file row id. */
    final Map<String, byte[]> fileBytes = new HashMap<>();

    private Store(JsonObject ref) {
        this.ref = ref;
    }

    /** Fresh state from the data file: its companies and users become the first rows of their tables. */
    static Store load(Path file) throws IOException {
        JsonObject data;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        Store store = new Store(data);
        for (String table : new String[]{"companies", "users"}) {
            for (JsonElement e : data.getAsJsonArray(table)) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                store.rows(table).add(row);
                store.counters.merge(table, Integer.parseInt(s(row, "id")), Math::max);
            }
        }
        return store;
    }

    List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Next id of a table (or of a kind of embedded row), as a string. */
    String nextId(String table) {
        return String.valueOf(counters.merge(table, 1, Integer::sum));
    }

    JsonObject find(String table, String id) {
        for (JsonObject row : rows(table)) {
            if (s(row, "id").equals(id)) return row;
        }
        return null;
    }

    JsonArray ref(String name) {
        return ref.has(name) ? ref.getAsJsonArray(name) : new JsonArray();
    }

    /** The entry of a reference list with this id, or null. */
    JsonObject refItem(String name, String id) {
        for (JsonElement e : ref(name)) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    String refName(String name, String id) {
        JsonObject item = refItem(name, id);
        return item == null ? "" : s(item, name.equals("products") ? "product_name" : "name");
    }

    // ---- JSON helpers ----

    /** A member as a string; "" when absent or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** An object from key, value pairs; JsonElement values are added as they are, others as strings. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) o.add((String) kv[i], JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    static JsonArray strings(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    static List<String> list(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsString());
        }
        return out;
    }

    // ---- dates ----

    /**
     * The day of a date the app sends: dd-MM-yyyy, d-M-yyyy, yyyy-MM-dd, optionally followed by a time
     * ("d-M-yyyy hh:mm AM"). Null when it is not a date.
     */
    static LocalDate day(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        String[] p = text.trim().split("\\s+")[0].split("[-/.]");
        if (p.length != 3) return null;
        try {
            return p[0].length() == 4
                    ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]))
                    : LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[1]), Integer.parseInt(p[0]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String dmy(LocalDate d) {
        return d.format(DMY);
    }

    static String stamp() {
        return LocalDateTime.now().format(STAMP);
    }
}
