/*
 * Stand-in for the tracing library that DirUser.TraceModuleImpl imports, which cannot be had
 * here. Receives each finished trace line.
 */
package com.cisco.services.tracing;

public interface TraceWriter {
    void println(String line);
}
