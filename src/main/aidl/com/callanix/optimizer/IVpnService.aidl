package com.callanix.optimizer;

// Binder of SocksVpnService: isRunning = the tunnel is up; stop = tear it down and stop the service.
interface IVpnService {
    boolean isRunning();
    void stop();
}
