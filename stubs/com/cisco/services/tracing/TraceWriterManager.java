/*
 * Stand-in for the tracing library that DirUser.TraceModuleImpl imports, which cannot be had
 * here. Holds the writers that a manager's traces send their lines to.
 */
package com.cisco.services.tracing;

public class TraceWriterManager {
    private TraceWriter[] writers = new TraceWriter[0];

    public void setTraceWriters(TraceWriter[] writers) {
        this.writers = writers;
    }

    void println(String line) {
        for (TraceWriter writer : writers) {
            writer.println(line);
        }
    }
}
