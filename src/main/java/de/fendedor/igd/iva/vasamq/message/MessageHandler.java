/*
 * Callback that receives a raw message payload and may fail with IOException.
 */
package de.fendedor.igd.iva.vasamq.message;

import java.io.IOException;

public interface MessageHandler {

    void handleMessage(byte[] message) throws IOException;

}
