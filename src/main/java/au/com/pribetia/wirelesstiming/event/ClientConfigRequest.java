/*
 * A client's request for its configuration, carrying the client and the time keeper it concerns.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Client;
import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.TimeKeeper;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A [Client] requesting its configuration.
 */
public class ClientConfigRequest extends Message {
    public final Client client;
    public final TimeKeeper timeKeeper;

    /**
     * Jackson builds instances through this constructor, taking each parameter from the JSON
     * property named in its annotation.
     */
    public ClientConfigRequest(
            @JsonProperty("messageId") long messageId,
            @JsonProperty("client") Client client,
            @JsonProperty("timeKeeper") TimeKeeper timeKeeper
    ) {
        super(messageId, false);
        this.client = client;
        this.timeKeeper = timeKeeper;
    }

    @Override
    public Message createDuplicate(long messageId) {
        // This class is not final, so a subclass that does not override this method gets back a
        // plain ClientConfigRequest as its duplicate.
        return new ClientConfigRequest(messageId, client, timeKeeper);
    }

    @Override
    public String toString() {
        return "ClientConfigRequest" +
                "{messageId=" + messageId +
                " ackRequired=" + ackRequired +
                ((receiptTime != null) ? " receiptTime=" + receiptTime : "") +
                " client=" + client +
                " timeKeeper=" + timeKeeper +
                '}';
    }
}
