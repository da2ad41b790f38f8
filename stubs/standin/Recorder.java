package standin;

import au.com.pribetia.obfuscated.Client;
import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.RaceDetail;
import au.com.pribetia.obfuscated.RaceState;
import au.com.pribetia.wirelesstiming.event.AcknowledgementMessage;
import au.com.pribetia.wirelesstiming.event.ClientConfigRequest;
import au.com.pribetia.wirelesstiming.event.ClientConfigResponse;
import au.com.pribetia.wirelesstiming.event.CommsErrorMessage;
import au.com.pribetia.wirelesstiming.event.MeetSelected;
import au.com.pribetia.wirelesstiming.event.RaceDeleted;
import au.com.pribetia.wirelesstiming.event.RaceFinalised;
import au.com.pribetia.wirelesstiming.event.RaceMarshalled;
import au.com.pribetia.wirelesstiming.event.RaceReset;
import au.com.pribetia.wirelesstiming.event.RaceStarted;
import au.com.pribetia.wirelesstiming.event.RaceStartedBeforeReady;
import au.com.pribetia.wirelesstiming.event.SyncClocksRequest;
import au.com.pribetia.wirelesstiming.event.SyncClocksResponse;
import au.com.pribetia.wirelesstiming.event.WTPing;
import au.com.pribetia.wirelesstiming.event.WTPong;
import au.com.pribetia.wirelesstiming.event.WatchStopped;

import com.fasterxml.jackson.databind.ObjectMapper;

import fi.iki.elonen.NanoWSD;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Recorder, the server that commands the timing devices (a plain stand-in for
 * runs on loopback, not a rebuild). One port on 127.0.0.1 serves the WebSocket (one JSON message a
 * text frame, typed by the project's own message classes), GET /apps/&lt;name&gt;.apk and POST
 * /sendlogs. It answers what the clients send, pushes race events on operator commands
 * ({@link #command}) and sends beacons to 127.0.0.1 on the broadcast beacon port. It prints each
 * message it receives.
 */
public final class Recorder extends NanoWSD {

    /** The version code this stand-in reports as its own. */
    public static final int RECORDER_VERSION_CODE = 1;

    private final ObjectMapper mapper = new ObjectMapper();
    private final PrintStream out;
    private final int beaconPort;
    private final AtomicLong messageIds = new AtomicLong(1);
    private final Set<ClientSocket> clients = new CopyOnWriteArraySet<ClientSocket>();
    private final ScheduledExecutorService beacons = Executors.newSingleThreadScheduledExecutor();
    /** Every message received from the clients, in order. */
    public final List<Message> received = new CopyOnWriteArrayList<Message>();
    /** Where POST /sendlogs keeps the uploaded files. */
    public final File logsDir;

    private int meetId = 1;
    private int lastRaceId = 0;
    private Integer raceId;
    private RaceDetail raceDetail;
    private RaceState raceState = RaceState.Unmarshalled;
    private Long serverStartTime;
    /** The client version offered for update: this one if set, else one above the client's own if offerNewer. */
    private Integer offeredClientVersion;
    private boolean offerNewer;
    private boolean withholdAcks;
    private boolean withholdPongs;

    public Recorder(int port, int beaconPort, PrintStream out) throws IOException {
        super("127.0.0.1", port);
        this.beaconPort = beaconPort;
        this.out = out;
        this.logsDir = Files.createTempDirectory("standin-recorder-logs").toFile();
    }

    /** Starts serving (port 0 takes a free one, see getListeningPort) and beaconing every 2 s. */
    public void begin() throws IOException {
        // No read timeout: an idle WebSocket must stay open.
        start(0, true);
        beacons.scheduleWithFixedDelay(new Runnable() {
            @Override public void run() {
                sendBeacon();
            }
        }, 0, 2, TimeUnit.SECONDS);
        out.println("recorder: listening on 127.0.0.1:" + getListeningPort() + ", beacons to 127.0.0.1:" + beaconPort
                + ", logs to " + logsDir);
    }

    public void end() {
        beacons.shutdownNow();
        stop();
    }

    public void sendBeacon() {
        byte[] data = ("{\"recorderLocation\":\"127.0.0.1:" + getListeningPort() + "\"}").getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), beaconPort));
        } catch (IOException e) {
            out.println("recorder: beacon failed: " + e);
        }
    }

    /**
     * Runs one operator command and returns what it did: marshal &lt;event&gt; &lt;heat&gt; [description],
     * reset, finalise, delete, meet &lt;id&gt;, commserror &lt;text&gt;, offer [versionCode],
     * acks on|off, pongs on|off, beacon, frame &lt;text&gt; (sent to the clients as it is).
     */
    public synchronized String command(String line) {
        String[] w = line.trim().split("\\s+", 4);
        String rest = line.trim().contains(" ") ? line.trim().substring(line.trim().indexOf(' ') + 1) : "";
        try {
            switch (w[0]) {
                case "marshal":
                    raceId = ++lastRaceId;
                    raceDetail = new RaceDetail(raceId, Integer.parseInt(w[1]), Integer.parseInt(w[2]), null,
                            w.length > 3 ? w[3] : "");
                    raceState = RaceState.Marshalled;
                    serverStartTime = null;
                    return push(new RaceMarshalled(nextId(), raceId, raceDetail, null, null, null, null));
                case "reset":
                    raceState = raceId == null ? RaceState.Unmarshalled : RaceState.Marshalled;
                    serverStartTime = null;
                    return push(new RaceReset(nextId(), raceId));
                case "finalise":
                    raceState = RaceState.RaceFinalised;
                    return push(new RaceFinalised(nextId(), raceId));
                case "delete":
                    Integer deleted = raceId;
                    clearRace();
                    return push(new RaceDeleted(nextId(), deleted));
                case "meet":
                    meetId = Integer.parseInt(w[1]);
                    clearRace();
                    return push(new MeetSelected(nextId(), meetId, null, null, null, raceState, null, null, null, null));
                case "commserror":
                    return push(new CommsErrorMessage(nextId(), rest));
                case "offer":
                    offeredClientVersion = w.length > 1 ? Integer.valueOf(w[1]) : null;
                    offerNewer = true;
                    StringBuilder sent = new StringBuilder("offering client version "
                            + (offeredClientVersion != null ? offeredClientVersion : "own + 1"));
                    for (ClientSocket c : clients) {
                        sent.append('\n').append(send(c, configResponse(offeredTo(c.client))));
                    }
                    return sent.toString();
                case "acks":
                    withholdAcks = "off".equals(w[1]);
                    return "acknowledgements " + (withholdAcks ? "withheld" : "sent");
                case "pongs":
                    withholdPongs = "off".equals(w[1]);
                    return "pongs " + (withholdPongs ? "withheld" : "sent");
                case "beacon":
                    sendBeacon();
                    return "beacon sent";
                case "frame":
                    try {
                        for (ClientSocket c : clients) {
                            c.send(rest);
                        }
                    } catch (IOException e) {
                        return "recorder: send failed: " + e;
                    }
                    return "recorder -> " + clients.size() + " client(s): " + rest;
                default:
                    return "recorder commands: marshal <event> <heat> [description] | reset | finalise | delete"
                            + " | meet <id> | commserror <text> | offer [versionCode] | acks on|off | pongs on|off | beacon | frame <text>";
            }
        } catch (RuntimeException e) {
            return "bad recorder command '" + line + "': " + e;
        }
    }

    private void clearRace() {
        raceId = null;
        raceDetail = null;
        raceState = RaceState.Unmarshalled;
        serverStartTime = null;
    }

    private long nextId() {
        return messageIds.getAndIncrement();
    }

    private ClientConfigResponse configResponse(Integer availableClientVersion) {
        Integer elapsed = serverStartTime == null ? null : (int) (System.currentTimeMillis() - serverStartTime);
        return new ClientConfigResponse(nextId(), meetId, raceId, raceDetail, raceState, serverStartTime, elapsed,
                RECORDER_VERSION_CODE, null, null, null, null, availableClientVersion);
    }

    private Integer offeredTo(Client client) {
        Integer own = client == null ? null : client.getClientVersion();
        if (offeredClientVersion != null) {
            return offeredClientVersion;
        }
        return own == null || !offerNewer ? own : own + 1;
    }

    /** Answers one message from a client, computed from what it holds. */
    private synchronized void receive(ClientSocket from, Message m) {
        if (m instanceof ClientConfigRequest) {
            from.client = ((ClientConfigRequest) m).client;
            send(from, configResponse(offeredTo(from.client)));
        } else if (m instanceof SyncClocksRequest) {
            send(from, new SyncClocksResponse(nextId(), System.currentTimeMillis(), m.messageId));
        } else if (m instanceof WTPing) {
            WTPing ping = (WTPing) m;
            if (ping.pongRequired && !withholdPongs) {
                send(from, new WTPong(nextId(), ping.messageId, ping.localStartTime, System.currentTimeMillis()));
            }
        } else if (m instanceof RaceStarted || m instanceof RaceStartedBeforeReady || m instanceof WatchStopped) {
            if (withholdAcks) {
                out.println("recorder: acknowledgement withheld");
            } else {
                send(from, new AcknowledgementMessage(nextId(), m.messageId));
            }
            if (m instanceof RaceStarted && raceState == RaceState.Marshalled) {
                raceState = RaceState.Started;
                serverStartTime = ((RaceStarted) m).serverStartTime;
                out.println(push(new RaceStarted(nextId(), raceId, serverStartTime, ((RaceStarted) m).audioLevel)));
            }
        }
    }

    private String push(Message m) {
        for (ClientSocket c : clients) {
            send(c, m);
        }
        return "recorder -> " + clients.size() + " client(s): " + m;
    }

    private String send(ClientSocket to, Message m) {
        try {
            to.send(mapper.writeValueAsString(m));
            return "recorder -> " + m;
        } catch (IOException e) {
            out.println("recorder: send failed " + m + ": " + e);
            return "recorder: send failed " + m;
        }
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new ClientSocket(handshake);
    }

    /** GET /apps/&lt;name&gt;.apk serves a placeholder package; POST /sendlogs keeps the uploaded files. */
    @Override
    protected Response serveHttp(IHTTPSession session) {
        String uri = session.getUri();
        out.println("recorder <- HTTP " + session.getMethod() + " " + uri);
        if (session.getMethod() == Method.GET && uri.startsWith("/apps/") && uri.endsWith(".apk")) {
            // An empty zip archive: the stand-in has no real package to offer.
            byte[] emptyZip = new byte[22];
            emptyZip[0] = 'P';
            emptyZip[1] = 'K';
            emptyZip[2] = 5;
            emptyZip[3] = 6;
            return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
                    new java.io.ByteArrayInputStream(emptyZip), emptyZip.length);
        }
        if (session.getMethod() == Method.POST && uri.equals("/sendlogs")) {
            Map<String, String> files = new HashMap<String, String>();
            try {
                session.parseBody(files);
                for (Map.Entry<String, String> f : files.entrySet()) {
                    File kept = new File(logsDir, f.getKey().replaceAll("[^A-Za-z0-9._-]", "_"));
                    Files.copy(new File(f.getValue()).toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    out.println("recorder: kept " + kept + " (" + kept.length() + " bytes)");
                }
            } catch (IOException | ResponseException e) {
                out.println("recorder: upload failed: " + e);
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
            }
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "received " + files.size() + " file(s)");
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: " + uri);
    }

    /** One connected client. */
    private final class ClientSocket extends WebSocket {
        Client client;

        ClientSocket(IHTTPSession handshake) {
            super(handshake);
        }

        @Override protected void onOpen() {
            clients.add(this);
            out.println("recorder: client connected (" + clients.size() + " connected)");
        }

        @Override protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            clients.remove(this);
            // Not the close code: NanoWSD 2.3.1 reports even a normal client close as InternalServerError.
            out.println("recorder: client disconnected (" + clients.size() + " connected)");
        }

        @Override protected void onMessage(WebSocketFrame frame) {
            String text = frame.getTextPayload();
            Message m;
            try {
                m = mapper.readValue(text, Message.class);
            } catch (IOException e) {
                out.println("recorder <- unreadable " + text + " : " + e.getMessage());
                return;
            }
            out.println("recorder <- " + m);
            received.add(m);
            receive(this, m);
        }

        @Override protected void onPong(WebSocketFrame pong) {
        }

        @Override protected void onException(IOException e) {
            out.println("recorder: socket error " + e);
        }
    }
}
