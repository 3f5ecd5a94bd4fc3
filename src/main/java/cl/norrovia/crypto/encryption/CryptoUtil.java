package cl.norrovia.crypto.encryption;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Esta clase permite generar llaves privadas y publicas de encriptacion / desencriptación.<br>
 * Las llaves publicas y privadas generadas corresponden a llaves RSA (las llaves RSA constan de un
 * módulo y de un exponente).<br>
 * Entre sus principales métodos se tiene: <br>
 * - generateKeysFiles: El cual es el encargado de generar las llaves RSA publicas y privadas.<br>
 * - encryptData: El cual es el encargado de encriptar un String (data) con el Algoritmo de
 * encriptación asimétrica RSA, retorna un string en base 64<br>
 * - decryptData: El cual es el encargado de desencriptar un base 64 (en formato string)
 * previamente encriptado con el Algoritmo de encriptación asimétrica RSA, retorna un string.
 *
 */
public class CryptoUtil {

    /** Ruta en donde se encuentra la llave publica. */
    private final String publicKeyFile;

    /** Ruta en donde se encuentra la llave privada. */
    private final String privateKeyFile;

    /**
     * Constructor de la clase.
     *
     * @param publicKeyFile Ruta en donde se encuentra la llave publica.
     * @param privateKeyFile Ruta en donde se encuentra la llave privada.
     */
    public CryptoUtil(final String publicKeyFile, final String privateKeyFile) {
        super();
        this.publicKeyFile = publicKeyFile;
        this.privateKeyFile = privateKeyFile;

    }

    /**
     * método (generador de llaves).<br>
     * Método encargado de generar llaves publicas y privadas.<br>
     *
     */
    public void generateKeysFiles() {
        // Each call creates a new 2048-bit pair and overwrites both files, so text encrypted with
        // the previous public key can no longer be decrypted.
        KeyPair keyPair;
        PublicKey publicKey;
        PrivateKey privateKey;

        try {

            // Iniciamos el generador de las llaves
            final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                    "RSA");
            // With a 2048-bit modulus every ciphertext is exactly 256 bytes, and one doFinal call
            // can take only a little less than that, minus the padding overhead.
            keyPairGenerator.initialize(2048);

            // Generamos las llaves
            keyPair = keyPairGenerator.generateKeyPair();
            publicKey = keyPair.getPublic();
            privateKey = keyPair.getPrivate();

            // Obtenemos el modulo y el exponente de las llaves
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Only the modulus and exponent are extracted, so each file holds two numbers rather
            // than an encoded key. The private file therefore carries no CRT values.
            final RSAPublicKeySpec rsaPubKeySpec = keyFactory.getKeySpec(publicKey,
                    RSAPublicKeySpec.class);
            final RSAPrivateKeySpec rsaPrivKeySpec = keyFactory.getKeySpec(privateKey,
                    RSAPrivateKeySpec.class);

            // Almacenamos los archivos de la llave publica y privada
            this.saveKeys(this.publicKeyFile, rsaPubKeySpec.getModulus(),
                    rsaPubKeySpec.getPublicExponent());
            // The public file is written first. If this second write fails, the public file
            // already holds the new modulus and no longer matches the old private file.
            this.saveKeys(this.privateKeyFile, rsaPrivKeySpec.getModulus(),
                    rsaPrivKeySpec.getPrivateExponent());

        } catch (final Exception ex) {
            throw new RuntimeException("No se pudo generar la llave publica en la ruta: "
                    + this.publicKeyFile, ex);
        }
    }

    /**
     * método encargado de encriptar la data enviada en el parametro de entrada de tipo string
     * (data), con el algoritmo de encriptacion asimetrica RSA<br>
     *
     * @param data Data a ser encriptada.
     * @return String encriptado y codificado en BASE64
     * @see Cipher
     * @see Base64
     */
    public String encryptData(final String data) {
        // The text is encoded as UTF-8, and decryptData rebuilds it the same way, so a round trip
        // does not depend on the platform default charset.
        final byte[] dataToEncrypt = data.getBytes(StandardCharsets.UTF_8);
        byte[] encryptedData = null;
        String encryptedDataText = null;

        try {

            // verificamos que el archivo existe para la llave publica
            if (!this.isPublicKeyPresent()) {
                // Thrown inside the try, so the catch below wraps it and callers see this message
                // as the cause.
                throw new RuntimeException("No se encontro el archivo .key para la llave publica");
            }
            // Obtenemos la llave publica desde el archivo
            final PublicKey pubKey = this.readPublicKeyFromFile(this.publicKeyFile);

            // Efectuamos la encriptacion
            final Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // Input longer than one RSA block fails here with IllegalBlockSizeException, which is
            // wrapped below.
            encryptedData = cipher.doFinal(dataToEncrypt);

            // Efectuamos codificacion en BASE64
            encryptedDataText = Base64.getMimeEncoder().encodeToString(encryptedData);

        } catch (final Exception ex) {
            throw new RuntimeException(
                    "No se pudo encriptar la data",
                    ex);
        }

        // Retornamos el String encryptado y codificado en BASE64
        return encryptedDataText;
    }

    /**
     * método encargado de desencriptar la data o String indicado en el parametro de entrada
     * encryptedData, el cual debe previamente fue encriptado con el algoritmo de encriptacion
     * asimetrica RSA<br>
     *
     * @param encryptedData Data encriptada mediante el algoritmo de encriptacion asimetrica RSA
     * @return String desencriptado
     * @see Cipher
     * @see Base64
     */
    public String decryptData(final String encryptedData) {
        byte[] decryptedData = null;

        try {

            // verificamos que el archivo existe para la llave privada
            if (!this.isPrivateKeyPresent()) {
                throw new RuntimeException(
                        "No se encontro el archivo .key para la llave privada");

            }

            // Efectuamos decodificacion en BASE64
            final byte[] data = Base64.getMimeDecoder().decode(encryptedData);

            // Obtenemos la llave privada desde el archivo
            final PrivateKey privateKey = this.readPrivateKeyFromFile(this.privateKeyFile);

            // Efectuamos la desencriptacion
            final Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Fails with BadPaddingException when the data was not encrypted with the matching
            // public key, for example after the keys were regenerated.
            decryptedData = cipher.doFinal(data);

        } catch (final Exception ex) {
            throw new RuntimeException(
                    "No se pudo desencriptar la siguiente data: " + encryptedData,
                    ex);
        }

        // Retornamos la data desencriptada
        return new String(decryptedData, StandardCharsets.UTF_8);
    }

    /**
     * Escribe el módulo y el exponente de una llave publica o privada mediante un
     * ObjectOutputStream en su respectivo archivo.<br>
     *
     * @param fileName ruta en donde se almacenara el archvo de la llave correspondiente.
     * @param mod módulo RSA.
     * @param exp exponente RSA.
     */
    private void saveKeys(final String fileName, final BigInteger mod, final BigInteger exp) {
        // The file format is two serialized BigIntegers, modulus then exponent. Both read methods
        // depend on this order.
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {

            // Generamos el objeto FileOutputStream
            fos = new FileOutputStream(fileName);
            // Generamos opbjeto ObjectOutputStream
            oos = new ObjectOutputStream(new BufferedOutputStream(fos));

            // Almacenamos en el archivo correspondiente
            oos.writeObject(mod);
            oos.writeObject(exp);

        } catch (final Exception ex) {
            throw new RuntimeException("No se pudo generar el archivo en la ruta: " + fileName, ex);
        } finally {
            // Cerramos los Buffer
            if (oos != null) {
                try {
                    // Closing oos also closes the wrapped streams and fos; the fos.close() call
                    // that follows then has no further effect.
                    oos.close();
                } catch (final Exception ex) {
                    // An exception thrown in finally replaces one already propagating from the
                    // catch above.
                    throw new RuntimeException("No se pudo cerrar el objeto ObjectOutputStream", ex);
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (final Exception ex) {
                        throw new RuntimeException("No se pudo cerrar el objeto FileOutputStream", ex);
                    }
                }
            }
        }
    }

    /**
     * método encargado de obtener la llave publica desde el archivo publickeyFile e instanciarlo en
     * un objeto de tipo PublicKey<br>
     *
     * @param fileName ruta en donde se encuentra el archvo de la llave publica
     * @return PublicKey
     */
    @SuppressWarnings("resource")
    private PublicKey readPublicKeyFromFile(final String fileName) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            // Generamos el objeto FileInputStream y establecemos el archivo que contiene el objeto
            // ObjectInputStream serializado
            fis = new FileInputStream(new File(fileName));
            // The constructor reads the serialization header. For a file not written by
            // ObjectOutputStream it throws, leaving ois null so that only fis is closed below.
            ois = new ObjectInputStream(fis);

            // Obtenemos el modulo y el exponente desde el archivo
            final BigInteger modulus = (BigInteger) ois.readObject();
            final BigInteger exponent = (BigInteger) ois.readObject();

            // Construimos la llave publica RSA
            final RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus,
                    exponent);
            final KeyFactory fact = KeyFactory.getInstance("RSA");

            // The finally block still runs after this return. A failing close there would replace
            // the returned key with an exception.
            return fact.generatePublic(rsaPublicKeySpec);
        } catch (final Exception ex) {
            throw new RuntimeException("No se pudo leer el archivo en la ruta: " + fileName, ex);
        } finally {
            // Cerramos los Buffer
            if (ois != null) {
                try {
                    // Closing ois also closes fis.
                    ois.close();
                } catch (final Exception ex) {
                    throw new RuntimeException("No se pudo cerrar el objeto ObjectInputStream", ex);
                }
            }
            // El FileInputStream se cierra aunque no se haya podido crear el ObjectInputStream
            if (fis != null) {
                try {
                    fis.close();
                } catch (final Exception ex) {
                    throw new RuntimeException("No se pudo cerrar el objeto FileInputStream", ex);
                }
            }
        }
    }

    /**
     * método encargado de obtener la llave privada desde el archivo privateKeyFile e instanciarlo
     * en un objeto de tipo PrivateKey<br>
     *
     * @param fileName ruta en donde se encuentra el archvo de la llave privada
     * @return PrivateKey
     */
    @SuppressWarnings("resource")
    private PrivateKey readPrivateKeyFromFile(final String fileName) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            // Generamos el objeto FileInputStream y establecemos el archivo que contiene el objeto
            // ObjectInputStream serializado
            fis = new FileInputStream(new File(fileName));
            ois = new ObjectInputStream(fis);

            // Obtenemos el modulo y el exponente desde el archivo
            final BigInteger modulus = (BigInteger) ois.readObject();
            final BigInteger exponent = (BigInteger) ois.readObject();

            // Construimos la llave privada RSA
            final RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(modulus,
                    exponent);
            final KeyFactory fact = KeyFactory.getInstance("RSA");
            // The result is a plain modulus and exponent key, since the file holds nothing more.
            return fact.generatePrivate(rsaPrivateKeySpec);
        } catch (final Exception ex) {
            throw new RuntimeException(
                    "No se pudo leer el archivo en la ruta: " + fileName, ex);
        } finally {
            // Cerramos los Buffer
            if (ois != null) {
                try {
                    ois.close();
                } catch (final Exception ex) {
                    throw new RuntimeException("No se pudo cerrar el objeto ObjectInputStream", ex);
                }
            }
            // El FileInputStream se cierra aunque no se haya podido crear el ObjectInputStream
            if (fis != null) {
                try {
                    fis.close();
                } catch (final Exception ex) {
                    throw new RuntimeException("No se pudo cerrar el objeto FileInputStream", ex);
                }
            }
        }
    }

    /**
     * Verifica que exista el archivo en donde se almacena la llave publica.<br>
     *
     * @return true Si existe, false si no existe.
     */
    private boolean isPublicKeyPresent() {
        try {
            // A null path makes File throw NullPointerException, which is wrapped below.
            final File publicKey = new File(this.publicKeyFile);
            // Also true for a directory, in which case reading the key fails later. The file can
            // also vanish between this check and the read.
            return publicKey.exists();
        } catch (final Exception ex) {
            throw new RuntimeException(
                    "No se pudo obtener la llave publica desde la ruta: " + this.publicKeyFile, ex);
        }
    }

    /**
     * Verifica que exista el archivo en donde se almacena la llave privada.<br>
     *
     * @return true Si existe, false si no existe.
     */
    private boolean isPrivateKeyPresent() {
        try {
            // Same null and directory cases as isPublicKeyPresent.
            final File privateKey = new File(this.privateKeyFile);
            return privateKey.exists();
        } catch (final Exception ex) {
            throw new RuntimeException("No se pudo obtener la llave privada desde la ruta: "
                    + this.privateKeyFile, ex);
        }
    }

}
