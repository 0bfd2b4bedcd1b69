/*
 * Exercises archive reading with bzip2 data made by Commons Compress. It covers decoding across
 * blocks, loadArchive on stored, packed and short files, the splash image's size bytes, entry
 * lookup in a multi-entry archive, and the Assets name cache. Files go in a JUnit temporary
 * directory.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import javax.swing.ImageIcon;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveTest {
    @TempDir
    File dir;

    // bzip2 data as the client reads it: block size 1, without the 4-byte stream header
    static byte[] bzip2(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Block size 1 means 100000-byte blocks, so the 250000 bytes in decodesMoreThanOneBlock
        // span three blocks.
        try (BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out, 1)) {
            bz.write(data);
        }
        byte[] packed = out.toByteArray();
        return Arrays.copyOfRange(packed, 4, packed.length);
    }

    static byte[] text(int length) {
        StringBuilder sb = new StringBuilder();
        // Repeated ASCII lines compress well, so packed sizes differ from unpacked ones and the
        // decode path is taken. The text is cut to exactly length bytes.
        for (int i = 0; sb.length() < length; i++)
            sb.append("line ").append(i % 977).append(" aaaaaaa ").append((char) ('a' + i % 26)).append('\n');
        return sb.substring(0, length).getBytes();
    }

    static byte[] sizes(int size, int stored) {
        // Uses the same 24-bit big-endian order the client reads: 5000 becomes 0x00 0x13 0x88.
        return new byte[] {(byte) (size >> 16), (byte) (size >> 8), (byte) size,
            (byte) (stored >> 16), (byte) (stored >> 8), (byte) stored};
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.writeBytes(part);
        return out.toByteArray();
    }

    static mudclient client() {
        mudclient client = new mudclient();
        // Gives the client a graphics context from an off-screen image, so no window has to be
        // shown.
        client.graphics = new BufferedImage(512, 344, BufferedImage.TYPE_INT_RGB).getGraphics();
        return client;
    }

    @Test
    void decodesMoreThanOneBlock() throws IOException {
        byte[] data = text(250000);
        byte[] packed = bzip2(data);
        byte[] out = new byte[data.length];
        Bzip2Decoder.decompress(out, out.length, packed, packed.length, 0);
        assertArrayEquals(data, out);
    }

    @Test
    void loadArchiveReturnsStoredAsItIsAndDecodesPacked() throws IOException {
        byte[] data = text(5000);
        byte[] packed = bzip2(data);
        File stored = new File(dir, "stored");
        File compressed = new File(dir, "compressed");
        Files.write(stored.toPath(), concat(sizes(data.length, data.length), data));
        Files.write(compressed.toPath(), concat(sizes(data.length, packed.length), packed));
        mudclient client = client();
        assertArrayEquals(data, client.loadArchive(stored.getPath(), "stored", 0));
        assertArrayEquals(data, client.loadArchive(compressed.getPath(), "compressed", 0));
        File truncated = new File(dir, "truncated");
        // The header claims 5000 bytes but only 100 follow, and loadArchive must answer null
        // rather than short data.
        Files.write(truncated.toPath(), concat(sizes(data.length, data.length), text(100)));
        assertNull(client.loadArchive(truncated.getPath(), "truncated", 0));
    }

    @Test
    void splashImageTakesItsSizeUnsigned() throws Exception {
        // Holds 786 bytes plus one per pixel of 200 by 130. 200 is above 127, so (byte) 200 is
        // -56, and a signed read would give a negative width.
        byte[] bitmap = new byte[786 + 200 * 130];
        bitmap[12] = (byte) 200;
        bitmap[14] = (byte) 130;
        // decodeImage is called through reflection with access checks turned off.
        Method decodeImage = GameApplet.class.getDeclaredMethod("decodeImage", byte[].class);
        decodeImage.setAccessible(true);
        // ImageIcon waits for the image to load, so getWidth reports its size instead of -1.
        Image image = new ImageIcon((Image) decodeImage.invoke(client(), bitmap)).getImage();
        assertEquals(200, image.getWidth(null));
        assertEquals(130, image.getHeight(null));
    }

    @Test
    void extractFindsStoredAndPackedEntries() throws IOException {
        byte[] first = text(300);
        byte[] second = text(7000);
        byte[] packed = bzip2(second);
        // Two filler bytes come first, so extract starts at offset 2. "first" is stored as is and
        // "second" is packed, covering both paths; "third" covers the null answer.
        byte[] archive = concat(new byte[] {9, 9},
            new byte[] {5}, "first".getBytes(), sizes(first.length, first.length), first,
            new byte[] {6}, "second".getBytes(), sizes(second.length, packed.length), packed);
        assertArrayEquals(first, ResourceLoader.extract("first", 2, archive));
        assertArrayEquals(second, ResourceLoader.extract("second", 2, archive));
        assertNull(ResourceLoader.extract("third", 2, archive));
    }

    @Test
    void assetsKeepLoadedArchivesByName() throws IOException {
        byte[] data = text(1000);
        File file = new File(dir, "media");
        Files.write(file.toPath(), concat(sizes(data.length, data.length), data));
        // Loading slot 0 raises cacheCount to 1, so findByName scans it.
        Assets.load(file.getPath(), 0, client());
        assertArrayEquals(data, Assets.findByName(file.getPath()));
        assertNull(Assets.findByName("never loaded"));
    }
}
