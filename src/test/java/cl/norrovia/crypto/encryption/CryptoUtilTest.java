/*
 * Exercises CryptoUtil against key files placed in a JUnit temporary directory. One test checks
 * that encryption gives Base64 text for a fixed 256-byte result that decrypts back. The other
 * checks failures before any keys exist, on oversized input, and after the keys are regenerated.
 */
package cl.norrovia.crypto.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptoUtilTest {

    @TempDir
    Path dir;

    /**
     * Each call points at the same two paths inside the per-test temp directory; no key file
     * exists there until generateKeysFiles runs.
     */
    private CryptoUtil cryptoUtil() {
        return new CryptoUtil(this.dir.resolve("Public.key").toString(),
                this.dir.resolve("Private.key").toString());
    }

    @Test
    void encryptsToBase64AndDecryptsBack() {
        final CryptoUtil cryptoUtil = this.cryptoUtil();
        cryptoUtil.generateKeysFiles();
        for (final String text : new String[] {"hola mundo", "otra clave secreta"}) {
            final String encrypted = cryptoUtil.encryptData(text);
            assertNotEquals(text, encrypted);
            // The MIME decoder tolerates line breaks in the Base64 text; inputs of different
            // lengths both decode to 256 bytes.
            assertEquals(256, Base64.getMimeDecoder().decode(encrypted).length);
            assertEquals(text, cryptoUtil.decryptData(encrypted));
        }
    }

    @Test
    void errorPaths() {
        final CryptoUtil cryptoUtil = this.cryptoUtil();
        // With no key files present, the thrown exception wraps a cause whose message names the
        // missing key file.
        assertEquals("No se encontro el archivo .key para la llave publica",
                assertThrows(RuntimeException.class, () -> cryptoUtil.encryptData("hola"))
                        .getCause().getMessage());
        assertEquals("No se encontro el archivo .key para la llave privada",
                assertThrows(RuntimeException.class, () -> cryptoUtil.decryptData("aG9sYQ=="))
                        .getCause().getMessage());

        cryptoUtil.generateKeysFiles();
        final String longText = "x".repeat(300);
        // A 300-character plaintext must fail, and the error message must not echo it.
        assertFalse(assertThrows(RuntimeException.class, () -> cryptoUtil.encryptData(longText))
                .getMessage().contains(longText));

        final String encrypted = cryptoUtil.encryptData("hola");
        // Regenerating overwrites both files with a new pair, so the earlier ciphertext must no
        // longer decrypt.
        cryptoUtil.generateKeysFiles();
        assertThrows(RuntimeException.class, () -> cryptoUtil.decryptData(encrypted));
    }
}
