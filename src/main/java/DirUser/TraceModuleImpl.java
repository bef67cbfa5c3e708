/*
 * Registers a trace module with the tracing library's singleton manager and offers error, warning,
 * info and per-subfacility debug channels as thin wrappers. A static initializer builds one
 * log-file writer per class load. Each instance initializer then registers the instance, installs
 * that writer, declares four subfacilities and obtains the trace objects. Error output is flushed
 * after each write when the writer exists, while the other channels just print. Message text is
 * looked up by key in a static Properties table and can be filled in with MessageFormat.
 */
package DirUser;

import com.cisco.services.tracing.ConditionalTrace;
import com.cisco.services.tracing.LogFileTraceWriter;
import com.cisco.services.tracing.Trace;
import com.cisco.services.tracing.TraceManager;
import com.cisco.services.tracing.TraceManagerFactory;
import com.cisco.services.tracing.TraceModule;
import com.cisco.services.tracing.TraceWriter;
import com.cisco.services.tracing.TraceWriterManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Properties;

public final class TraceModuleImpl implements TraceModule {

    /**
     * Assigned once by registration in the instance initializer and shared by both getters.
     */
    private final TraceManager traceManager;

    public TraceWriterManager getTraceWriterManager() {
        return traceManager.getTraceWriterManager();
    }

    public TraceManager getTraceManager() {
        return traceManager;
    }

    public String getTraceModuleName() {
        return "UserPreference";
    }

   // The subfacility strings...
    private final static String DIR_SUBFACILITY = "DIRECTORY";
    /**
     * These names are registered with addSubFacilities in the instance initializer before the
     * named debug traces are requested with them.
     */
    private final static String DIRIMPL_SUBFACILITY = "UserPref";
    private final static String PROTOCOL_SUBFACILITY = "PROTOCOL";
    private final static String MISC_SUBFACILITY = "MISC";

    // The unconditional trace object for unconditional errors...
    final Trace error;

    // Conditional trace object for warnings.  Subfacility is undefined.
    final ConditionalTrace warning;

    // Conditional trace for informational messages. Subfacility is undefined.
    final ConditionalTrace info;

    // Subfacility specific conditional traces...
    final ConditionalTrace dirDebug;
    final ConditionalTrace dirImplDebug;
    final ConditionalTrace protocolDebug;
    final ConditionalTrace miscDebug;

    /**
     * Static, so every instance reads the same key-to-text table through getMessage.
     */
    private final static Properties messages = new Properties();

    // trace on/off flag
    private final static boolean initialTraceFlag = true;


    /**
     * All setup happens in the instance initializer, which runs before this body.
     */
    TraceModuleImpl() {
    }

    /**
     * Single-slot array shared by every instance; the slot stays null if the writer cannot be
     * created.
     */
    static TraceWriter[] traceWriterArray = new TraceWriter[1];
    static LogFileTraceWriter logTraceWriter;
    static
    {
	// An IOException is only reported on stderr, which leaves logTraceWriter null; errorTrace
	// checks for that before flushing.
	try {
	    logTraceWriter = new LogFileTraceWriter(
		    "C:\\dcdsrvr", "log", DirConfigInfo.logFile, "log", 10, 10000, true);
	    traceWriterArray[0] = logTraceWriter;
	} catch (IOException e) {
	    System.err.println(
		"TraceModule: couldn't create LogFileOutputStream: " + e);
	}
    }

      {
	  // Pay attention to the TraceManager singleton object.
	  traceManager = TraceManagerFactory.registerModule(this);
	  // Installs the shared array even when its slot is null after a failed writer creation.
	  traceManager.getTraceWriterManager().setTraceWriters(traceWriterArray);
	  traceManager.addSubFacilities(new String[] { DIR_SUBFACILITY,
					      DIRIMPL_SUBFACILITY,
					      PROTOCOL_SUBFACILITY,
					      MISC_SUBFACILITY });
	  // Get the main, unconditional "error" trace object.
	  error = traceManager.getUnconditionalTrace(3);
	  error.setDefaultMnemonic("UNK");

	  // Warning trace as conditional facility, no subfacility specified.
	  warning = traceManager.getConditionalTrace(4);
	  warning.setDefaultMnemonic("UNK");
	  // Leaves the warning channel disabled until setWarningTrace(true) is called.
	  setWarningTrace(false);

	  // info trace as conditional facility, no subfacility specified.
	  info = traceManager.getConditionalTrace(6);
	  info.setDefaultMnemonic("UNK");
	  setWarningTrace(false);

	  // Get all the debug trace objects...
	  // SUBFACILITY="DIRECTORY":
	  dirDebug = traceManager.getConditionalTrace(
				     DIR_SUBFACILITY, 7);
	  dirDebug.setDefaultMnemonic("UNK");
	  setWarningTrace(false);
	  // SUBFACILITY="UserPref":
	  dirImplDebug = traceManager.getConditionalTrace(
				      DIRIMPL_SUBFACILITY, 7);
	  dirImplDebug.setDefaultMnemonic("UNK");
	  setWarningTrace(false);
	  // SUBFACILITY="PROTOCOL":
	  protocolDebug = traceManager.getConditionalTrace(
				    PROTOCOL_SUBFACILITY, 7);
	  protocolDebug.setDefaultMnemonic("UNK");
	  setWarningTrace(false);
	  // SUBFACILITY="MISC":
	  miscDebug = traceManager.getConditionalTrace(
					MISC_SUBFACILITY, 7);
	  miscDebug.setDefaultMnemonic("UNK");
	  setWarningTrace(false);

	  // Runs only after every trace field is assigned, so this first debug message can go through
	  // dirImplDebug safely.
	  dirImplDebugTrace("TraceModule: " +
			"Java vendor: Cisco version: ???");
      }

    public final void exceptionTrace(Exception e) {
	// Print the stack trace.
	errorTrace(getTrace(e));

    }

    String getTrace(Exception e) {
	ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	PrintWriter printWriter = new PrintWriter(byteStream);
	// Closing the PrintWriter flushes its buffer into byteStream before the bytes are read; the
	// bytes are decoded with the platform default charset.
	e.printStackTrace(printWriter);
	printWriter.close();
	return new String(byteStream.toByteArray());
    }

    public final void errorTrace(String msg) {
	error.println(msg);
        // Flushing after each error sends it to the file at once; the null check covers a failed
        // static writer creation.
        if (logTraceWriter != null) logTraceWriter.flush();
    }

    public final void errorTrace(String mnemonic, String msg) {
	error.println(mnemonic, msg);
        if (logTraceWriter != null) logTraceWriter.flush();
    }

    boolean warningTraceEnabled() {
	return warning.isEnabled();
    }

    void warningTrace(String msg) {
	warning.println(msg);
    }

    void warningTrace(String mnemonic, String msg) {
	warning.println(mnemonic, msg);
    }

    boolean infoTraceEnabled() {
	return info.isEnabled();
    }

    void infoTrace(String msg) {
	info.println(msg);
    }

    void infoTrace(String mnemonic, String msg) {
	info.println(mnemonic, msg);
    }

    /**
     * The nesting depth is shared by all instances. Enter prints the depth and then increments it,
     * while Exit and Error decrement first and then print. A matched pair therefore shows the same
     * number, e.g. "Enter foo<0>" then "Exit foo<0>".
     */
    static int stack = 0;
    void infoTraceEnter(String method)
    {
	infoTrace("Enter " + method + "<" + stack + ">");
	stack ++;
    }
    void infoTraceExit(String method)
    {
	stack --;
	infoTrace("Exit " + method + "<" + stack + ">");
    }
    void infoTraceError(String method)
    {
	// The failure path decrements too, so a call that ends in error still balances its earlier
	// infoTraceEnter.
	stack --;
	infoTrace("Error " + method + "<" + stack + ">");
    }

    boolean dirDebugTraceEnabled() {
	return dirDebug.isEnabled();
    }

    void dirDebugTrace(String msg) {
	dirDebug.println(msg);
    }

    void dirDebugTrace(String mnemonic, String msg) {
	dirDebug.println(mnemonic, msg);
    }

    boolean dirImplDebugTraceEnabled() {
	return dirImplDebug.isEnabled();
    }

    void dirImplDebugTrace(String msg) {
	dirImplDebug.println(msg);
    }

    void setWarningTrace(boolean enable) {
	if (enable) warning.enable(); else warning.disable();

    }

    /**
     * With parms, the looked-up template is filled by MessageFormat, e.g. "User {0} missing" with
     * {"bob"} gives "User bob missing". For an unknown key, the "not defined" fallback text is
     * what gets formatted.
     */
    public String getMessage(String message, String[] parms) {
        String errMess;
        if (parms != null) {
            errMess = MessageFormat.format(getMessage(message),parms);
        }
        else {
            errMess = getMessage(message);
        }

	return errMess;
    }

    /**
     * A missing or empty entry falls back to the key itself, e.g. key "X" yields "X not defined".
     */
    public static String getMessage(String message) {
        String mess = messages.getProperty(message);
        if (mess != null && !mess.equals("")) {
            return mess;
        }
        else {
            return message + " not defined";
        }
    }

}
