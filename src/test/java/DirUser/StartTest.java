package DirUser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsAndValidatesUsers() throws Exception {
        TestDirectory.start();
        DirUser_2 dirUser = new DirUser_2();
        assertTrue(dirUser.validateUser("bob", "bobpw"));
        assertFalse(dirUser.validateUser("bob", "wrong"));
        dirUser.getListOfEmail("bob");
        String log = new String(Files.readAllBytes(Paths.get("C:/dcdsrvr/log/Dir.log")));
        assertTrue(log.contains("Enter DirUser<"));
        // traced after the last error, so it reaches the file only if each line is written
        assertTrue(log.trim().matches("(?s).*Exit getListOfEmail<\\d+>"));
    }
}
