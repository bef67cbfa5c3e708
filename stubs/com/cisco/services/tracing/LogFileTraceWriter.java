/*
 * Stand-in for the tracing library that DirUser.TraceModuleImpl imports, which cannot be had
 * here. Appends each line, flushed at once, to <name>.<extension> in the folder
 * <directory>/<subdirectory>, made if missing (backslashes are taken as separators). The file
 * count and size limits are not applied.
 */
package com.cisco.services.tracing;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class LogFileTraceWriter implements TraceWriter {
    private final PrintWriter out;

    public LogFileTraceWriter(String directory, String subdirectory, String name, String extension,
                              int maxFiles, int maxFileSize, boolean append) throws IOException {
        File folder = new File(directory.replace('\\', '/'), subdirectory.replace('\\', '/'));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        out = new PrintWriter(new FileWriter(new File(folder, name + "." + extension), append), true);
    }

    public synchronized void println(String line) {
        out.println(line);
    }

    public synchronized void flush() {
        out.flush();
    }
}
