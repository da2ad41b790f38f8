/*
 * A message carrying a communications error as text.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class CommsErrorMessage extends Message {
    public final String error;

    public CommsErrorMessage(
            @JsonProperty("messageId") long messageId,
            @JsonProperty("error") String error
    ) {
        super(messageId, false);
        this.error = error;
    }

    @Override
    public Message createDuplicate(long messageId) {
        // The duplicate gets the new id and the same error text.
        return new CommsErrorMessage(messageId, error);
    }

    @Override
    public String toString() {
        // The error is wrapped in single quotes so its exact extent shows in logs; a null error
        // prints as 'null'.
        return "CommsErrorMessage{" +
                "messageId=" + messageId +
                " ackRequired=" + ackRequired +
                ((receiptTime != null) ? " receiptTime=" + receiptTime : "") +
                " error='" + error + '\'' +
                '}';
    }
}
