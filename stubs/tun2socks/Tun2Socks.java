/*
 * Stand-in for the VPN packet engine (tun2socks-style relay from the tunnel to a SOCKS5 server).
 * No served package provides one, and no native library exists in this tree. This stand-in relays
 * nothing: it takes the tunnel and the SOCKS endpoint, keeps the tunnel's descriptor open while
 * "running" and closes it on stop().
 */
package tun2socks;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class Tun2Socks {

    private ParcelFileDescriptor tun;

    public synchronized void start(ParcelFileDescriptor tun, String socksHost, int socksPort,
                                   String user, String password) {
        stop();
        this.tun = tun;
    }

    public synchronized void stop() {
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException ignored) {
            }
            tun = null;
        }
    }

    public synchronized boolean isRunning() {
        return tun != null;
    }
}
