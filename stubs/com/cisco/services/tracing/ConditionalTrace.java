/*
 * Stand-in for the tracing library that DirUser.TraceModuleImpl imports, which cannot be had
 * here. A trace that writes only while enabled; it starts enabled.
 */
package com.cisco.services.tracing;

public class ConditionalTrace extends Trace {
    private boolean enabled = true;

    ConditionalTrace(TraceWriterManager writerManager, String name, int level) {
        super(writerManager, name, level);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }
}
