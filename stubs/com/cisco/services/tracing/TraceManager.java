/*
 * Stand-in for the tracing library that DirUser.TraceModuleImpl imports, which cannot be had
 * here. Hands out the traces of one registered module, all writing through one writer manager.
 */
package com.cisco.services.tracing;

public class TraceManager {
    private final String moduleName;
    private final TraceWriterManager writerManager = new TraceWriterManager();

    TraceManager(String moduleName) {
        this.moduleName = moduleName;
    }

    public TraceWriterManager getTraceWriterManager() {
        return writerManager;
    }

    public void addSubFacilities(String[] subFacilities) {
    }

    public Trace getUnconditionalTrace(int level) {
        return new Trace(writerManager, moduleName, level);
    }

    public ConditionalTrace getConditionalTrace(int level) {
        return new ConditionalTrace(writerManager, moduleName, level);
    }

    public ConditionalTrace getConditionalTrace(String subFacility, int level) {
        return new ConditionalTrace(writerManager, moduleName + "." + subFacility, level);
    }
}
