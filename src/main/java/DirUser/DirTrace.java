package DirUser;

import java.io.BufferedWriter;
import java.util.Vector;

/**
 * Simple tracing class. Only the trace level is kept; the tracing methods do nothing.
 */

public class DirTrace
{
    /**
     * The writer and flags are declared but none of the methods shown read or set them.
     */
    static BufferedWriter out;
    static boolean init = false;

    /**
     * The level starts at 100 and is replaced by setLevel; no method shown compares anything
     * against it.
     */
    static int tracelevel = 100;
    static int stacklevel = 0;
    static boolean traceFlag = false;


   /**
     * Maintains the trace level for trace operations
     * @param level The trace level required for tracing.
     */
   static void setLevel(int level)
    {
        tracelevel = level;
    }


    /**
     * Not yet implemented.
     */
    static void open()
    {

    }


    /**
     * Not yet implemented.
     */
    static void close()
    {

    }


    /**
     * Not yet implemented.
     * @param traceString String containing the trace message.
     */
    private static void trace(String traceString)
    {

    }


    /**
     * Not yet implemented.
     * @param traceString String containing the trace message.
     */

    static void traceStr(String traceString)
    {

    }


    /**
     * Not yet implemented.
     * @param traceInString String containing the trace message.
     */
    static void traceIn(String traceInString)
    {

    }


    /**
     * Not yet implemented.
     * @param traceOutString String containing the trace message.
     */
    static void traceOut(String traceOutString)
    {

    }


    /**
     * Not yet implemented.
     * @param vector vector containing the trace message.
     */
    static void traceVectorOfStrings(Vector vector)
    {

    }


    /**
     * Not yet implemented.
     * @param e Exception object containing the trace message.
     */
    static void traceException(Exception e)
    {

    }

}
