/*
 * Stand-in for the two sites that the app reads and that no longer serve these pages: the ten-day
 * forecast site (WeatherReader) and the earthquake news site (EarthquakeReader). It is a small
 * HTTP server on 127.0.0.1; the JVM's proxy setting points the app's own URLs at it, so that it
 * sees each whole URL. Every page is rendered on each request from a plain data file that a user
 * can edit (forecast.txt and earthquakes.txt beside this folder); a location or a year that the
 * data lacks gets 404.
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInSites {
	public static final Path FORECAST = Paths.get("stubs", "forecast.txt");
	public static final Path EARTHQUAKES = Paths.get("stubs", "earthquakes.txt");

	private static final Pattern YEAR_PATH = Pattern.compile("/earthquakes/eqinthenews/(\\d{4})/");

	private final HttpServer server;
	private final Path forecast;
	private final Path earthquakes;

	/**
	 * Starts serving on a free loopback port and sets http.proxyHost and http.proxyPort to it.
	 */
	public StandInSites(Path forecast, Path earthquakes) throws IOException {
		this.forecast = forecast;
		this.earthquakes = earthquakes;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String page = null;
		if ("weather.sg.msn.com".equals(uri.getHost()) && "/tenday.aspx".equals(uri.getPath())) {
			for (String param : String.valueOf(uri.getQuery()).split("&")) {
				if (param.startsWith("wealocations=wc:"))
					page = forecastPage(param.substring(16));
			}
		} else if ("earthquake.usgs.gov".equals(uri.getHost())) {
			Matcher m = YEAR_PATH.matcher(uri.getPath());
			if (m.matches())
				page = earthquakePage(m.group(1));
		}
		byte[] body = (page == null ? "Not Found" : page).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * forecast.txt holds one day a line: location code, day label, icon number, high, low.
	 */
	private String forecastPage(String code) throws IOException {
		StringBuilder rows = new StringBuilder();
		for (String line : Files.readAllLines(forecast, StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 5 && f[0].equals(code)) {
				rows.append("<tr><td><h5>").append(f[1]).append("</h5></td>")
					.append("<td><img src=\"http://weather.sg.msn.com/as/wea3/i/en/saw/").append(f[2]).append(".gif\"></td>")
					.append("<td><b>Hi:</b> <span class=hi>").append(f[3]).append("&deg;C</span> ")
					.append("<b>Lo:</b> <span class=lo>").append(f[4]).append("&deg;C</span></td></tr>\n");
			}
		}
		if (rows.length() == 0)
			return null;
		return "<html><body><table>\n<tr><th colspan=3>" + code + "</th></tr>\n"
			+ "<tr><th>Day</th><th>Sky</th><th>Temperature</th></tr>\n" + rows + "</table></body></html>\n";
	}

	/**
	 * earthquakes.txt holds one quake a line: magnitude | location | date as "Month D, YYYY".
	 */
	private String earthquakePage(String year) throws IOException {
		StringBuilder items = new StringBuilder();
		for (String line : Files.readAllLines(earthquakes, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f.length == 3 && f[2].trim().endsWith(year)) {
				items.append("<li><a href=\"/earthquakes/eqinthenews/").append(year).append("/\">Magnitude ")
					.append(f[0].trim()).append(' ').append(f[1].trim()).append(' ').append(f[2].trim()).append("</a></li>\n");
			}
		}
		if (items.length() == 0)
			return null;
		return "<html><body><h1>Earthquakes in the News, " + year + "</h1><ul>\n" + items + "</ul></body></html>\n";
	}
}
