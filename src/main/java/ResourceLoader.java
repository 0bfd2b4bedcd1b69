/*
 * Opens resources from the file system when codeBase is null, otherwise relative to codeBase as a
 * URL. extract walks entries in order and skips each unmatched one by its stored size. It copies a
 * matching stored entry as is, or passes a packed one to Bzip2Decoder with an output sized to the
 * unpacked length.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// An archive is a run of entries from the offset on: the name's length (1 byte), the name, the unpacked and
// stored sizes (3 bytes each, as in loadArchive's header), then the stored bytes, bzip2 data when the sizes differ
public class ResourceLoader {
    public static URL codeBase;

    public static InputStream openStream(String name) throws IOException {
        if (codeBase == null)
            return new FileInputStream(name);
        return new URL(codeBase, name).openStream();
    }

    public static byte[] extract(String name, int offset, byte[] archive) {
        int pos = offset;
        while (pos < archive.length) {
            int nameLength = archive[pos] & 0xff;
            String entryName = new String(archive, pos + 1, nameLength);
            pos += 1 + nameLength;
            // The size is big-endian over 24 bits: bytes 0x01 0x86 0xA0 give 65536 + 34304 + 160 =
            // 100000, so any size is at most 16777215.
            int size = ((archive[pos] & 0xff) << 16) + ((archive[pos + 1] & 0xff) << 8) + (archive[pos + 2] & 0xff);
            int stored = ((archive[pos + 3] & 0xff) << 16) + ((archive[pos + 4] & 0xff) << 8) + (archive[pos + 5] & 0xff);
            pos += 6;
            if (entryName.equals(name)) {
                byte[] data = new byte[size];
                if (size != stored)
                    Bzip2Decoder.decompress(data, size, archive, stored, pos);
                else
                    System.arraycopy(archive, pos, data, 0, size);
                return data;
            }
            pos += stored;
        }
        // Returns null when no name matches, including when offset already starts at or past the
        // end.
        return null;
    }
}
