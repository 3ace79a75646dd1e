// Stand-in server for the app's tests: the operator's SOAP service and the two payment gateways
// (port 443, TLS; the gateways only ever answer "unpaid") and the plain HTTP feeds (port 90).
// Dispatches by Host header and path; the data lives in Store.
package stubserver;

import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Serves every stubbed host from one process that listens only on the loopback address, on ports
 * 90 and 443, and picks the reply from the request's host and path, not from which port was used.
 * All TLS hosts share one self-signed key that keytool makes on first use, so a client connects
 * only if it trusts that certificate. `start` must run before any request; `stop` clears the
 * shared store and thread pool, so a later `start` reloads the data. An unknown path gives 404,
 * and an unknown SOAP operation gives a soap:Client fault with status 500.
 */
public final class StubServer {
    static final String NS = "https://ws.busline.example/";
    static final String[] GATEWAYS = {"mbbmgatebeta.maybank.com", "staging.webcash.com.my"};
    static final String SOAP_HOST = "cts.busline.example";
    static final char[] PASSWORD = "changeit".toCharArray();
    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService pool;
    static Store store;

    record Reply(int status, String type, byte[] body) {
        Reply(int status, String type, String body) { this(status, type, body.getBytes(StandardCharsets.UTF_8)); }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server listening on " + InetAddress.getLoopbackAddress().getHostAddress() + " ports 90 (http) and 443 (https)");
        Thread.currentThread().join();
    }

    public static synchronized void start() {
        if (!servers.isEmpty()) return;
        try {
            store = new Store(Path.of(System.getProperty("stub.data", "stubs/data")));
            pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
            InetAddress lo = InetAddress.getLoopbackAddress();
            servers.add(HttpServer.create(new InetSocketAddress(lo, 90), 50));
            HttpsServer tls = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
            SSLContext c = tls();
            c.createSSLEngine(); // sets up the JDK's TLS classes now, before the test host (Robolectric) puts Conscrypt first
            tls.setHttpsConfigurator(new HttpsConfigurator(c));
            servers.add(tls);
            for (HttpServer s : servers) {
                s.createContext("/", StubServer::handle);
                s.setExecutor(pool);
                s.start();
            }
        } catch (Exception ex) {
            stop();
            throw new IllegalStateException("stub server did not start: " + ex, ex);
        }
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        if (pool != null) pool.shutdownNow();
        pool = null;
        store = null;
    }

    /** The TLS hosts' key, from the keystore file; made with the JDK's keytool when the file is missing. */
    static SSLContext tls() throws Exception {
        Path ks = Path.of(System.getProperty("stub.keystore", "target/stub-tls.p12")).toAbsolutePath();
        if (!Files.exists(ks)) {
            Files.createDirectories(ks.getParent());
            // Certificates are stored unencrypted, so a trust store read without a password still sees them.
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-J-Dkeystore.pkcs12.macAlgorithm=NONE",
                    "-genkeypair", "-alias", "stub-gateways", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + GATEWAYS[0], "-ext", "SAN=dns:" + String.join(",dns:", GATEWAYS) + ",dns:" + SOAP_HOST, "-storetype", "PKCS12",
                    "-keystore", ks.toString(), "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        }
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) { k.load(in, PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, PASSWORD);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    static void handle(HttpExchange x) throws IOException {
        Reply r;
        try {
            String host = Optional.ofNullable(x.getRequestHeaders().getFirst("Host")).orElse("").replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            byte[] body = x.getRequestBody().readAllBytes();
            r = route(host, x.getRequestURI(), x.getRequestMethod(), body, x.getRequestHeaders().getFirst("SOAPAction"), x instanceof HttpsExchange);
        } catch (Exception ex) {
            r = new Reply(500, "text/plain", ex.toString());
        }
        x.getResponseHeaders().set("Content-Type", r.type);
        x.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(r.body); }
    }

    static Reply route(String host, java.net.URI uri, String method, byte[] body, String action, boolean tls) throws Exception {
        String path = uri.getPath(), k = host + path, text = "text/plain; charset=utf-8", html = "text/html; charset=utf-8", json = "application/json; charset=utf-8";
        boolean post = method.equals("POST");
        Map<String, String> form = post ? form(new String(body, StandardCharsets.UTF_8)) : Map.of();
        if (k.equalsIgnoreCase(SOAP_HOST + "/ws_online/service.asmx") && post && tls) return soap(body, action);
        if (k.equals("mobile.busline.example/webcash/maintenance")) return new Reply(200, text, setting("maintenance"));
        if (k.equals("mobile.busline.example/webcash/versioncodeandroid")) return new Reply(200, text, setting("versioncode"));
        if (k.startsWith("mobile.busline.example/webcash/flutterIpayProd/")) {
            String[] d = (path.substring("/webcash/flutterIpayProd/".length()) + "/-/-").split("/");
            return new Reply(200, html, store.unpaid("Online banking (Webcash)", d[0], d[1] + " " + d[2]));
        }
        if (k.equals("mobile.busline.example/webcash/creditProd")) {
            Map<String, String> q = form(Optional.ofNullable(uri.getRawQuery()).orElse(""));
            return new Reply(200, html, store.unpaid("Card payment return for " + q.getOrDefault("uname", "-"), "-", q.getOrDefault("amount", "-")));
        }
        if (k.equals("mobile.busterminal.example/bus/departuremobile")) return new Reply(200, json, store.departures());
        if (k.startsWith("mobile.busterminal.example/bus/buslocation/")) {
            String pos = store.position(path.substring("/bus/buslocation/".length()));
            return pos == null ? new Reply(404, text, "unknown schedule") : new Reply(200, text, pos);
        }
        if (k.equals("mobile.terminal-service.example/bus/arrivalmobile")) return new Reply(200, json, store.arrivals());
        if (k.equals("mobile.promo-api.example/promoapi/getpromostatus")) return new Reply(200, text, store.promoStatus());
        if (k.equals("mobile.promo-api.example/promoapi/getAllPromo")) return new Reply(200, json, store.allPromo());
        if (k.startsWith("mobile.promo-api.example/promoapi/redeemCountSP/"))
            return new Reply(200, json, store.redeemCount(path.substring("/promoapi/redeemCountSP/".length())));
        if (k.equals("mobile.promo-api.example/promoapi/usersRedeem") && post)
            return new Reply(200, text, store.redeem(form.getOrDefault("promocode", ""), form.getOrDefault("username", "")));
        if (k.equals("mobile.promo-api.example/promoapi/fetchVouchers") && post) return new Reply(200, json, store.vouchers(form.getOrDefault("username", "")));
        if ((host.equals("mobile.promo-api.example") || host.equals("mobile.promo-host.example")) && path.startsWith("/promoapi/public/images/")) {
            String[] s = path.split("/"); // "", promoapi, public, images, CODE, CODE.png
            if (s.length == 6 && s[5].equals(s[4] + ".png") && store.promos.containsKey(s[4])) return new Reply(200, "image/png", png(s[4]));
        }
        if (k.equals(GATEWAYS[0] + "/landing") && post)
            return new Reply(200, html, store.unpaid("Card payment gateway", form.getOrDefault("MERCHANT_TRANID", "-"), form.getOrDefault("AMOUNT", "-")));
        if (k.equals(GATEWAYS[1] + "/gateway/decline") && post) {
            String[] d = (new String(body, StandardCharsets.UTF_8) + "/-/-").split("/");
            return new Reply(200, html, store.unpaid("Webcash gateway: payment declined", d[0], d[1] + " " + d[2]));
        }
        return new Reply(404, text, "not found: " + k);
    }

    /** maintenance / versioncode: a system property stub.&lt;key&gt; wins over settings.txt. */
    static String setting(String key) { return System.getProperty("stub." + key, store.settings.getProperty(key, "")); }

    /** Form fields of "&a=1&b=2" (the app sends a leading "&"). */
    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A plain one-colour placeholder picture per promo code. */
    static byte[] png(String code) throws IOException {
        BufferedImage im = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[240 * 120];
        Arrays.fill(px, java.awt.Color.HSBtoRGB((code.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        im.setRGB(0, 0, 240, 120, px, 0, 240);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        return o.toByteArray();
    }

    static Reply soap(byte[] body, String action) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            Element op = kids(kids(env).stream().filter(e -> e.getLocalName().equals("Body")).findFirst().orElseThrow()).get(0);
            String name = action == null ? "" : action.replace("\"", "").trim();
            name = name.substring(name.lastIndexOf('/') + 1);
            if (name.isEmpty()) name = op.getLocalName();
            Map<String, String> p = new HashMap<>();
            List<Map<String, String>> seats = new ArrayList<>();
            for (Element c : kids(op))
                if (c.getLocalName().equals("cust_seat_details")) for (Element d : kids(c)) {
                    Map<String, String> a = new HashMap<>();
                    NamedNodeMap at = d.getAttributes();
                    for (int i = 0; i < at.getLength(); i++) a.put(at.item(i).getLocalName() == null ? at.item(i).getNodeName() : at.item(i).getLocalName(), at.item(i).getNodeValue());
                    seats.add(a);
                }
                else p.put(c.getLocalName(), c.getTextContent());
            String r = store.soap(name, p, seats);
            if (r == null) return fault("Unknown operation: " + name);
            return new Reply(200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + r + "</" + name + "Result></" + name + "Response>"));
        } catch (Exception ex) {
            return fault("Bad request: " + ex);
        }
    }

    static List<Element> kids(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
        return l;
    }

    static String envelope(String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + inner + "</soap:Body></soap:Envelope>";
    }

    static Reply fault(String why) {
        return new Reply(500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + Store.x(why) + "</faultstring></soap:Fault>"));
    }
}
