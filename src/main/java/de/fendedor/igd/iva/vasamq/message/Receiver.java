/*
 * Binds a MessageHandler to a named queue and, being Closeable, is closed when done.
 */
package de.fendedor.igd.iva.vasamq.message;

import java.io.Closeable;
import java.io.IOException;

public interface Receiver extends Closeable {

    void setHandler(String queueName, MessageHandler handler) throws IOException;

}
