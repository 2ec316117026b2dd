package com.company.project.global;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the app's requests to the account server. Call it off the main thread.
 */
public class RequestManager {

    // The account server's address; tests point it at the port of their own server.
    public static String serverUrl = "http://localhost:8080";

    private final Gson gson = new Gson();

    /**
     * GET serverUrl + path, read as {"code": .., "message": .., "data": [..]} with items of clazz.
     */
    public <T> ResultListJson<T> getResultListSync(String path, Class<T> clazz) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, TypeToken.getParameterized(ResultListJson.class, clazz).getType());
        } finally {
            connection.disconnect();
        }
    }
}
