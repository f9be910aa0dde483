// Stand-in for the TelvoVia ad web service (SOAP 1.2 at http://adnetwork.example/WS/TelvoViaWS.asmx)
// and its image host (adnetwork.example, www.adnetwork.example): a JDK HTTP server on 127.0.0.1:80,
// which those names reach through the hosts file stubs/hosts. Ads come from an inventory file;
// images are served by file name from stubs/server/images, whatever folder the URL names.
package adnetwork;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class AdService {

    public static final Path INVENTORY = Paths.get("stubs/server/inventory.txt");
    private static final Path IMAGES = Paths.get("stubs/server/images");

    /** The parameters of the last call of each operation. */
    public final Map<String, Map<String, String>> lastRequest = new ConcurrentHashMap<>();
    /** ClickUpd calls counted by the clicked ad's app id. */
    public final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    private final List<String> inventory;
    private final HttpServer server;

    private AdService(Path inventory) throws IOException {
        this.inventory = Files.readAllLines(inventory);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/WS/TelvoViaWS.asmx", this::soap);
        server.createContext("/", this::image);
        server.start();
    }

    public static AdService start(Path inventory) throws IOException {
        return new AdService(inventory);
    }

    public void stop() {
        server.stop(0);
    }

    private void soap(HttpExchange exchange) throws IOException {
        String operation;
        Map<String, String> params = new HashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS("*", "Body").item(0);
            Element call = firstElement(body.getFirstChild());
            operation = call.getLocalName();
            for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
                params.put(p.getLocalName(), p.getTextContent());
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", "not a SOAP request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        lastRequest.put(operation, params);
        String result;
        if ("GetInterstitialAd".equals(operation)) {
            result = chooseAd(params);
        } else {
            clicks.merge(String.valueOf(params.get("receivedAdAppId")), 1, Integer::sum);
            result = "OK";
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                + "<" + operation + "Response xmlns=\"http://adnetwork.example/\"><" + operation + "Result>"
                + result.replace("&", "&amp;").replace("<", "&lt;")
                + "</" + operation + "Result></" + operation + "Response></soap:Body></soap:Envelope>";
        send(exchange, 200, "application/soap+xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The first ad that is neither the asking app's own nor the one it received last, as
     * useDefaultDwnBtn||appId||package||devId||~/image, without useDefaultDwnBtn|| where the
     * inventory gives it as "-"; "NoAd" when there is none.
     */
    private String chooseAd(Map<String, String> params) {
        for (String line : inventory) {
            String[] ad = line.trim().split("\\s+");
            if (ad.length < 5 || ad[0].startsWith("#") || ad[1].equals(params.get("appId"))
                    || ad[3].equals(params.get("receivedAdDevId")) && ad[1].equals(params.get("receivedAdAppId"))) {
                continue;
            }
            return (ad[0].equals("-") ? "" : ad[0] + "||") + String.join("||", ad[1], ad[2], ad[3], "~/" + ad[4]);
        }
        return "NoAd";
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = IMAGES.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Element firstElement(Node node) {
        while (node != null && !(node instanceof Element)) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
