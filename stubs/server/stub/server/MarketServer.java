package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the marketplace server, which cannot be had: a small working replacement written
 * from the app's own calls. It answers {@code POST /api/invoke?v=4.1&exec=b.<name>} (form or
 * multipart bodies) on every host the app names (stubs/hosts maps them to 127.0.0.1) over https
 * on port 443, with a certificate it makes at start for those names (http on port 80 refuses
 * these calls); over both it serves the images it stores or lists, the about page and the app's
 * newest package. The calls and the state they keep are in {@link Market}; seller-side data comes
 * from stubs/market-data.json.
 *
 * Run alone: {@code MarketServer [stubs folder] [state folder]}; the tests start it in-process.
 */
public class MarketServer {

    public static final String STORE_PASSWORD = "changeit";

    private static MarketServer running;

    public volatile Market market;
    private final File stubs;
    private final HttpServer http;
    private final HttpsServer https;

    private MarketServer(File stubs, File state) throws Exception {
        this.stubs = stubs;
        market = new Market(new File(stubs, "market-data.json"));
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(stubs, "hosts"), state)));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
    }

    /** Starts the server once for this JVM (the tests' in-process server) and returns it. */
    public static synchronized MarketServer start() throws Exception {
        if (running == null) {
            running = new MarketServer(new File("stubs"), new File("target/stub-server"));
        }
        return running;
    }

    /** The in-process server with its state made anew from the data file, for a test of its own. */
    public static synchronized Market fresh() throws Exception {
        start().market = new Market(new File(running.stubs, "market-data.json"));
        return running.market;
    }

    public static void main(String[] args) throws Exception {
        File stubs = new File(args.length > 0 ? args[0] : "stubs");
        File state = new File(args.length > 1 ? args[1] : "target/stub-server");
        running = new MarketServer(stubs, state);
        System.out.println("marketplace stand-in listening on 127.0.0.1:80 and :443");
    }

    /**
     * Makes a key pair and certificate for every host of the hosts file with the JDK's keytool,
     * and a trust store holding that certificate for the app's JVM (javax.net.ssl.trustStore).
     */
    private static SSLContext sslContext(File hostsFile, File state) throws Exception {
        state.mkdirs();
        File keys = new File(state, "server.jks");
        File cert = new File(state, "server.cer");
        File trust = new File(state, "truststore.jks");
        if (!keys.exists() || !trust.exists() || keys.lastModified() < hostsFile.lastModified()) {
            keys.delete();
            cert.delete();
            trust.delete();
            StringBuilder san = new StringBuilder("SAN=");
            for (String line : Files.readAllLines(hostsFile.toPath())) {
                String[] fields = line.trim().split("\\s+");
                for (int i = 1; i < fields.length && !line.trim().startsWith("#"); i++) {
                    san.append(san.length() > 4 ? "," : "").append("dns:").append(fields[i]);
                }
            }
            keytool("-genkeypair", "-keystore", keys.getPath(), "-alias", "server", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=marketplace stand-in",
                    "-ext", san.toString());
            keytool("-exportcert", "-keystore", keys.getPath(), "-alias", "server", "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-keystore", trust.getPath(), "-alias", "server",
                    "-file", cert.getPath());
        }
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String arg : args) {
            command.add(arg);
        }
        command.add("-storepass");
        command.add(STORE_PASSWORD);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            byte[] body = readAll(exchange.getRequestBody());
            Market.Reply reply;
            if (path.equals("/api/invoke") && !(exchange instanceof HttpsExchange)) {
                // the calls carry passwords, tokens and personal data: they are answered over https alone
                exchange.sendResponseHeaders(403, -1);
                return;
            } else if (path.equals("/api/invoke")) {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String exec = String.valueOf(query.get("exec"));
                Market.Call call = parseBody(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                call.name = exec.startsWith("b.") ? exec.substring(2) : exec;
                call.host = host;
                reply = market.invoke(call);
            } else if (path.equals("/app/addBuyerDemandReply")) {
                Market.Call call = parseBody(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                call.name = "addBuyerDemandReply";
                call.host = host;
                reply = market.addBuyerDemandReply(call);
            } else {
                reply = market.file(host, path);
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                exchange.sendResponseHeaders(200, reply.body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        if (query == null) {
            return result;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                result.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return result;
    }

    /** Reads a form or multipart body; a repeated or indexed name ("tags", "tags[0]") collects its values. */
    static Market.Call parseBody(String contentType, byte[] body) {
        Market.Call call = new Market.Call();
        String type = contentType == null ? "" : contentType;
        if (type.startsWith("multipart/form-data")) {
            int at = type.indexOf("boundary=");
            if (at < 0) {
                throw new IllegalArgumentException("multipart body without a boundary");
            }
            String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
            for (byte[] part : split(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
                int end = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
                if (end < 0) {
                    continue;
                }
                String headers = new String(part, 0, end, StandardCharsets.UTF_8);
                int length = part.length - end - 4;
                if (length >= 2 && part[part.length - 2] == '\r' && part[part.length - 1] == '\n') {
                    length -= 2;
                }
                byte[] content = new byte[length];
                System.arraycopy(part, end + 4, content, 0, length);
                String name = headerValue(headers, "name");
                if (name == null) {
                    continue;
                }
                name = name.replaceAll("\\[\\d*\\]$", "");
                if (headerValue(headers, "filename") != null) {
                    call.files.computeIfAbsent(name, k -> new ArrayList<>()).add(content);
                } else {
                    call.add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    call.add(decode(pair.substring(0, equals)).replaceAll("\\[\\d*\\]$", ""),
                            decode(pair.substring(equals + 1)));
                }
            }
        }
        return call;
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static List<byte[]> split(byte[] body, byte[] delimiter) {
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') {
                break;
            }
            from += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, from);
            if (next < 0) {
                break;
            }
            byte[] part = new byte[next - from];
            System.arraycopy(body, from, part, 0, part.length);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
