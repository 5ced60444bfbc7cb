/*
 * Builds a VasaConnection from a RabbitMQ sender and receiver at the given host and port, both
 * using the fanout exchange type.
 */
package de.fendedor.igd.iva.vasamq.connection;

import java.io.IOException;

import de.fendedor.igd.iva.vasamq.message.RabbitReceiver;
import de.fendedor.igd.iva.vasamq.message.RabbitSender;

/**
* Opens connections to the RabbitMQ broker at the given host and port.
*/
public class VasaConnectionFactory {
    public static VasaConnection createConnection(String host, int port) throws IOException {
        RabbitSender sender = new RabbitSender(host, port, "", VasaConnection.EXCHANGE_TYPE);
        try {
            return new VasaConnection(sender, new RabbitReceiver(host, port, VasaConnection.EXCHANGE_TYPE));
        } catch (IOException e) {
            // Closing the already open sender before rethrowing leaves nothing open when the
            // receiver or connection cannot be made.
            sender.close();
            throw e;
        }
    }
}
