/*
 * Holds an image id and a showOnMarshal flag in final fields. Jackson builds it from JSON through
 * the annotated constructor. createDuplicate gives a copy under a new message id, and toString
 * prints all three values for logs.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class DisplayItemModified extends Message {

    public final Integer imageId;
    public final Boolean showOnMarshal;

    public DisplayItemModified(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("imageId") Integer imageId,
        @JsonProperty("showOnMarshal") Boolean showOnMarshal) {
        super(messageId, false);
        this.imageId = imageId;
        this.showOnMarshal = showOnMarshal;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        // The new instance gets the same imageId and flag. Either may be null, and a null is
        // carried over as is.
        return new DisplayItemModified(newMessageId, imageId, showOnMarshal);
    }

    @Override
    public String toString() {
        return "DisplayItemModified{" + "messageId=" + messageId
                + " imageId=" + imageId + ", showOnMarshal=" + showOnMarshal
                + '}';
    }
}
