/*
 * Stand-in for the tracing library that DirUser.TraceModuleImpl imports, which cannot be had
 * here. A module that registers with TraceManagerFactory; its name heads each line it traces.
 */
package com.cisco.services.tracing;

public interface TraceModule {
    String getTraceModuleName();
}
