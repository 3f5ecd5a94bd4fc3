/*
 * Runs the console program test.main with scripted stdin holding a name and a secret, and captures
 * its stdout. It then checks the echo line, that the middle lines form Base64 for a 256-byte
 * ciphertext, and that the last line is the recovered secret.
 */
package cl.norrovia.crypto.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class testTest {

    @Test
    void echoesAndEncryptsThePpThroughCryptoUtil() throws Exception {
        final InputStream in = System.in;
        final PrintStream out = System.out;
        final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The finally block restores the real streams and deletes any Public.key and Private.key
        // left in the working directory, even if main throws.
        try {
            System.setIn(new ByteArrayInputStream("Ana\nclave secreta\n".getBytes()));
            System.setOut(new PrintStream(captured, true));
            test.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
            Files.deleteIfExists(Path.of("Public.key"));
            Files.deleteIfExists(Path.of("Private.key"));
        }
        final String[] lines = captured.toString().split("\\R");
        // Both prompts print without newlines, so they share the first line with the echoed name
        // and secret.
        assertEquals("Enter your name: Enter your pp: Ana clave secreta", lines[0]);
        final String encrypted = String.join("\n", Arrays.copyOfRange(lines, 1, lines.length - 1));
        assertNotEquals("clave secreta", encrypted);
        assertEquals(256, Base64.getMimeDecoder().decode(encrypted).length);
        assertEquals("clave secreta", lines[lines.length - 1]);
    }
}
