/*
 * Splits each form body on & and URL-decodes it into sorted fields, dropping pairs without =. It
 * signs with the given app key, leaving out sign, muid, sdkver, pack_id and blank values, and
 * trims the values it signs. It prints the fields, and the answer puts the raw body inside the
 * JSON. Port 0 picks a free port.
 */
package stub.statserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

/**
 * Stand-in of the stats server: java stub.statserver.StatServer PORT APPKEY. It checks each form
 * POST's sign, prints the report's fields and answers 200 with a JSON body that echoes the form,
 * or 403 when the sign is wrong.
 */
public class StatServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public static HttpServer start(int port, final String appKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                String body = scanner.hasNext() ? scanner.next() : "";
                Map<String, String> fields = new TreeMap<>();
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                    }
                }
                boolean signed = sign(fields, appKey).equals(fields.get("sign"));
                System.out.println("report " + fields + (signed ? "" : " (wrong sign)"));
                byte[] answer = (signed ? "{\"code\":0,\"form\":\"" + body + "\"}" : "{\"code\":403}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(signed ? 200 : 403, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        System.out.println("stats server on port " + server.getAddress().getPort());
        return server;
    }

    /**
     * md5(md5(key=value&... of the non-empty pairs in key order) + "|" + appKey), leaving out sign
     * and the keys sent unsigned.
     */
    static String sign(Map<String, String> fields, String appKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            String key = entry.getKey();
            if (key.equals("sign") || key.equals("muid") || key.equals("sdkver") || key.equals("pack_id")
                    || entry.getValue().trim().isEmpty()) {
                continue;
            }
            text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(entry.getValue().trim());
        }
        return md5(md5(text.toString()) + "|" + appKey);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
