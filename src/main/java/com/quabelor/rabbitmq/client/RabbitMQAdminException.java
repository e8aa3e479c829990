/*
 * Checked exception that RabbitMQAdmin throws for failed management calls. Its toString adds the
 * cause's toString in parentheses, so one log line shows both errors.
 */
package com.quabelor.rabbitmq.client;

/**
 * Thrown for internal problems whilst using the class.
 */
public class RabbitMQAdminException extends Exception {

    public RabbitMQAdminException(String message) {
        super(message);
    }

    public RabbitMQAdminException(String message, Throwable ex) {
        super(message, ex);
    }

    @Override
    public String toString() {
        String s = super.toString();
        if (this.getCause() != null) {
            return String.format("%s (%s)", s, this.getCause().toString());
        }
        return s;
    }
}
