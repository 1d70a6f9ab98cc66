/*
 * Stand-in for the provisioning server, which this project cannot have: one small HTTP server
 * on 127.0.0.1. /provision?server=NAME answers the address that the mapping file (NAME=address
 * lines) gives for NAME, or 404.
 *
 * Run: java stubs/server/standin/StandInServer.java PORT MAPPINGFILE
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class StandInServer
{
	public static HttpServer start(int port, Path mapping) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/provision", ex -> {
			Properties map = new Properties();
			try (var in = Files.newBufferedReader(mapping, StandardCharsets.UTF_8))
			{
				map.load(in);
			}
			String address = map.getProperty(query(ex, "server"));
			if (address == null) answer(ex, 404, "");
			else answer(ex, 200, address.trim());
		});
		server.start();
		return server;
	}

	static String query(HttpExchange ex, String name)
	{
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String pair : q.split("&"))
				if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return "";
	}

	static void answer(HttpExchange ex, int code, String body) throws IOException
	{
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length > 0 ? b.length : -1);
		if (b.length > 0) ex.getResponseBody().write(b);
		ex.close();
	}

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("stand-in server on 127.0.0.1:" + args[0]);
	}
}
