package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * Listens on a UDP port, bound on all addresses, for BeaconMessage datagrams broadcast by the
 * Recorder and posts a LocatedEvent with the recorder location for each one parsed. The broadcast
 * counterpart of MulticastBeaconListener: its events carry multicast=false. run() loops until
 * stop() is called.
 */
public final class BroadcastBeaconListener implements BeaconListener {
    public static final String TAG = LogTags.forClass(BroadcastBeaconListener.class, LogMessageBuilder.newBuilder("WT."));
    public final int port;
    public boolean running = true;
    public final DatagramSocket socket;
    public final ObjectMapper mapper = new ObjectMapper();

    public BroadcastBeaconListener(int port) throws IOException {
        this.port = port;
        // Created unbound so reuse-address can be set first; that option only takes effect before
        // bind.
        this.socket = new DatagramSocket(null);
        // The 7 s timeout means receive returns at least every 7 s, so the loop rechecks running.
        this.socket.setSoTimeout(7000);
        this.socket.setReuseAddress(true);
        this.socket.setBroadcast(true);
        this.socket.bind(new InetSocketAddress(port));
    }

    @Override
    public int getPort() {
        return this.port;
    }

    /**
     * Synchronized so a stop() from another thread is seen by the loop.
     */
    public final synchronized boolean isRunning() {
        return this.running;
    }

    /**
     * Waits on this object's monitor, so the notifyAll in stop() ends the pause early.
     */
    public final synchronized void pause(long waitMillis) {
        try {
            wait(waitMillis);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void run() {
        AppLog.debug(TAG, "#run - start port=" + port);
        while (isRunning()) {
            // A fresh 1024-byte buffer is used for each datagram; longer datagrams are cut to 1024
            // bytes.
            byte[] inbuf = new byte[1024];
            DatagramPacket inpkt = new DatagramPacket(inbuf, inbuf.length);
            try {
                this.socket.receive(inpkt);
            } catch (SocketTimeoutException e) {
                // No beacon within 7 s is normal; the loop just checks running again.
                AppLog.debug(TAG, "Broadcast TimedOut waiting for BeaconMessage : " + e.getMessage());
                continue;
            } catch (IOException e) {
                // stop() closes the socket, which makes receive throw; that is a normal shutdown.
                if (isRunning()) {
                    AppLog.warn(TAG, "BroadcastBeaconListener failed while listening for RecorderServer location - trying again soon", e);
                    EventBus.getDefault().post(new IoErrorEvent(false));
                    // Waits 2 s before retrying so a lasting socket error does not spin. stop()
                    // ends the wait early.
                    pause(2000);
                }
                continue;
            }
            try {
                // Parses only the received length, not the whole buffer.
                BeaconMessage m = this.mapper.readValue(inpkt.getData(), 0, inpkt.getLength(), BeaconMessage.class);
                AppLog.info(TAG, "RecorderServer located at : " + m.recorderLocation + "  packetReceivedFrom : " + inpkt.getAddress().getHostAddress());
                EventBus.getDefault().post(new LocatedEvent(m.recorderLocation));
            } catch (IOException e) {
                AppLog.warn(TAG, "Could not parse broadcast BeaconMessage : '" + new String(inpkt.getData(), 0, inpkt.getLength()) + "'");
                EventBus.getDefault().post(new BeaconMessageNotParsed(false));
                // Also pauses after a bad datagram, which limits how often unparsable beacons are
                // logged and posted.
                pause(2000);
            }
        }
        // Under the lock because stop() closes the same socket.
        synchronized (this) {
            if (!this.socket.isClosed()) {
                this.socket.close();
            }
        }
        AppLog.debug(TAG, "#run - finish");
    }

    @Override
    public synchronized void stop() {
        this.running = false;
        this.socket.close();
        notifyAll();
    }
}
