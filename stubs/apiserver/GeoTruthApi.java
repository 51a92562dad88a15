/*
 * Stand-in for the location SDK's signed API (de.pellatec.truth SignedApiClient), part of the API
 * stand-in server: GET /anon/gt-postalcodes?geohash=<5 characters>. It checks the API key and the
 * request's signature (the session key comes RSA-encrypted in de-authorization), and answers the
 * postal codes of the cell's 6-character cells from the stations of api-data.json: each 7-character
 * cell takes the postal code of the nearest station within 1.5 km. The answer is signed with the
 * session key (de-signature), as the SDK checks it.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GeoTruthApi implements HttpHandler {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private static final String JSON = "application/json";
    private static final double MAX_METRES = 1500;

    /** The geohash of every answered lookup, in order. */
    final List<String> lookups = new CopyOnWriteArrayList<>();

    private final JSONArray stations;
    private final String apiKey;
    private final PrivateKey privateKey;

    GeoTruthApi(JSONArray stations, JSONObject config) throws JSONException, GeneralSecurityException {
        this.stations = stations;
        apiKey = config.getString("api_key");
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(config.getString("private_key"))));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("de-authorization");
            String timestamp = exchange.getRequestHeaders().getFirst("de-timestamp");
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("x-api-key")) || auth == null
                    || !auth.startsWith("DEApiV1Auth ") || timestamp == null) {
                throw new GeneralSecurityException("unsigned request");
            }
            String[] parts = auth.substring("DEApiV1Auth ".length()).split(":");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            SecretKeySpec key = new SecretKeySpec(rsa.doFinal(Base64.getDecoder().decode(parts[0])), "AES");
            byte[] signed = (JSON + exchange.getRequestURI().getPath() + timestamp).getBytes(StandardCharsets.UTF_8);
            if (!MessageDigest.isEqual(hmac(key, signed), Base64.getDecoder().decode(parts[1]))) {
                throw new GeneralSecurityException("bad signature");
            }
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String geohash = query.startsWith("geohash=") ? query.substring(8) : "";
            lookups.add(geohash);
            byte[] body = answer(geohash).toString().getBytes(StandardCharsets.UTF_8);
            String now = String.valueOf(System.currentTimeMillis());
            byte[] digest = MessageDigest.getInstance("MD5").digest(body);
            byte[] tail = (JSON + now + parts[0]).getBytes(StandardCharsets.UTF_8);
            byte[] input = new byte[digest.length + tail.length];
            System.arraycopy(digest, 0, input, 0, digest.length);
            System.arraycopy(tail, 0, input, digest.length, tail.length);
            exchange.getResponseHeaders().set("Content-Type", JSON);
            exchange.getResponseHeaders().set("de-timestamp", now);
            exchange.getResponseHeaders().set("de-signature", "DEApiV1Sig " + Base64.getEncoder().encodeToString(hmac(key, input)));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (GeneralSecurityException | JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        }
    }

    /** [{"gh": 6-character cell, "cc": "DE", "pc": [{postal code: [7th characters, none for the whole cell]}]}]. */
    JSONArray answer(String geohash5) throws JSONException {
        JSONArray out = new JSONArray();
        for (char c6 : BASE32.toCharArray()) {
            String cell = geohash5 + c6;
            Map<String, List<String>> byCode = new LinkedHashMap<>();
            for (char c7 : BASE32.toCharArray()) {
                String code = nearestPostalCode(center(cell + c7));
                if (code != null) {
                    byCode.computeIfAbsent(code, k -> new ArrayList<>()).add(String.valueOf(c7));
                }
            }
            JSONArray pc = new JSONArray();
            for (Map.Entry<String, List<String>> e : byCode.entrySet()) {
                pc.put(new JSONObject().put(e.getKey(), new JSONArray(e.getValue().size() == 32 ? List.of() : e.getValue())));
            }
            out.put(new JSONObject().put("gh", cell).put("cc", "DE").put("pc", pc));
        }
        return out;
    }

    private String nearestPostalCode(double[] point) throws JSONException {
        String best = null;
        double bestMetres = MAX_METRES;
        for (int i = 0; i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            double dLat = Math.toRadians(s.getDouble("lat") - point[0]);
            double dLng = Math.toRadians(s.getDouble("lng") - point[1]) * Math.cos(Math.toRadians(point[0]));
            double metres = 6371000 * Math.hypot(dLat, dLng);
            if (metres < bestMetres) {
                bestMetres = metres;
                best = s.getString("postal_code");
            }
        }
        return best;
    }

    /** The centre (latitude, longitude) of a geohash cell. */
    private static double[] center(String geohash) {
        double[] lat = {-90, 90};
        double[] lng = {-180, 180};
        boolean even = true;
        for (char c : geohash.toCharArray()) {
            int value = BASE32.indexOf(c);
            for (int bit = 4; bit >= 0; bit--) {
                double[] range = even ? lng : lat;
                range[((value >> bit) & 1) == 1 ? 0 : 1] = (range[0] + range[1]) / 2;
                even = !even;
            }
        }
        return new double[] {(lat[0] + lat[1]) / 2, (lng[0] + lng[1]) / 2};
    }

    private static byte[] hmac(SecretKeySpec key, byte[] input) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(key);
        return mac.doFinal(input);
    }
}
