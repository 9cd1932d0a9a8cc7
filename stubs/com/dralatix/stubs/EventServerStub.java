/*
 * Stand-in for the event server, which can't be had here (JDK only). It keeps the sessions of the
 * attendees given at its start and answers the app's two calls, form-encoded POSTs:
 * /logout (attendeeId): "true" when it ended that attendee's session, "false" when there was none;
 * /beaconReport (attendeeId, beaconId, component, objectId, action): stores the report, "true".
 * GET /beaconReports lists the stored reports, one a line.
 * Start: java stubs/com/dralatix/stubs/EventServerStub.java PORT ATTENDEE_ID...
 */
package com.dralatix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventServerStub {

    private final HttpServer server;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<String> reports = new CopyOnWriteArrayList<>();

    public EventServerStub(int port, Collection<String> attendeeIds) throws IOException {
        sessions.addAll(attendeeIds);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/logout", exchange -> answer(exchange, String.valueOf(sessions.remove(form(exchange).get("attendeeId")))));
        server.createContext("/beaconReport", exchange -> {
            Map<String, String> form = form(exchange);
            reports.add(String.join(" ", form.get("attendeeId"), form.get("beaconId"), form.get("component"), form.get("objectId"), form.get("action")));
            answer(exchange, "true");
        });
        server.createContext("/beaconReports", exchange -> answer(exchange, String.join("\n", reports)));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** the stored reports: "attendeeId beaconId component objectId action" */
    public List<String> getReports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        EventServerStub stub = new EventServerStub(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
        System.out.println("Event server stand-in on http://localhost:" + stub.getPort());
    }
}
