/*
 * Stand-in for the Bitcoin price API that ExchangeActivity reads (its default address cannot be
 * reached here). A small local HTTP server on 127.0.0.1 that answers every GET with the JSON shape
 * the app parses, {"bpi":{"USD":{"rate_float":<rate>}}}, for the rate it was started with.
 * Point the app at it through the SharedPreferences "label", key "bitcoinPriceUrl".
 *
 *   java -cp target/classes bitcoinprice.PriceServer <rate> [port]
 */
package bitcoinprice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PriceServer implements HttpHandler {

    private final double rate;
    private HttpServer server;

    public PriceServer(double rate) {
        this.rate = rate;
    }

    /** Starts on the given port (0: any free one) and returns the address to point the app at. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/bpi/currentprice/BTC.json";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = ("{\"bpi\":{\"USD\":{\"rate_float\":" + rate + "}}}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        PriceServer priceServer = new PriceServer(Double.parseDouble(args[0]));
        String url = priceServer.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Bitcoin price server: " + url);
    }
}
