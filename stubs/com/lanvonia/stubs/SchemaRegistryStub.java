package com.lanvonia.stubs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for a schema registry (no package of one is served here): a small HTTP server on loopback that
 * stores the schemas registered with it (POST /subjects/{subject}/versions, body {"schema": "..."}, answering
 * {"id": n}) and serves them by id (GET /schemas/ids/{id}, answering {"schema": "..."}), which is what the
 * program's AvroDecoder asks for. When a user:password is given, requests must carry it as basic auth.
 */
public class SchemaRegistryStub {

	private final HttpServer server;
	private final List<String> schemas = new ArrayList<>();
	private final String basicAuth;

	public SchemaRegistryStub(int port, String basicAuth) throws Exception {
		this.basicAuth = basicAuth;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getEndpoint() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 404;
		JsonObject answer = new JsonObject();
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (null != basicAuth && !("Basic " + Base64.getEncoder().encodeToString(basicAuth.getBytes(StandardCharsets.UTF_8))).equals(auth)) {
			status = 401;
		} else if ("POST".equals(exchange.getRequestMethod()) && path.matches("/subjects/[^/]+/versions")) {
			String schema = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject().get("schema").getAsString();
			int id = schemas.indexOf(schema);
			if (id < 0) {
				schemas.add(schema);
				id = schemas.size() - 1;
			}
			answer.addProperty("id", id + 1);
			status = 200;
		} else if ("GET".equals(exchange.getRequestMethod()) && path.matches("/schemas/ids/\\d+")) {
			int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
			if (id >= 1 && id <= schemas.size()) {
				answer.addProperty("schema", schemas.get(id - 1));
				status = 200;
			}
		}
		// An unknown id, a wrong route or bad credentials get an empty JSON object here, where a
		// schema registry's error body carries an error_code and a message.
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/vnd.schemaregistry.v1+json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception {
		SchemaRegistryStub stub = new SchemaRegistryStub(args.length > 0 ? Integer.parseInt(args[0]) : 8081, null);
		System.out.println("Schema registry stand-in on " + stub.getEndpoint());
		Thread.currentThread().join();
	}
}
