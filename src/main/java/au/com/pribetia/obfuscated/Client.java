/*
 * Immutable value holding a client's id, type, sub type, client version and API version. Jackson
 * builds it from JSON through the annotated constructor, and the getters read the fields back.
 * Equality and hashing both use all five fields, so two clients built from identical JSON compare
 * equal and hash alike. toString builds a one-line form for logs.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Client
{
    private final String clientId;
    private final ClientType clientType;
    private final ClientSubType clientSubType;
    private final Integer clientVersion;
    private final ApiVersion version;

    /**
     * The client id is read from the JSON property "clientId", the name its getter writes;
     * unknown properties are ignored.
     */
    public Client(
        @JsonProperty("clientId") String clientId,
        @JsonProperty("clientType") ClientType clientType,
        @JsonProperty("clientSubType") ClientSubType clientSubType,
        @JsonProperty("clientVersion") Integer clientVersion,
        @JsonProperty("version") ApiVersion version) {

        this.clientId = clientId;
        this.clientType = clientType;
        this.clientSubType = clientSubType;
        this.clientVersion = clientVersion;

        this.version = version;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof Client)) return false;

        Client that = (Client) object;

        // The type and API version must be the same instance under ==. The sub type, version
        // number and id match when both sides are null or when equals holds, so two clients with
        // no id are equal if the rest agree.
        return clientType == that.clientType
            && (clientSubType == that.clientSubType || (clientSubType != null && clientSubType.equals(that.clientSubType)))
            && (clientVersion == that.clientVersion || (clientVersion != null && clientVersion.equals(that.clientVersion)))
            && (clientId == that.clientId || (clientId != null && clientId.equals(that.clientId)))
            && version == that.version;
    }

    public String getClientId() {
        return clientId;
    }

    public ClientSubType getClientSubType() {
        return clientSubType;
    }

    public ClientType getClientType() {
        return clientType;
    }

    public Integer getClientVersion() {
        return clientVersion;
    }

    public ApiVersion getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal clients get equal hashes;
        // null fields are allowed.
        return Arrays.hashCode(new Object[]{clientType, clientSubType, clientVersion, clientId, version});
    }

    @Override
    public String toString() {
        // Here the API version is labelled apiVersion although its JSON property is version, and
        // the id is wrapped in single quotes.
        return LogMessageBuilder.newBuilder("Client{clientType=").append(clientType)
                .append(", clientSubType=").append(clientSubType)
                .append(", clientVersion=").append(clientVersion)
                .append(", clientId='").append(clientId).append('\'')
                .append(", apiVersion=").append(version)
                .append('}').toString();
    }
}
