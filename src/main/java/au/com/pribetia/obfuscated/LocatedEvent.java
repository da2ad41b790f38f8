package au.com.pribetia.obfuscated;

public final class LocatedEvent {

    public final String location;

    public LocatedEvent(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        // The text labels the location (host:port) as recorderLocation and shows it as given.
        return "FoundRecorder{" +
                "recorderLocation='" + location + '\'' +
                '}';
    }
}
