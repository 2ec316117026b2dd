/*
 * Stand-in for the account server, which cannot be had here: a small HTTP server over a data file
 * of accounts (userId,parentId,userName,clientFlag,registerFlag,characters, one a line). It answers
 * GET /LocationService/api.Servlet with
 *   method=GetUser&userId=..       that account,
 *   method=GetChildren&userId=..&keyword=..&logUserReg=..&logUserChr=..
 *                                  every account under userId, at any depth, whose name holds keyword
 *                                  (all of them for an empty keyword; logUserReg and logUserChr are taken
 *                                  and not used),
 * as {"code":0,"data":[..]}, or {"code":1,"message":..} for an unknown user or method.
 * Run: AccountServer [port [data file]]; the defaults are 8080 and the accounts.csv beside this file.
 */
package accountserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountServer {

    private static final String[] FIELDS = {"userId", "parentId", "userName", "clientFlag", "registerFlag", "characters"};

    private final List<Map<String, String>> accounts = new ArrayList<>();
    private final HttpServer server;

    public AccountServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] values = line.split(",", -1);
            Map<String, String> account = new LinkedHashMap<>();
            for (int i = 0; i < FIELDS.length; i++) {
                account.put(FIELDS[i], values[i].trim());
            }
            accounts.add(account);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/LocationService/api.Servlet", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, String> user = find(query.get("userId"));
        String method = query.get("method");
        if (user == null) {
            answer.put("code", 1);
            answer.put("message", "用户不存在: " + query.get("userId"));
        } else if ("GetUser".equals(method)) {
            answer.put("code", 0);
            answer.put("data", List.of(user));
        } else if ("GetChildren".equals(method)) {
            String keyword = query.getOrDefault("keyword", "");
            List<Map<String, String>> children = new ArrayList<>();
            for (Map<String, String> account : accounts) {
                if (isUnder(account, user.get("userId")) && account.get("userName").contains(keyword)) {
                    children.add(account);
                }
            }
            answer.put("code", 0);
            answer.put("data", children);
        } else {
            answer.put("code", 1);
            answer.put("message", "未知方法: " + method);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, String> find(String userId) {
        for (Map<String, String> account : accounts) {
            if (account.get("userId").equals(userId)) {
                return account;
            }
        }
        return null;
    }

    private boolean isUnder(Map<String, String> account, String ancestorId) {
        Map<String, String> parent = find(account.get("parentId"));
        while (parent != null) {
            if (parent.get("userId").equals(ancestorId)) {
                return true;
            }
            parent = find(parent.get("parentId"));
        }
        return false;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/accountserver/accounts.csv");
        AccountServer server = new AccountServer(port, data);
        System.out.println("account server on http://localhost:" + server.getPort());
    }
}
