/*
 * Stand-in for the tracing library that DirUser.TraceModuleImpl imports, which cannot be had
 * here. An unconditional trace: every line is written, with the module's name, the level and
 * the mnemonic.
 */
package com.cisco.services.tracing;

public class Trace {
    private final TraceWriterManager writerManager;
    private final String name;
    private final int level;
    private String defaultMnemonic = "";

    Trace(TraceWriterManager writerManager, String name, int level) {
        this.writerManager = writerManager;
        this.name = name;
        this.level = level;
    }

    boolean isEnabled() {
        return true;
    }

    public void setDefaultMnemonic(String mnemonic) {
        defaultMnemonic = mnemonic;
    }

    public void println(String msg) {
        println(defaultMnemonic, msg);
    }

    public void println(String mnemonic, String msg) {
        if (isEnabled()) {
            writerManager.println(name + " " + level + " " + mnemonic + ": " + msg);
        }
    }
}
