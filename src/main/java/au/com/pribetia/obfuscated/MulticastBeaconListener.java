/*
 * Listens for JSON beacon datagrams on a multicast group and posts the recorder location each one
 * carries to the EventBus. On each pass the run loop rebuilds the set of usable network
 * interfaces, rejoins the group when that set changes, then blocks on one receive for up to the
 * socket timeout; timeouts and errors just lead into the next pass. The running flag, the socket
 * and this object's monitor are shared with stop(), which ends the loop from another thread by
 * clearing the flag, closing the socket and waking any pause.
 */
package au.com.pribetia.obfuscated;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public final class MulticastBeaconListener implements BeaconListener {
    public static final String TAG = LogTags.forClass(MulticastBeaconListener.class, LogMessageBuilder.newBuilder("WT."));
    public final int port;
    /**
     * Read and written under this object's lock; run checks it at the top of each pass and stop
     * clears it.
     */
    public boolean running = true;
    public final MulticastSocket socket;
    public final WifiManager wifiManager;
    public final InetAddress group;
    /**
     * Interfaces last joined with, or null after a failed or empty scan, so the next non-empty set
     * always differs and forces a rejoin.
     */
    public Set<NetworkInterface> validInterfaces;
    public final ObjectMapper mapper = new ObjectMapper();

    public MulticastBeaconListener(Context context, int port) throws IOException {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.port = port;
        this.group = InetAddress.getByName("239.0.80.20");
        // Created unbound so reuse-address can be set before binding, since the option's effect is
        // undefined once a socket is bound.
        this.socket = new MulticastSocket(null);
        // A receive blocks for at most 7000 ms and then throws SocketTimeoutException, so the run
        // loop regularly gets back to its running check and interface scan.
        this.socket.setSoTimeout(7000);
        this.socket.setReuseAddress(true);
        this.socket.bind(new InetSocketAddress(port));
    }

    @Override
    public int getPort() {
        return this.port;
    }

    public final void joinGroup(Set<NetworkInterface> validNetIntfs) throws IOException {
        try {
            // Leaves any earlier membership before switching interface; the failure when there is
            // none is ignored.
            this.socket.leaveGroup(this.group);
        } catch (IOException e) {
        }
        if (validNetIntfs.size() > 1) {
            Log.w(TAG, "Found multiple valid NetIntf : " + validNetIntfs + " choosing first");
        }
        // HashSet order is unspecified, so with several valid interfaces the one chosen is
        // arbitrary; an empty set would throw here, and run only passes a non-empty one.
        NetworkInterface netInf = validNetIntfs.iterator().next();
        // joinGroup with only an address uses the interface set by setNetworkInterface, so this
        // must come first.
        this.socket.setNetworkInterface(netInf);
        AppLog.info(TAG, "Set NetIntf : " + netInf);
        this.socket.joinGroup(this.group);
        AppLog.info(TAG, "Joined MCGroup=" + this.group);
    }

    /**
     * Logs every interface and its addresses for diagnosis only; nothing it reads feeds the run
     * loop. Flags print as T for true and a blank for false.
     */
    public final void logNetworkInterfaces() {
        try {
            int nicIndex = 0;
            Enumeration<NetworkInterface> allNics = NetworkInterface.getNetworkInterfaces();
            while (allNics.hasMoreElements()) {
                nicIndex++;
                NetworkInterface netInf = allNics.nextElement();
                try {
                    AppLog.debug(TAG, new StringBuilder().append("NIC(").append(nicIndex).append(")").append(" isUp=").append(isDown(netInf) ? " " : "T").append(" suppMC=").append(doesNotSupportMulticast(netInf) ? " " : "T").append(" loopback=").append(netInf.isLoopback() ? "T" : " ").append(" pointToPoint=").append(netInf.isPointToPoint() ? "T" : " ").append(" isVirt=").append(netInf.isVirtual() ? "T" : " ").append(" ").append(netInf).toString());
                    if (isDown(netInf) || doesNotSupportMulticast(netInf)) {
                        continue;
                    }
                } catch (SocketException ex) {
                    AppLog.debug(TAG, "NIC(" + nicIndex + ")" + " " + " isUp=" + (isDown(netInf) ? " " : "T") + " suppMC=" + (doesNotSupportMulticast(netInf) ? " " : "T") + " " + netInf.toString());
                    AppLog.warn(TAG, "Could not get NetInf property", ex);
                }
                Enumeration<InetAddress> addrs = netInf.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress inetAddress = addrs.nextElement();
                    AppLog.debug(TAG, LogMessageBuilder.newBuilder("  Addr").append("  siteLocal=").append(inetAddress.isSiteLocalAddress()).append(" anyLocal=").append(inetAddress.isAnyLocalAddress()).append(" linkLocal=").append(inetAddress.isLinkLocalAddress()).append(" loopback=").append(inetAddress.isLoopbackAddress()).append(" multicast=").append(inetAddress.isMulticastAddress()).append(" ").append(inetAddress.toString()).toString());
                }
            }
        } catch (SocketException e) {
        }
    }

    /**
     * A SocketException counts as supporting multicast, so an interface whose state can't be read
     * is still tried; isDown likewise treats an unreadable state as up.
     */
    public final boolean doesNotSupportMulticast(NetworkInterface netInf) {
        try {
            return !netInf.supportsMulticast();
        } catch (SocketException e) {
            AppLog.warn(TAG, "Could not determine if netInf:" + netInf + " can support multicast. Assuming yes", e);
            return false;
        }
    }

    public final boolean isDown(NetworkInterface netInf) {
        try {
            return !netInf.isUp();
        } catch (SocketException e) {
            AppLog.warn(TAG, "Could not determine if netInf:" + netInf + " is up. Assuming yes", e);
            return false;
        }
    }

    /**
     * Waits up to waitMillis on this object's monitor; stop's notifyAll ends it early, and an
     * interrupt is swallowed so the loop carries on to its running check.
     */
    public final synchronized void pause(long waitMillis) {
        try {
            wait(waitMillis);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void run() {
        AppLog.debug(TAG, "#run - start");
        // Android drops multicast packets for the app unless a multicast lock is held, so it is
        // held for the whole loop and released only after the loop ends.
        WifiManager.MulticastLock multicastLock = this.wifiManager.createMulticastLock("com.example.wirelesstiming.mc");
        multicastLock.acquire();
        while (true) {
            synchronized (this) {
                if (!this.running) {
                    break;
                }
            }
            Set<NetworkInterface> validNetIntfs = new HashSet<>();
            try {
                Enumeration<NetworkInterface> allNics = NetworkInterface.getNetworkInterfaces();
                while (allNics.hasMoreElements()) {
                    boolean hasValidAddr = false;
                    NetworkInterface netInf = allNics.nextElement();
                    // An interface qualifies when it is up, supports multicast and has at least
                    // one address that is not the wildcard, loopback or a multicast address.
                    if (!(isDown(netInf) || doesNotSupportMulticast(netInf))) {
                        Enumeration<InetAddress> addrs = netInf.getInetAddresses();
                        while (addrs.hasMoreElements()) {
                            InetAddress inetAddress = addrs.nextElement();
                            if (!(inetAddress.isAnyLocalAddress() || inetAddress.isLoopbackAddress() || inetAddress.isMulticastAddress())) {
                                hasValidAddr = true;
                                break;
                            }
                        }
                    }
                    if (hasValidAddr) {
                        validNetIntfs.add(netInf);
                    }
                }
            } catch (SocketException e) {
                AppLog.error(TAG, "Unable to retrieve network interfaces. Will not be able to receive multicast beacon", e);
            }
            if (validNetIntfs.isEmpty()) {
                AppLog.warn(TAG, "No valid network interfaces for Beacon - trying again soon");
                logNetworkInterfaces();
                // Cleared so that when an interface returns it counts as a change and the group is
                // joined again.
                this.validInterfaces = null;
                AppLog.debug(TAG, "Starting scan for access points : " + this.wifiManager.startScan());
                pause(2000);
            } else {
                AppLog.debug(TAG, "Found validInterfaces=" + validNetIntfs);
                // Set equality compares members, so finding the same interfaces again skips the
                // rejoin and goes straight to receiving.
                if (!validNetIntfs.equals(this.validInterfaces)) {
                    logNetworkInterfaces();
                    AppLog.debug(TAG, "Reacquiring MC lock");
                    multicastLock.release();
                    multicastLock.acquire();
                    try {
                        joinGroup(validNetIntfs);
                        this.validInterfaces = validNetIntfs;
                    } catch (IOException e) {
                        AppLog.warn(TAG, "Could not config BeaconListener - trying again soon");
                        this.validInterfaces = null;
                        pause(2000);
                        continue;
                    }
                }
                try {
                    // Datagrams longer than 1024 bytes are cut to the buffer size; only the
                    // received length is parsed below.
                    byte[] inbuf = new byte[1024];
                    DatagramPacket inpkt = new DatagramPacket(inbuf, inbuf.length);
                    this.socket.receive(inpkt);
                    try {
                        BeaconMessage m = this.mapper.readValue(inpkt.getData(), 0, inpkt.getLength(), BeaconMessage.class);
                        AppLog.debug(TAG, "MC#listenUntilTimeout received : " + m);
                        AppLog.info(TAG, "RecorderServer located at : " + m.recorderLocation + "  packetReceivedFrom : " + inpkt.getAddress().getHostAddress());
                        EventBus.getDefault().post(new LocatedEvent(m.recorderLocation));
                    } catch (IOException e) {
                        AppLog.warn(TAG, "Could not parse MC BeaconMessage : '" + new String(inpkt.getData(), 0, inpkt.getLength()) + "'");
                        EventBus.getDefault().post(new BeaconMessageNotParsed(true));
                        pause(2000);
                    }
                } catch (SocketTimeoutException e) {
                    // A timeout is routine when no beacon arrives within 7000 ms; the loop simply
                    // starts another pass.
                    AppLog.debug(TAG, LogMessageBuilder.newBuilder("MC TimedOut waiting for BeaconMessage : ").append(e.getMessage()).toString());
                } catch (IOException e) {
                    boolean stillRunning;
                    synchronized (this) {
                        stillRunning = this.running;
                    }
                    // stop() closes the socket, making a blocked receive throw; checking the flag
                    // keeps that shutdown from being reported as an I/O error.
                    if (stillRunning) {
                        AppLog.warn(TAG, "MulticastBeaconListener failed while listening for RecorderServer location - trying again soon", e);
                        EventBus.getDefault().post(new IoErrorEvent(true));
                        pause(2000);
                    }
                }
            }
        }
        synchronized (this) {
            try {
                this.socket.leaveGroup(this.group);
            } catch (IOException e) {
                // After stop the socket is already closed, so this expected message is not logged
                // as an error.
                if (!"Socket is closed".equals(e.getMessage())) {
                    AppLog.error(TAG, "Error leaving multicast group", e);
                }
            }
            if (!this.socket.isClosed()) {
                this.socket.close();
            }
        }
        multicastLock.release();
        AppLog.debug(TAG, "#run - finish");
    }

    @Override
    public synchronized void stop() {
        this.running = false;
        this.socket.close();
        notifyAll();
    }
}
