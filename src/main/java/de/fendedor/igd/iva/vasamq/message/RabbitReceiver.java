/*
 * Subscribes a handler to a broker exchange. The constructor opens one connection and channel to
 * the given host and port. setHandler declares the exchange with the stored type, binds a fresh
 * server-named queue to it and consumes that queue, passing each raw body to the handler. Each
 * setHandler call adds one more queue and consumer on the same channel. close ends the connection.
 */
package de.fendedor.igd.iva.vasamq.message;

import java.io.IOException;
import java.util.Map;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

/**
* Receives the messages published to an exchange: a private queue of the
* broker is bound to the exchange (declared like RabbitSender does it:
* non-durable, auto-delete) and each message body goes to the handler.
*/
public class RabbitReceiver implements Receiver {
    private final Connection connection;
    private final Channel channel;
    private final String exchangeType;

    public RabbitReceiver(String hostName, int port, String exchangeType) throws IOException {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(hostName);
        factory.setPort(port);
        this.exchangeType = exchangeType;
        connection = factory.newConnection();
        channel = connection.createChannel();
    }

    @Override
    public void setHandler(String exchangeName, final MessageHandler handler) throws IOException {
        Map<String, Object> params = null;
        channel.exchangeDeclare(exchangeName, exchangeType, false, true, params);
        String queue = channel.queueDeclare().getQueue();
        channel.queueBind(queue, exchangeName, "");
        // Auto-acknowledged: a body is acked on delivery, so one whose handler throws is not
        // redelivered.
        channel.basicConsume(queue, true, new DefaultConsumer(channel) {
            @Override
            public void handleDelivery(String consumerTag, Envelope envelope,
                    AMQP.BasicProperties properties, byte[] body) throws IOException {
                handler.handleMessage(body);
            }
        });
    }

    @Override
    public void close() throws IOException {
        // Closing the connection also closes its channel; an already closed connection is left
        // alone.
        if (connection.isOpen()) {
            connection.close();
        }
    }
}
