/*
 * Reads a name and a second value from standard input, echoes both, then writes a fresh RSA key
 * pair to two files and prints the second value encrypted with the public key and decrypted back
 * with the private key.
 */
package cl.norrovia.crypto.encryption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class test {

    /**
     * Relative paths, so both key files land in the working directory and are overwritten on every
     * run.
     */
    private static final String PUBLIC_KEY_FILE = "Public.key";
    private static final String PRIVATE_KEY_FILE = "Private.key";

    public static void main(final String[] args) throws NoSuchAlgorithmException,
	    NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException,
	    BadPaddingException, IOException {

	System.out.print("Enter your name: ");
	final InputStreamReader inputReader = new InputStreamReader(System.in);
	final BufferedReader reader = new BufferedReader(inputReader);
	final String name = reader.readLine();

	System.out.print("Enter your pp: ");
	final String pp = reader.readLine();

	// close the reader
	reader.close();
	inputReader.close();

	// print to console
	System.out.print(name + " " + pp);

	// generate the key files, encrypt the pp and decrypt it back
	final CryptoUtil cryptoUtil = new CryptoUtil(PUBLIC_KEY_FILE, PRIVATE_KEY_FILE);
	// Must run before encryptData, which fails if the public key file is absent.
	cryptoUtil.generateKeysFiles();
	final String encrypted = cryptoUtil.encryptData(pp);
	System.out.println();
	// A 2048-bit key gives 256 cipher bytes, which the MIME encoder turns into 344 characters
	// split over several lines.
	System.out.println(encrypted);
	System.out.println(cryptoUtil.decryptData(encrypted));
    }
}
