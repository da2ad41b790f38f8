package au.com.pribetia.obfuscated;

import java.util.Collections;
import java.util.List;

/**
 * Holds the status and messages of a multipart response.
 */
public final class MultipartResponse
{
    public final int status;
    public final List<String> messages;

    //~----------------------------------------------------
    // Constructor
    //~----------------------------------------------------
    /**
     * Constructor - creates a new MultipartResponse instance
     *
     * @param status the response status
     * @param messages the response messages, kept as an unmodifiable view
     */
    public MultipartResponse(int status, List<String> messages)
    {
        this.status   = status;
        // The view still shows later changes made through the list passed in. A null list throws
        // here.
        this.messages = Collections.unmodifiableList(messages);
    }

    @Override
    public String toString()
    {
        return LogMessageBuilder.newBuilder("MultipartResponse{status=").append(status)
                                .append(", message=").append(messages).append('}').toString();
    }
}
