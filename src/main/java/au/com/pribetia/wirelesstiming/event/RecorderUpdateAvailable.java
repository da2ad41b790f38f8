/*
 * Carries two version strings, current and new, in final fields that Jackson fills through the
 * named constructor. createDuplicate copies both values under a new message id.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * No toString is declared here, so log output comes from an inherited implementation rather than
 * from these two fields.
 */
public final class RecorderUpdateAvailable extends Message {

    public final String currentVersion;
    public final String newVersion;

    public RecorderUpdateAvailable(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("currentVersion") String currentVersion,
        @JsonProperty("newVersion") String newVersion) {
        super(messageId, false);
        this.currentVersion = currentVersion;
        this.newVersion = newVersion;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new RecorderUpdateAvailable(newMessageId, currentVersion, newVersion);
    }

}
