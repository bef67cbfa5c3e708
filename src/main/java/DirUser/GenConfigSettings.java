package DirUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class GenConfigSettings {

    /**
     * The path is fixed to the C: drive. Every read and write goes through this one file.
     */
    private static final File CONFIG_SETTINGS_FILE = new File(new StringBuffer()
                                                                  .append("C:").append(File.separator).append("dcdsrvr").append(File.separator).append("DirectoryConfiguration.ini")
                                                                  .toString());

    /**
     * Returns null when the section or key is missing, or appears more than once. Error codes: 4
     * blank section, 5 blank key, 2 file missing, 3 other I/O failure.
     */
    public static String getValue(String section, String key) throws OperationError {
        String keyValue = null;
        int lineIdx = 0;
        String keyLine;

        try {

            if (section.trim().equals(""))
                throw new OperationError(4, "ini error");

            if (key.trim().equals(""))
                throw new OperationError(5, "init ");

            FileInputStream fis = new FileInputStream(CONFIG_SETTINGS_FILE);
            // Sizes the buffer from available() and does a single read. Each byte becomes one
            // char, so the file is treated as a single-byte text.
            byte[] buffer = new byte[fis.available()];

            fis.read(buffer);
            fis.close();

            char[] infileData = new char[buffer.length];

            for(lineIdx = 0; lineIdx < buffer.length; lineIdx++)
                infileData[lineIdx] = (char)(buffer[lineIdx] & 0xFF);

            String ini = new String(infileData);

            // search section
            int sectionInd = ini.indexOf(new StringBuffer().append("[").append(section.trim()).append("]").toString());

            if (sectionInd == -1)
                return null; // section not found

            if (ini.indexOf(new StringBuffer().append("[").append(section.trim()).append("]").toString(), sectionInd + 1) != -1)
                return null; // repeated sections

            // The section ends at the next line that starts with '['.
            int secLen = ini.indexOf("\n[", sectionInd);

            String section_data = null;
            if (secLen == -1)
                section_data = ini.substring(sectionInd);
            else section_data = ini.substring(sectionInd, secLen);

            // search key
            int keyInd = section_data.indexOf(new StringBuffer().append("\n").append(key.trim()).append("=").toString());
            if (keyInd == -1)
                return null; // key not found in section

            if (section_data.indexOf(new StringBuffer().append("\n").append(key.trim()).append("=").toString(), keyInd + 1) != -1)
                return null; // repeated key in same section

            int keyLen = section_data.indexOf("\n", keyInd + 1);
            keyLine = null;
            if (keyLen == -1)
                keyLine = section_data.substring(keyInd);
            else keyLine = section_data.substring(keyInd, keyLen);

            int eqInd = keyLine.indexOf("=");
            // The value is trimmed, so surrounding spaces and a trailing '\r' are dropped.
            keyValue = keyLine.substring(eqInd + 1).trim(); // only the value. No eq char, no key, no \n. 

            return keyValue;
        } catch(FileNotFoundException fnfex) {
            throw new OperationError(2, "Ini error");
        } catch (IOException ioex) {
            throw new OperationError(3, "ini error");
        }
    }


    /**
     * Synchronized only against other setValue calls; getValue takes no lock. Error codes: 4
     * section not found, 5 key not found, 2 file missing, 3 other I/O failure.
     */
    public static synchronized void setValue(String section, String key, String value) throws OperationError {
        int lineIdx = 0;

        String keyLine;

        FileInputStream fis;

        try {

            int sectionInd;

            if (section.trim().equals("")) {
            }

            if (key.trim().equals("")) {
            }

            fis = new FileInputStream(CONFIG_SETTINGS_FILE);
            byte[] buffer = new byte[fis.available()];

            fis.read(buffer);
            fis.close();

            char[] infileData = new char[buffer.length];

            for(lineIdx = 0; lineIdx < buffer.length; lineIdx++)
                infileData[lineIdx] = (char)(buffer[lineIdx] & 0xFF);

            String ini = new String(infileData);

            // search section; a repeated section is not rejected here
            sectionInd = ini.indexOf(new StringBuffer().append("[").append(section.trim()).append("]").toString());
            if (sectionInd == -1)
                throw new OperationError(4, "ini error");

            int secLen = ini.indexOf("\n[", sectionInd);

            String section_data = null;
            if (secLen == -1)
                section_data = ini.substring(sectionInd);
            else section_data = ini.substring(sectionInd, secLen);

            // search key; a repeated key is not rejected here
            int keyInd = section_data.indexOf(new StringBuffer().append("\n").append(key.trim()).append("=").toString());
            if (keyInd == -1)
                throw new OperationError(5, "ini error");

            // Gives the absolute index of the first character after '='. For example sectionInd
            // 10, keyInd 5 and key "Port" give 10+5+1+4+1 = 21.
            int keyIndBeg = sectionInd + keyInd + 1 + key.trim().length() + 1; //keyInd=position of \n

            int keyLen = section_data.indexOf("\n", keyInd + 1);
            keyLine = null;
            if (keyLen == -1)
                keyLine = section_data.substring(keyInd);
            else keyLine = section_data.substring(keyInd, keyLen);
            // keyLine is the complete line where key was located: KEY=VALUE

            int eqInd = keyLine.indexOf("=");
            String oldValue = keyLine.substring(eqInd + 1);

            StringBuffer newIni = new StringBuffer(ini.substring(0, keyIndBeg));
            newIni.append(value.trim());
            // Skips the old value up to its last non-blank character. Everything after it,
            // including the line end, is kept.
            newIni.append(ini.substring(keyIndBeg + oldValue.stripTrailing().length()));

            // Rewrites the whole file with the edited text, one byte a char as it was read.
            FileWriter fw = new FileWriter(CONFIG_SETTINGS_FILE, StandardCharsets.ISO_8859_1);
            fw.write(newIni.toString(), 0, newIni.length());
            fw.close();
        } catch (FileNotFoundException fnfex) {
            throw new OperationError(2, "Ini error");
        } catch (IOException ioex) {
            throw new OperationError(3, "ini error");
        }
    }
}
