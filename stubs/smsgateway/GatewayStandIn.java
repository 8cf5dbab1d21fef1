// Stand-in for the HTTP SMS gateway (the SMSAPI row's URL), used for runs: accepts the form POST that
// dbconnect.SMSTextLocal.SendSMS and the compose screens send, prints each message it received and answers success.
package smsgateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GatewayStandIn {

    /** Starts the gateway on localhost at the given port (default 9191, as the demo SMSAPI row names). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9191;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", GatewayStandIn::receive);
        server.start();
        System.out.println("SMS gateway stand-in: http://localhost:" + port + "/send/");
    }

    static void receive(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        System.out.println("SMS to " + form.get("numbers") + ": " + form.get("message") + " (sender " + form.get("sender")
                + ", username " + form.get("username") + ", unicode " + form.get("unicode") + ")");
        byte[] answer = "{\"status\":\"success\"}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Form values are sent URL-encoded by some screens and as typed by others. */
    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}
