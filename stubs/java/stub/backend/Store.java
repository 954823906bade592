// Stand-in for the app's backend (which can't be had): the in-memory JSON store behind BackendServer,
// seeded from stubs/backend-data.json.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Named tables of JSON objects (or strings), plus the bytes of uploaded files keyed by file name. */
class Store {

    private static final Pattern RELATIVE_TIME = Pattern.compile("now(?:([+-]\\d+)([smhdw]))?");

    final Map<String, JsonArray> tables = new HashMap<String, JsonArray>();
    final Map<String, byte[]> fileBytes = new HashMap<String, byte[]>();
    private final Map<String, Integer> sequences = new HashMap<String, Integer>();

    /** Loads the seed; {@code ${server}} in it becomes serverUrl, "now±N[smhdw]" strings become Unix seconds. */
    void load(String path, String serverUrl) {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("backend seed not found: " + Paths.get(path).toAbsolutePath(), e);
        }
        JsonObject seed = JsonParser.parseString(text.replace("${server}", serverUrl)).getAsJsonObject();
        for (Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                tables.put(e.getKey(), (JsonArray) resolveTimes(e.getValue()));
            }
        }
        for (JsonObject f : rows("files")) {
            byte[] bytes = Base64.getDecoder().decode(f.remove("base64").getAsString());
            fileBytes.put(f.get("name").getAsString(), bytes);
            f.addProperty("size", bytes.length);
            f.addProperty("url", serverUrl + "file/" + f.get("name").getAsString());
        }
    }

    private static JsonElement resolveTimes(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolveTimes(a.get(i)));
            }
        } else if (e.isJsonObject()) {
            for (Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                f.setValue(resolveTimes(f.getValue()));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_TIME.matcher(e.getAsString());
            if (m.matches()) {
                long offset = 0;
                if (m.group(1) != null) {
                    long unit = "smhdw".indexOf(m.group(2));
                    long[] seconds = {1, 60, 3600, 86400, 604800};
                    offset = Long.parseLong(m.group(1)) * seconds[(int) unit];
                }
                return new JsonPrimitive(now() + offset);
            }
        }
        return e;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    JsonArray table(String name) {
        JsonArray t = tables.get(name);
        if (t == null) {
            t = new JsonArray();
            tables.put(name, t);
        }
        return t;
    }

    /** The object rows of a table. */
    List<JsonObject> rows(String name) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : table(name)) {
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    List<JsonObject> rows(String name, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : rows(name)) {
            if (filter.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The string values of a table of strings (the JDT vocabularies). */
    List<String> strings(String name) {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : table(name)) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** First row whose key, as a string, equals value; null when there is none or value is null. */
    JsonObject get(String name, String key, Object value) {
        if (value == null) {
            return null;
        }
        for (JsonObject o : rows(name)) {
            if (String.valueOf(value).equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    /** Adds the row, giving it the next int id first. */
    JsonObject add(String name, JsonObject row) {
        row.addProperty("id", nextId(name));
        table(name).add(row);
        return row;
    }

    int nextId(String name) {
        Integer last = sequences.get(name);
        if (last == null) {
            last = 0;
            for (JsonObject o : rows(name)) {
                JsonElement id = o.get("id");
                if (id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber()) {
                    last = Math.max(last, id.getAsInt());
                }
            }
        }
        sequences.put(name, last + 1);
        return last + 1;
    }

    /** Removes this very row (rows are compared by identity, not by content). */
    void remove(String name, JsonObject row) {
        JsonArray t = table(name);
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i) == row) {
                t.remove(i);
                return;
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static long lng(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }
}
