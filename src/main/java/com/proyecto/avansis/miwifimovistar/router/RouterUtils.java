/*
 * Router helpers: reading the bundled router configuration text, naming a router vendor from the
 * first three octets of its MAC address, finding a MAC for an IP in the kernel ARP table, and
 * AES-CBC encryption and decryption of UTF-8 text to and from Base64. The cipher path runs encrypt
 * or decrypt, then the Bytes method that hashes the strings into an IV (MD5) and a key (SHA-256),
 * then the aesCbc method. The Default variants supply the static key and iv and swallow every
 * exception.
 */
package com.proyecto.avansis.miwifimovistar.router;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RouterUtils {

    /**
     * Passed by encryptDefault and decryptDefault; it is public and non-final, so any caller can
     * change the shared value.
     */
    public static String key = "YOUR_ENCRYPTION_KEY";

    public static String iv = "YOUR_ENCRYPTION_IV";

    /** The router's address: the system property router.ip, 192.168.1.1 unless set. */
    public static final String ROUTER_IP = System.getProperty("router.ip", "192.168.1.1");

    /**
     * Reads the asset configuracion_routers.txt with one read into a buffer sized by available()
     * and decodes it as UTF-8; returns null when opening or reading throws IOException.
     */
    public static String readRouterConfig(Context context)
    {
        String json = null;

        try
        {
            InputStream is = context.getAssets().open("configuracion_routers.txt");
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        }

        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return json;
    }

    public static String detectVendor(String mac)
    {

        List _hguMitra = Arrays.asList("b0:46:fc", "e0:41:36", "98:97:d1", "34:57:60");

        List _mitrastar = Arrays.asList("b2:46:fc", "e2:41:36");

        List _hgu = Arrays.asList("20:35:05", "b4:ee:b4", "fc:b4:e6", "d4:7b:b0");

        String[] mac_prefix_amper = new String[]{"8c:0c:a3", "00:1a:2b", "f8:8e:85", "78:3d:5b"};

        String[] mac_vendor_amper = new String[]{"amper", "wap-5813n", "vg-8050", "triwave"};

        // mac must be non-null; removing whitespace and lowercasing lets "B0:46:FC:12:34:56" match
        // the lowercase prefixes.
        mac = mac.replaceAll("\\s+","").toLowerCase();

        // The four-entry prefix table is checked first, in order, and returns the name at the same
        // index.
        for (int i = 0; i < mac_prefix_amper.length; i++)
        {
            if (mac.startsWith(mac_prefix_amper[i]))
            {
                return mac_vendor_amper[i];
            }
        }

        // The \G lookbehind cuts the string into 8-character pieces, so for "b0:46:fc:12:34:56"
        // separated[0] is "b0:46:fc", the first three octets with colons; a MAC written without
        // colons gives eight hex digits and matches no list.
        String[] separated = mac.split("(?<=\\G.{8})");

        // No prefix appears in two lists, so the order of these checks does not change the result;
        // an unknown prefix falls through to null.
        if (_mitrastar.contains(separated[0]))
        {
            return "mitrastar";
        }

        else if (_hguMitra.contains(separated[0]))
        {
            return "hgu mitra";
        }

        else if (_hgu.contains(separated[0]))
        {
            return "hgu";
        }

        return null;

    }

    /**
     * The output uses Base64 flag 0, the default mode, which adds line breaks to the text.
     */
    public static String encrypt(String iv, String key, String plaintext) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // The IV is derived from the key as well
        byte[] cipher = encryptBytes(key, key, plaintext.getBytes("UTF-8"));
        return new String(Base64.encode(cipher, 0), "UTF-8");
    }

    public static byte[] encryptBytes(String iv, String key, byte[] plaintext)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // An MD5 digest is 16 bytes, the AES block size the IV needs, and a SHA-256 digest is 32
        // bytes, giving a 256-bit AES key; getBytes() uses the platform default charset.
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(iv.getBytes());
        byte[] digestedIV = md.digest();
        md = MessageDigest.getInstance("SHA-256");
        md.update(key.getBytes());
        byte[] hashedKey = md.digest();

        return aesCbcEncrypt(digestedIV, hashedKey, plaintext);
    }

    static byte[] aesCbcEncrypt(byte[] iv, byte[] key, byte[] plaintext)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec ivspec = new IvParameterSpec(iv);
        SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
        // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte input encrypts to 16 bytes and a
        // 16-byte input to 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
        byte[] encrypted = cipher.doFinal(plaintext);
        return encrypted;
    }

    /**
     * Returns an empty string when encryption throws, after printing the stack trace.
     */
    public static String encryptDefault(String plainText)
    {
        try
        {
             return encrypt(iv, key, plainText);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reverses encrypt: the text is Base64-decoded with flag 0, which tolerates the line breaks
     * that encrypt adds, then decrypted and read as UTF-8.
     */
    public static String decrypt(String iv, String key, String base64ciphertext) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        // The IV is derived from the key as well
        byte[] plaintextData = decryptBytes(key, key, android.util.Base64.decode(base64ciphertext.getBytes("UTF-8"),0));
        return new String(plaintextData, "UTF-8");

    }

    public static byte[] decryptBytes(String iv, String key, byte[] plaintext)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(iv.getBytes());
        byte[] digestedIV = md.digest();
        md = MessageDigest.getInstance("SHA-256");
        md.update(key.getBytes());
        byte[] hashedKey = md.digest();

        return aesCbcDecrypt(digestedIV, hashedKey, plaintext);
    }

    /**
     * doFinal checks and strips the padding; ciphertext made with another key or altered on the
     * way usually fails here with BadPaddingException.
     */
    static byte[] aesCbcDecrypt(byte[] iv, byte[] key, byte[] plaintext)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec ivspec = new IvParameterSpec(iv);
        SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
        byte[] decrypted = cipher.doFinal(plaintext);
        return decrypted;
    }

    /**
     * Returns an empty string on any failure, so callers cannot tell a failed decryption from an
     * empty plaintext.
     */
    public static String decryptDefault(String cipherText)
    {
        try
        {
            return decrypt(iv, key, cipherText);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Scans /proc/net/arp, whose columns are IP address, HW type, flags and HW address, so
     * parts[3] is the MAC. The first line whose IP equals ip decides: its address is returned if
     * it has six colon-separated pairs of characters, otherwise null. A null ip, no matching line
     * or a read error also gives null.
     */
    public static String lookupMacByIp(String ip) {
        if (ip == null)
            return null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                String[] parts = line.split(" +");
                if ((parts != null) && (parts.length >= 4)) {
                    if (ip.equals(parts[0])) {
                        String mac = parts[3];
                        if (mac.matches("..:..:..:..:..:..")) {
                            return mac;
                        }
                        return null;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            // The reader is closed on every path, including the early returns inside the loop.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }
        return null;
    }
}
