/*
 * Publishes byte payloads to RabbitMQ over one connection and one channel, both opened in the
 * constructor. An exchange is declared on its first send, using the exchange type and routing key
 * fixed at construction, and is then remembered so later sends skip the declaration. close() shuts
 * the channel before the connection.
 */
package de.fendedor.igd.iva.vasamq.message;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitSender implements Sender {

    private static final Logger log = LoggerFactory.getLogger(RabbitSender.class);
    private Channel channel;
    private Connection connection;
    /**
     * Exchanges already declared through this sender; send() checks it so each exchange is
     * declared only once.
     */
    private Set<String> exchanges = new HashSet<>();
    private String exchangeType;
    private final String routingKey;


    public RabbitSender(String hostName, int port, String routingKey, final String exchangeType)
            throws IOException {

        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(hostName);
        factory.setPort(port);
        this.routingKey = routingKey;
        this.exchangeType = exchangeType;

        connection = factory.newConnection();
        channel = connection.createChannel();

    }

    @Override
    public void send(String exchangeName, final byte[] data) throws IOException {
        if (!exchanges.contains(exchangeName)) {
            boolean durable = false;
            boolean autoDelete = true;
            Map<String, Object> params = null;
            // Declared non-durable and auto-delete, so the exchange does not survive a broker
            // restart and is removed once its last bound queue is unbound.
            channel.exchangeDeclare(exchangeName, exchangeType, durable, autoDelete, params);
            exchanges.add(exchangeName);
        }
        AMQP.BasicProperties props = null;
        channel.basicPublish(exchangeName, routingKey, props, data);
    }

    @Override
    public void close() {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            log.debug("Closing channel failed", e);
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            log.debug("Closing connection failed", e);
        }
    }
}
