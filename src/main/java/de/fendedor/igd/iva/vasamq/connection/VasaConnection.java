/*
 * Sends and receives view-synchronisation commands over one broker exchange: outgoing commands go
 * through encode and the Sender, while incoming bytes reach handleMessage from the Receiver, which
 * splits them into fields and lets dispatch call the matching VasaHandler method. Each message
 * carries this connection's random clientId, and messages bearing that id are dropped on receipt.
 * Handlers may be registered or unregistered at any time, since delivery works on a copy of the
 * list; close stops callbacks and then closes both endpoints.
 */
package de.fendedor.igd.iva.vasamq.connection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import de.fendedor.igd.iva.vasamq.handler.VasaHandler;
import de.fendedor.igd.iva.vasamq.message.MessageHandler;
import de.fendedor.igd.iva.vasamq.message.Receiver;
import de.fendedor.igd.iva.vasamq.message.Sender;

/**
* A connection to the synchronisation broker. All participants publish to
* and receive from one fanout exchange (EXCHANGE). A message is one UTF-8
* line of tab-separated fields: the sender's id, the command and its
* arguments:
* <pre>
* setSelection         id1,id2,...
* setTimeFrame         startMillis  endMillis      (milliseconds since 1970, UTC)
* setViewport          lat  lon  zoomLevel
* setSimulationBranch  branchId  step
* sendEvent            type  element  key=value;key=value...
* </pre>
* Messages from this connection itself are ignored; the others are passed
* to the registered handlers.
*/
public class VasaConnection implements MessageHandler {
    public static final String EXCHANGE = "vasa.sync";
    public static final String EXCHANGE_TYPE = "fanout";

    private final Sender sender;
    private final Receiver receiver;
    /**
     * Fresh for every connection, so two connections in one process each ignore only their own
     * messages.
     */
    private final String clientId = UUID.randomUUID().toString();
    private final Vector<VasaHandler> handlers = new Vector<>();

    public VasaConnection(Sender sender, Receiver receiver) throws IOException {
        this.sender = sender;
        this.receiver = receiver;
        // A null receiver gives a connection that only sends.
        if (receiver != null) {
            receiver.setHandler(EXCHANGE, this);
        }
    }

    public String getClientId() {
        return clientId;
    }

    public void registerHandler(VasaHandler handler) {
        // Null and already registered handlers are ignored, so each is called once per message.
        if (handler != null && !handlers.contains(handler)) {
            handlers.addElement(handler);
        }
    }

    public void unregisterHandler(VasaHandler handler) {
        handlers.removeElement(handler);
    }

    /** Makes a message: sender id, command and arguments separated by tabs. */
    public static byte[] encode(String senderId, String command, String... args) {
        StringBuilder sb = new StringBuilder(senderId).append('\t').append(command);
        for (String a : args) {
            // Tabs and newlines inside an argument become spaces so it cannot split into extra
            // fields; null becomes an empty field. encode("a","setViewport","52.5","13.4","12")
            // gives "a\tsetViewport\t52.5\t13.4\t12".
            sb.append('\t').append((a == null) ? "" : a.replace('\t', ' ').replace('\n', ' '));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    protected void send(String command, String... args) throws IOException {
        sender.send(EXCHANGE, encode(clientId, command, args));
    }

    public void setViewport(double lat, double lon, int zoomLevel) {
        try {
            send("setViewport", Double.toString(lat), Double.toString(lon), Integer.toString(zoomLevel));
        } catch (IOException e) {
            // Unlike the other senders, a failure here is only printed, not thrown.
            System.err.println("Failed to send the viewport: " + e.getMessage());
        }
    }

    public void setSelection(String[] ids) throws IOException {
        // ids must not be null; an empty array sends an empty field, which is read back as no ids.
        send("setSelection", String.join(",", ids));
    }

    public void setTimeFrame(Date start, Date end) throws IOException {
        // Both dates must be non-null; they travel as milliseconds.
        send("setTimeFrame", Long.toString(start.getTime()), Long.toString(end.getTime()));
    }

    /** Decodes a message and calls the handlers; malformed messages are reported and skipped. */
    @Override
    public void handleMessage(byte[] message) {
        // trim drops surrounding whitespace such as a trailing newline, and the limit -1 keeps
        // trailing empty fields, so "x\tsetSelection\t" yields three fields.
        String f[] = new String(message, StandardCharsets.UTF_8).trim().split("\t", -1);
        // Messages with fewer than two fields, or sent by this connection, are dropped silently.
        if (f.length < 2 || clientId.equals(f[0])) {
            return;
        }
        // The try wraps the whole loop: a missing field or unparsable number also stops delivery
        // of this message to the remaining handlers.
        try {
            for (VasaHandler h : new Vector<>(handlers)) {
                dispatch(f, h);
            }
        } catch (RuntimeException e) {
            System.err.println("Cannot process the message [" + String.join(" ", f) + "]: " + e);
        }
    }

    protected static void dispatch(String f[], VasaHandler h) {
        switch (f[1]) {
            case "setSelection":
                // An absent or empty list gives an empty array rather than one empty id.
                h.onSetSelection((f.length < 3 || f[2].isEmpty()) ? new String[0] : f[2].split(","));
                break;
            case "setTimeFrame":
                // Missing fields throw ArrayIndexOutOfBoundsException and bad numbers
                // NumberFormatException, both caught in handleMessage.
                h.onSetTimeFrame(new Date(Long.parseLong(f[2])), new Date(Long.parseLong(f[3])));
                break;
            case "setViewport":
                h.onSetViewport(Double.parseDouble(f[2]), Double.parseDouble(f[3]), Integer.parseInt(f[4]));
                break;
            case "setSimulationBranch":
                h.onSetSimulationBranch(f[2], Integer.parseInt(f[3]));
                break;
            case "sendEvent":
                Map<String, Object> params = new LinkedHashMap<>();
                if (f.length > 4 && !f[4].isEmpty()) {
                    // Pairs split at the first '=': "a=1;b=;=x;c" gives a→"1" and b→"", while "=x"
                    // and "c" are skipped; a repeated key keeps its last value, and values stay
                    // strings.
                    for (String kv : f[4].split(";")) {
                        int eq = kv.indexOf('=');
                        if (eq > 0) {
                            params.put(kv.substring(0, eq), kv.substring(eq + 1));
                        }
                    }
                }
                // The type field is required; the element is null when absent.
                h.onSendEvent(f[2], (f.length > 3) ? f[3] : null, params);
                break;
            default:
                System.err.println("Unknown command: " + f[1]);
        }
    }

    public void close() throws IOException {
        // Clearing the handlers first means no callback runs while the endpoints close.
        handlers.removeAllElements();
        try {
            if (receiver != null) {
                receiver.close();
            }
        } finally {
            // The finally block closes the sender even when closing the receiver throws.
            sender.close();
        }
    }
}
