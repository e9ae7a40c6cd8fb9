/* Stand-in for the platform's message consumer (can't be had): receives one message. */
package kd.bos.mq;

public interface MessageConsumer {
    void onMessage(Object data, String messageId, boolean resend, MessageAcker acker);
}
