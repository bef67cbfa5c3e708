/*
 * Stand-in for the tracing library that DirUser.TraceModuleImpl imports, which cannot be had
 * here. Gives each registering module its own manager.
 */
package com.cisco.services.tracing;

public class TraceManagerFactory {
    public static TraceManager registerModule(TraceModule module) {
        return new TraceManager(module.getTraceModuleName());
    }
}
