/*
 * Publishes raw byte payloads to a named exchange and, being Closeable, is closed after use.
 */
package de.fendedor.igd.iva.vasamq.message;

import java.io.Closeable;
import java.io.IOException;

public interface Sender extends Closeable {

    void send(String exchangeName, byte[] data) throws IOException;

}
