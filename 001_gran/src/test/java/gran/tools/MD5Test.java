package gran.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {
    @Test
    public void encodeGivesTheLowerCaseHexDigest() {
        // Digests are 32 lower-case hex digits. The empty input must also give a digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encode("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.encode(""));
    }
}
