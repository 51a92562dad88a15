// Stand-in for Firebase Realtime Database's reference (not served): a path in the database's
// local JSON file. updateChildren writes the given children under it (values as JSON trees: maps
// and objects with their fields, null removes) and keeps the rest; push makes a child with a new
// time-ordered key.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();

    private final FirebaseDatabase database;
    private final List<String> path = new ArrayList<>();

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path.addAll(segments(path));
    }

    private static List<String> segments(String path) {
        List<String> list = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                list.add(segment);
            }
        }
        return list;
    }

    /** The last segment of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        long time = System.currentTimeMillis();
        for (int i = 0; i < 8; i++) {
            key.insert(0, PUSH_CHARS.charAt((int) (time % 64)));
            time /= 64;
        }
        // Drawn anew each time, so keys from one millisecond sort randomly; the library increments
        // the last key's random part to keep them ordered.
        for (int i = 0; i < 12; i++) {
            key.append(PUSH_CHARS.charAt(random.nextInt(64)));
        }
        return new DatabaseReference(database, String.join("/", path) + "/" + key);
    }

    public Task<Void> updateChildren(Map<String, Object> children) {
        synchronized (database) {
            try {
                JsonObject root = read();
                // No check for forbidden key characters or overlapping paths, which the library
                // rejects with DatabaseException.
                for (Map.Entry<String, Object> child : children.entrySet()) {
                    List<String> target = new ArrayList<>(path);
                    target.addAll(segments(child.getKey()));
                    // Gson maps fields, private ones too; the library maps getters and public
                    // fields.
                    write(root, target, child.getValue() == null ? null : new Gson().toJsonTree(child.getValue()));
                }
                Files.write(database.file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
                return Tasks.forResult(null);
            } catch (IOException | RuntimeException e) {
                return Tasks.forException(e instanceof IOException ? e : new IOException(e));
            }
        }
    }

    private JsonObject read() throws IOException {
        if (!database.file.exists()) {
            return new JsonObject();
        }
        JsonElement root = JsonParser.parseString(new String(Files.readAllBytes(database.file.toPath()), StandardCharsets.UTF_8));
        return root.isJsonObject() ? root.getAsJsonObject() : new JsonObject();
    }

    private static void write(JsonObject root, List<String> target, JsonElement value) {
        JsonObject node = root;
        for (String segment : target.subList(0, target.size() - 1)) {
            JsonElement next = node.get(segment);
            if (next == null || !next.isJsonObject()) {
                next = new JsonObject();
                node.add(segment, next);
            }
            node = next.getAsJsonObject();
        }
        String last = target.get(target.size() - 1);
        if (value == null || value.isJsonNull()) {
            node.remove(last);
        } else {
            node.add(last, value);
        }
    }
}
