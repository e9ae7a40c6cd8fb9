/* Stand-in for the platform's message acknowledgement (can't be had): how a consumer settles a message. */
package kd.bos.mq;

public interface MessageAcker {
    void ack(String messageId);

    void deny(String messageId);

    void discard(String messageId);
}
