package au.com.pribetia.obfuscated;

public final class LocatedEvent {

    public final String location;

    public LocatedEvent(String host) {
        location = host;
    }

    @Override
    public String toString() {
        // The text labels the host as a recorder location and shows the host string as given.
        return "FoundRecorder{" +
                "recorderLocation='" + location + '\'' +
                '}';
    }
}
