/*
 * Stand-in for the old JSSE provider class that DirUser.DirConfigInfo adds when useSSL=true;
 * JDK 17 no longer has it. It takes the name of the JDK's own SSL provider, so
 * Security.addProvider finds that name installed already and leaves the JDK's provider working.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {
    public Provider() {
        super("SunJSSE", "17", "Stand-in for the JDK's SunJSSE provider");
    }
}
