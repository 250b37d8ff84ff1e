/*
 * Callbacks that receive the UdpProvider involved: one for each UdpPacket received, one for
 * termination with an Exception.
 */
package com.aldatix.library.udp;

public interface UdpProviderListener {

    void onReceivedPacket(UdpProvider provider, UdpPacket udpPacket);

    void onServiceTerminated(UdpProvider provider, Exception e);
}
