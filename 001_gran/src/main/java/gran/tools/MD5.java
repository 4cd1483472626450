/*
 * Hashes a string with the platform MD5 digest and returns its sixteen bytes as 32 lowercase hex
 * characters. The text goes through a PrintStream first, so its bytes follow the default charset.
 * If the digest cannot be created, a message is printed and an empty string comes back.
 */
package gran.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.security.MessageDigest;

public abstract class MD5 implements Serializable {
    public final static String encode(String msg) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream p = new PrintStream(baos);
        p.print(msg);

        ByteArrayOutputStream byteResult = new ByteArrayOutputStream();
        PrintStream encode = new PrintStream(byteResult);

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(baos.toByteArray());

            byte[] digest;
            if ((digest = md.digest()) != null)
                for (int i = 0; i < digest.length; i++)
                    hexDigit(encode, digest[i]);
        } catch (Exception ex) {
            System.out.println("!!! Unthrowable exception");
        }
        return byteResult.toString();
    }

    /**
     * Masking with 0xf drops the sign bits that a negative byte carries after the shift. For
     * example, 0xA3 gives a and then 3, high nibble first.
     */
    private final static void hexDigit(PrintStream encode, byte b) {
        char c = (char) ((b >> 4) & 0xf);
        if (c > 9)
            c = (char) ((c - 10) + 'a');
        else
            c = (char) (c + '0');
        encode.write(c);
        c = (char) (b & 0xf);
        if (c > 9)
            c = (char) ((c - 10) + 'a');
        else
            c = (char) (c + '0');
        encode.write(c);
    }

    public static void main(String[] args) {
        System.out.println("Hello World!");
    }
}
