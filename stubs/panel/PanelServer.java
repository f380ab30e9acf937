// Stand-in for the app's panel server: answers check_update and get_unit on 127.0.0.1:8765, the
// address that res/values/strings.xml names, from the data in panel.properties beside it.
// Alone: java stubs/panel/PanelServer.java [data file]
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class PanelServer
{
    public static final String DATA_FILE = "stubs/panel/panel.properties";

    public static void main(String[] args) throws IOException
    {
        start(load(args.length > 0 ? args[0] : DATA_FILE));
        System.out.println("Panel server on http://127.0.0.1:8765");
    }

    public static Properties load(String path) throws IOException
    {
        Properties data = new Properties();
        try (Reader reader = new FileReader(path, StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        return data;
    }

    public static HttpServer start(Properties data) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/check_update", exchange -> answer(exchange, checkUpdate(data, form(exchange))));
        server.createContext("/get_unit", exchange -> answer(exchange, getUnit(data, form(exchange))));
        server.start();
        return server;
    }

    // "1" with the update when the posted version is not the latest, else "2" when the posted
    // update_code is not the current one, else "0".
    static String checkUpdate(Properties data, Map<String, String> form)
    {
        String pkg = form.get("pkg_name");
        String latest = data.getProperty(pkg + ".version");
        if (latest != null && !latest.equals(form.get("version"))) {
            return "{\"status_code\":\"1\",\"update_title\":" + quote(data.getProperty(pkg + ".update_title", ""))
                    + ",\"update_text\":" + quote(data.getProperty(pkg + ".update_text", "")) + "}";
        }
        if (latest != null && !Objects.equals(data.getProperty(pkg + ".update_code"), form.get("update_code"))) {
            return "{\"status_code\":\"2\"}";
        }
        return "{\"status_code\":\"0\"}";
    }

    // "1" with the current unit set for a package that has one, else "0".
    static String getUnit(Properties data, Map<String, String> form)
    {
        String prefix = form.get("pkg_name") + ".";
        String updateCode = data.getProperty(prefix + "update_code");
        if (updateCode == null) {
            return "{\"status_code\":\"0\"}";
        }
        StringBuilder units = new StringBuilder();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith(prefix + "unit_")) {
                units.append(units.length() == 0 ? "" : ",").append("{\"unit_name\":").append(quote(key.substring(prefix.length())))
                        .append(",\"unit_value\":").append(quote(data.getProperty(key))).append('}');
            }
        }
        return "{\"status_code\":\"1\",\"update_code\":" + quote(updateCode) + ",\"unit_ids\":[" + units + "]}";
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String quote(String value)
    {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }

    static void answer(HttpExchange exchange, String json) throws IOException
    {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
