/**
 * Decompresses a bzip2-format stream held in a byte array into a caller-supplied buffer, keeping
 * all decoder progress in a Bzip2State. decompress sets up a fresh state and hands it to
 * decompressBlocks. For each block, decompressBlocks reads the header, symbol map, selectors and
 * Huffman tables, decodes the run and move-to-front symbols into the static Bzip2State.tt array,
 * and builds the inverse Burrows-Wheeler links there. decodeBlock then follows those links,
 * expands the four-equal-bytes run encoding and writes output until the block is used up or the
 * output is full. Every bit of input passes through readBits, which keeps a most-significant-first
 * bit buffer in the state.
 */
public class Bzip2Decoder {
    /**
     * Set once by the static initialiser and printed whenever a block has its randomised bit set.
     */
    private static String message;

    static {
        // The characters are changed in place by XOR with a key taken from a cycle of five by
        // index % 5, then the result is interned into message.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // a text of one character is decoded once before the length is checked
        boolean decodeFirst = length == 1;
        while (decodeFirst || index < length) {
            decodeFirst = false;
            int key;
            switch (index % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        message = new String(chars).intern();
    }

    /**
     * Decodes from source starting at sourceOffset into dest starting at index 0, with destLen
     * bounding how many bytes are written, and returns the count written, destLen minus the space
     * left. Each call gets a new state, but the tt array it fills is a static field reused between
     * calls.
     */
    public static int decompress(byte[] dest, int destLen, byte[] source, int sourceLen, int sourceOffset) {
        Bzip2State s = new Bzip2State();
        s.input = source;
        s.inputPos = sourceOffset;
        s.output = dest;
        s.outputPos = 0;
        s.inputLeft = sourceLen;
        s.outputLeft = destLen;
        s.bitCount = 0;
        s.bitBuffer = 0;
        s.totalInLo = 0;
        s.totalInHi = 0;
        s.totalOutLo = 0;
        s.totalOutHi = 0;
        s.blocksRead = 0;
        decompressBlocks(s);
        return destLen - s.outputLeft;
    }

    /**
     * Resumes output from the state saved by the previous step: fields are copied into locals,
     * bytes are emitted, and every local is written back at the end so a call that stops on a full
     * buffer can be continued. Bytes follow the tt links from tPos; four equal bytes are followed
     * by a count byte, so the sequence A A A A 3 B yields seven A bytes and then B.
     */
    private static void decodeBlock(Bzip2State bs) {
        byte outChar = bs.outChar;
        int runLength = bs.outRunLength;
        int used = bs.usedCount;
        int currentChar = bs.currentChar;
        int[] tt = Bzip2State.tt;
        int tPos = bs.tPos;
        byte[] output = bs.output;
        int outputPos = bs.outputPos;
        int outputLeft = bs.outputLeft;
        int outputLeftAtStart = outputLeft;
        // Decoding stops once used reaches this value; used already counts the one entry
        // decompressBlocks consumes before the first call.
        int limit = bs.blockLength + 1;
        L1:
        while (true) {
            // flush the pending run of the current character
            if (runLength > 0) {
                // Writes the pending run one byte at a time; leaving through break L1 keeps the
                // remaining runLength so the next call finishes the run first.
                while (true) {
                    if (outputLeft == 0) {
                        break L1;
                    }
                    if (runLength == 1) {
                        if (outputLeft == 0) {
                            runLength = 1;
                            break L1;
                        }
                        output[outputPos] = outChar;
                        outputPos++;
                        outputLeft--;
                        break;
                    }
                    output[outputPos] = outChar;
                    runLength--;
                    outputPos++;
                    outputLeft--;
                }
            }
            // False means the previous byte differed from the one before it; true means two equal
            // bytes have been seen and the run rules apply.
            boolean checkRun = false;
            while (true) {
                if (checkRun) {
                    // a repeated character starts a run of up to 4 plus a length byte
                    runLength = 2;
                    // Each tt entry keeps its byte in the low 8 bits and the position of the next
                    // entry in the bits above.
                    int entry = tt[tPos];
                    byte ch = (byte) (entry & 0xFF);
                    tPos = entry >> 8;
                    if (++used != limit) {
                        // A different third byte ends the run at two copies of outChar, which
                        // continue L1 then flushes.
                        if (ch != currentChar) {
                            currentChar = ch;
                        } else {
                            // At three equal bytes, a fourth equal byte means the entry after it
                            // is a count giving count + 4 copies, so a count byte of 0 gives
                            // exactly four.
                            runLength = 3;
                            entry = tt[tPos];
                            byte nextCh = (byte) (entry & 0xFF);
                            tPos = entry >> 8;
                            if (++used != limit) {
                                if (nextCh != currentChar) {
                                    currentChar = nextCh;
                                } else {
                                    entry = tt[tPos];
                                    byte runByte = (byte) (entry & 0xFF);
                                    int nextPos = entry >> 8;
                                    used++;
                                    runLength = (runByte & 0xFF) + 4;
                                    entry = tt[nextPos];
                                    // The entry after the count byte starts the next character.
                                    currentChar = (byte) (entry & 0xFF);
                                    tPos = entry >> 8;
                                    used++;
                                }
                            }
                        }
                    }
                    continue L1;
                }
                checkRun = true;
                // End of block with nothing pending; runLength 0 is what decompressBlocks checks
                // before moving to the next block.
                if (used == limit) {
                    runLength = 0;
                    break;
                }
                outChar = (byte) currentChar;
                int entry = tt[tPos];
                byte ch = (byte) (entry & 0xFF);
                tPos = entry >> 8;
                used++;
                if (ch != currentChar) {
                    currentChar = ch;
                    // With no room left the byte is kept as a run of one, so the next call writes
                    // it before reading further.
                    if (outputLeft == 0) {
                        runLength = 1;
                        break;
                    }
                    output[outputPos] = outChar;
                    outputPos++;
                    outputLeft--;
                    checkRun = false;
                } else {
                    // A repeated byte with entries still left switches to the run path on the next
                    // pass.
                    if (used != limit) {
                        continue;
                    }
                    if (outputLeft == 0) {
                        runLength = 1;
                        break;
                    }
                    output[outputPos] = outChar;
                    outputPos++;
                    outputLeft--;
                    checkRun = false;
                }
            }
            break;
        }
        // Adds the bytes written in this call to the count split over totalOutLo and totalOutHi,
        // carrying into the high word when the low word comes out below its old value.
        int previousTotal = bs.totalOutLo;
        bs.totalOutLo += outputLeftAtStart - outputLeft;
        if (bs.totalOutLo < previousTotal) {
            bs.totalOutHi++;
        }

        bs.outChar = outChar;
        bs.outRunLength = runLength;
        bs.usedCount = used;
        bs.currentChar = currentChar;
        Bzip2State.tt = tt;
        bs.tPos = tPos;
        bs.output = output;
        bs.outputPos = outputPos;
        bs.outputLeft = outputLeft;
    }

    /**
     * Decodes blocks one after another until the end-of-stream byte is read or decodeBlock stops
     * on a full output buffer. Each block is read in a fixed order: header bytes, the randomised
     * bit, a 24-bit origin, the symbol-use bitmaps, the table and selector counts, the selectors,
     * the code lengths, then the Huffman-coded symbols ending in EOB.
     */
    private static void decompressBlocks(Bzip2State s) {
        boolean breakLoops = GlobalFlags.breakLoops;
        int gMinlen = 0;
        int[] gLimit = null;
        int[] gBase = null;
        int[] gPerm = null;
        // blockSize100k is fixed at 1, so tt gets 100000 entries, allocated only when the static
        // field is still null.
        s.blockSize100k = 1;
        if (Bzip2State.tt == null) {
            Bzip2State.tt = new int[s.blockSize100k * 100000];
        }

        boolean more = true;
        while (more) {
            // A first header byte of 23 ends the stream and decoding returns.
            if (readByte(s) == 23) {
                return;
            }

            // The remaining nine header bytes are read and discarded, with blocksRead counted
            // partway through.
            readByte(s);
            readByte(s);
            readByte(s);
            readByte(s);
            readByte(s);
            ++s.blocksRead;
            readByte(s);
            readByte(s);
            readByte(s);
            readByte(s);
            if (readBit(s) != 0) {
                s.randomised = true;
                if (breakLoops) {
                    s.randomised = false;
                }
            } else {
                s.randomised = false;
            }
            // A randomised block only prints message; the decoding below is the same either way.
            if (s.randomised) {
                System.out.println(message);
            }
            // The origin is built from three bytes, most significant first: 0x00, 0x01, 0x02 give
            // 258.
            s.bwtOrigin = 0;
            byte part = readByte(s);
            s.bwtOrigin = s.bwtOrigin << 8 | part & 0xFF;
            part = readByte(s);
            s.bwtOrigin = s.bwtOrigin << 8 | part & 0xFF;
            part = readByte(s);
            s.bwtOrigin = s.bwtOrigin << 8 | part & 0xFF;
            // One bit for each range of 16 byte values tells whether that range has any byte in
            // use.
            for (int i = 0; i < 16; i++) {
                if (readBit(s) == 1) {
                    s.inUse16[i] = true;
                    if (breakLoops) {
                        s.inUse16[i] = false;
                    }
                } else {
                    s.inUse16[i] = false;
                }
                if (breakLoops) {
                    break;
                }
            }
            for (int i = 0; i < 256; i++) {
                s.inUse[i] = false;
                if (breakLoops) {
                    break;
                }
            }
            // Each range marked in use is followed by 16 bits, one per value in it; a set bit j in
            // range i marks byte i * 16 + j.
            for (int i = 0; i < 16; i++) {
                if (s.inUse16[i]) {
                    int j = 0;
                    do {
                        if (j >= 16) {
                            break;
                        }
                        if (readBit(s) == 1) {
                            s.inUse[i * 16 + j] = true;
                        }
                        j++;
                    } while (!breakLoops);
                }
                if (breakLoops) {
                    break;
                }
            }
            // seqToUnseq now lists the used byte values in ascending order, and the MTF indices
            // below refer to positions in it.
            buildSymbolMap(s);
            // The alphabet holds the two run symbols, one symbol for each MTF position from 1 to
            // symbolsInUse - 1, and EOB.
            int symbolTotal = s.symbolsInUse + 2;
            // A 3-bit table count and a 15-bit selector count follow.
            int nGroups = readBits(3, s);
            int selectorCount = readBits(15, s);
            for (int i = 0; i < selectorCount; i++) {
                int j = 0;
                // Each selector is unary coded as the number of 1 bits before a 0, so bits 110
                // give 2.
                while (readBit(s) != 0 || breakLoops) {
                    j++;
                    if (breakLoops) {
                        break;
                    }
                }
                s.selectorCodes[i] = (byte) j;
                if (breakLoops) {
                    break;
                }
            }
            // undo the move-to-front coding of the selectors
            byte[] pos = new byte[s.MAX_TABLES];
            // pos starts as the identity. Each selector value moves that table to the front and
            // the moved table becomes the selector: with pos 0,1,2 a value of 2 yields table 2 and
            // leaves pos 2,0,1.
            byte v = 0;
            while (v < nGroups) {
                pos[v] = v;
                v++;
                if (breakLoops) {
                    break;
                }
            }
            for (int i = 0; i < selectorCount; i++) {
                byte mtfValue = s.selectorCodes[i];
                byte tmp = pos[mtfValue];
                while (mtfValue > 0) {
                    pos[mtfValue] = pos[mtfValue - 1];
                    mtfValue--;
                    if (breakLoops) {
                        break;
                    }
                }
                pos[0] = tmp;
                s.selectors[i] = tmp;
                if (breakLoops) {
                    break;
                }
            }
            // code lengths are delta coded per table
            for (int t = 0; t < nGroups; t++) {
                // Each table starts from a 5-bit length. Per symbol, bit pairs 10 and 11 raise or
                // lower the length by one and a single 0 ends it, so start 5 with bits 10 0 gives
                // length 6.
                int curr = readBits(5, s);
                for (int i = 0; i < symbolTotal; i++) {
                    while (readBit(s) != 0 || breakLoops) {
                        if (readBit(s) == 0) {
                            curr++;
                            if (!breakLoops) {
                                continue;
                            }
                        }
                        curr--;
                        if (breakLoops) {
                            break;
                        }
                    }
                    s.codeLengths[t][i] = (byte) curr;
                    if (breakLoops) {
                        break;
                    }
                }
                if (breakLoops) {
                    break;
                }
            }
            // The shortest and longest lengths bound the table built by buildHuffmanTable, and
            // minLen is kept as the number of bits read first when decoding.
            for (int t = 0; t < nGroups; t++) {
                byte minLen = 32;
                byte maxLen = 0;
                for (int i = 0; i < symbolTotal; i++) {
                    if (s.codeLengths[t][i] > maxLen) {
                        maxLen = s.codeLengths[t][i];
                    }
                    if (s.codeLengths[t][i] < minLen) {
                        minLen = s.codeLengths[t][i];
                    }
                    if (breakLoops) {
                        break;
                    }
                }
                buildHuffmanTable(s.limits[t], s.bases[t], s.perms[t], s.codeLengths[t], minLen, maxLen, symbolTotal);
                s.minLengths[t] = minLen;
                if (breakLoops) {
                    break;
                }
            }
            // EOB is the last symbol of the alphabet, symbolsInUse + 1.
            int EOB = s.symbolsInUse + 1;
            // Starting with groupIndex -1 and groupRemaining 0 makes the first symbol load table
            // selectors[0]; after that a new table is chosen every 50 symbols.
            int groupIndex = -1;
            int groupRemaining = 0;
            for (int i = 0; i <= 255; i++) {
                s.symbolCounts[i] = 0;
                if (breakLoops) {
                    break;
                }
            }
            // The MTF list lives in the top 256 bytes of a 4096-byte buffer as 16 blocks of 16,
            // block g starting at mtfBase[g]. It starts as 0 to 255 in order from position 3840,
            // leaving room for the front to move down.
            int listPos = 4095;
            for (int group = 15; group >= 0; group--) {
                for (int index = 15; index >= 0; index--) {
                    s.mtfList[listPos] = (byte) (group * 16 + index);
                    listPos--;
                    if (breakLoops) {
                        break;
                    }
                }
                s.mtfBase[group] = listPos + 1;
                if (breakLoops) {
                    break;
                }
            }
            int nblock = 0;
            if (groupRemaining == 0) {
                groupIndex++;
                groupRemaining = 50;
                byte gSel = s.selectors[groupIndex];
                gMinlen = s.minLengths[gSel];
                gLimit = s.limits[gSel];
                gPerm = s.perms[gSel];
                gBase = s.bases[gSel];
            }
            groupRemaining--;
            // Huffman decoding reads minLen bits, then appends one bit at a time while the code is
            // above the limit for its length; zvec - base[zn] then indexes perm.
            int zn = gMinlen;
            int zvec = readBits(zn, s);
            while (zvec > gLimit[zn]) {
                zn++;
                zvec = zvec << 1 | readBit(s);
                if (breakLoops) {
                    break;
                }
            }
            int symbol = gPerm[zvec - gBase[zn]];
            symbols:
            while (symbol != EOB) {
                // symbols 0 and 1 encode a run of the front character
                if (symbol == 0 || symbol == 1) {
                    // es and N count in bijective base 2: symbol 0 adds N and symbol 1 adds 2N,
                    // with N doubling each time. es starts at -1 and gains one when the run ends,
                    // so symbols 0 then 1 give 1 + 4 = 5 copies.
                    int es = -1;
                    int N = 1;
                    while (true) {
                        runAdd:
                        {
                            if (symbol == 0) {
                                es += N;
                                if (!breakLoops) {
                                    break runAdd;
                                }
                            }
                            if (symbol == 1) {
                                es += 2 * N;
                            }
                        }
                        N *= 2;
                        if (groupRemaining == 0) {
                            groupIndex++;
                            groupRemaining = 50;
                            byte gSel = s.selectors[groupIndex];
                            gMinlen = s.minLengths[gSel];
                            gLimit = s.limits[gSel];
                            gPerm = s.perms[gSel];
                            gBase = s.bases[gSel];
                        }
                        groupRemaining--;
                        zn = gMinlen;
                        zvec = readBits(zn, s);
                        while (zvec > gLimit[zn]) {
                            zn++;
                            zvec = zvec << 1 | readBit(s);
                            if (breakLoops) {
                                break;
                            }
                        }
                        symbol = gPerm[zvec - gBase[zn]];
                        // The first symbol that is neither 0 nor 1 ends the run. es copies of the
                        // byte at the front of the MTF list, mapped through seqToUnseq, go into tt
                        // and its count, the list is left unchanged, and continue symbols handles
                        // the ending symbol, which may be EOB.
                        if (symbol != 0 && symbol != 1) {
                            es++;
                            byte uc = s.seqToUnseq[s.mtfList[s.mtfBase[0]] & 0xFF];
                            s.symbolCounts[uc & 0xFF] += es;
                            do {
                                if (es <= 0) {
                                    continue symbols;
                                }
                                Bzip2State.tt[nblock] = uc & 0xFF;
                                nblock++;
                                es--;
                            } while (!breakLoops);
                            break;
                        }
                    }
                }
                // Symbols from 2 up stand for MTF position symbol - 1; the entry at that position
                // is taken out and put at the front.
                int nn = symbol - 1;
                byte uc;
                mtf:
                {
                    // Inside block 0 the entries ahead of it shift back one place, four at a time
                    // while possible, then singly.
                    if (nn < 16) {
                        int pp = s.mtfBase[0];
                        uc = s.mtfList[pp + nn];
                        while (nn > 3) {
                            int z = pp + nn;
                            s.mtfList[z] = s.mtfList[z - 1];
                            s.mtfList[z - 1] = s.mtfList[z - 2];
                            s.mtfList[z - 2] = s.mtfList[z - 3];
                            s.mtfList[z - 3] = s.mtfList[z - 4];
                            nn -= 4;
                            if (breakLoops) {
                                break;
                            }
                        }
                        while (nn > 0) {
                            s.mtfList[pp + nn] = s.mtfList[pp + nn - 1];
                            nn--;
                            if (breakLoops) {
                                break;
                            }
                        }
                        s.mtfList[pp] = uc;
                        if (!breakLoops) {
                            break mtf;
                        }
                    }
                    // Beyond block 0, for example nn 20 is block 1 offset 4. The entry leaves its
                    // block, and each block from lno down to 1 moves one slot lower by taking the
                    // last entry of the block before it. Block 0 then grows at its front to hold
                    // uc, and every block keeps 16 entries.
                    int lno = nn / 16;
                    int off = nn % 16;
                    int pp = s.mtfBase[lno] + off;
                    uc = s.mtfList[pp];
                    while (pp > s.mtfBase[lno]) {
                        s.mtfList[pp] = s.mtfList[pp - 1];
                        pp--;
                        if (breakLoops) {
                            break;
                        }
                    }
                    s.mtfBase[lno]++;
                    while (lno > 0) {
                        s.mtfBase[lno]--;
                        s.mtfList[s.mtfBase[lno]] = s.mtfList[s.mtfBase[lno - 1] + 16 - 1];
                        lno--;
                        if (breakLoops) {
                            break;
                        }
                    }
                    s.mtfBase[0]--;
                    s.mtfList[s.mtfBase[0]] = uc;
                    // the list ran into the start of its buffer: repack it at the end
                    if (s.mtfBase[0] == 0) {
                        // Copies the blocks in order back to the top of the buffer and resets
                        // mtfBase, matching the initial layout.
                        int repackPos = 4095;
                        for (int group = 15; group >= 0; group--) {
                            for (int index = 15; index >= 0; index--) {
                                s.mtfList[repackPos] = s.mtfList[s.mtfBase[group] + index];
                                repackPos--;
                                if (breakLoops) {
                                    break;
                                }
                            }
                            s.mtfBase[group] = repackPos + 1;
                            if (breakLoops) {
                                break;
                            }
                        }
                    }
                }
                // The MTF entry is an index into seqToUnseq, and the byte value it maps to is what
                // gets counted and stored in tt.
                s.symbolCounts[s.seqToUnseq[uc & 0xFF] & 0xFF]++;
                Bzip2State.tt[nblock] = s.seqToUnseq[uc & 0xFF] & 0xFF;
                nblock++;
                if (groupRemaining == 0) {
                    groupIndex++;
                    groupRemaining = 50;
                    byte gSel = s.selectors[groupIndex];
                    gMinlen = s.minLengths[gSel];
                    gLimit = s.limits[gSel];
                    gPerm = s.perms[gSel];
                    gBase = s.bases[gSel];
                }
                groupRemaining--;
                zn = gMinlen;
                zvec = readBits(zn, s);
                while (zvec > gLimit[zn]) {
                    zn++;
                    zvec = zvec << 1 | readBit(s);
                    if (breakLoops) {
                        break;
                    }
                }
                symbol = gPerm[zvec - gBase[zn]];
                if (breakLoops) {
                    break;
                }
            }

            s.outRunLength = 0;
            s.outChar = 0;
            // After the two passes cumulativeCounts[b] is the number of block bytes below b; a
            // block holding only byte 97 twice and byte 98 once gives 0 for 97 and 2 for 98.
            s.cumulativeCounts[0] = 0;
            for (int i = 1; i <= 256; i++) {
                s.cumulativeCounts[i] = s.symbolCounts[i - 1];
                if (breakLoops) {
                    break;
                }
            }
            for (int i = 1; i <= 256; i++) {
                s.cumulativeCounts[i] += s.cumulativeCounts[i - 1];
                if (breakLoops) {
                    break;
                }
            }
            // build the inverse Burrows-Wheeler links in the upper bits
            for (int i = 0; i < nblock; i++) {
                // The next sorted slot for byte ch gets i in the bits above its low byte, then the
                // slot advances. The OR works because tt entries were written with byte values
                // only.
                byte ch = (byte) (Bzip2State.tt[i] & 0xFF);
                Bzip2State.tt[s.cumulativeCounts[ch & 0xFF]] |= i << 8;
                s.cumulativeCounts[ch & 0xFF]++;
                if (breakLoops) {
                    break;
                }
            }
            // Decoding starts from the entry linked at the origin; one entry is consumed here, so
            // usedCount is 1 when decodeBlock runs.
            s.tPos = Bzip2State.tt[s.bwtOrigin] >> 8;
            s.usedCount = 0;
            s.tPos = Bzip2State.tt[s.tPos];
            s.currentChar = (byte) (s.tPos & 0xFF);
            s.tPos >>= 8;
            s.usedCount++;
            s.blockLength = nblock;
            decodeBlock(s);
            // Only a block emitted in full with no run pending lets the loop read the next block;
            // otherwise the output buffer is full and decoding stops.
            if (s.usedCount == s.blockLength + 1 && s.outRunLength == 0) {
                more = true;
                if (!breakLoops) {
                    continue;
                }
            }
            more = false;
            if (breakLoops) {
                return;
            }
        }
    }

    private static byte readByte(Bzip2State s) {
        return (byte) readBits(8, s);
    }

    private static byte readBit(Bzip2State s) {
        return (byte) readBits(1, s);
    }

    /**
     * Returns the next n bits, most significant first, from an int buffer refilled a byte at a
     * time from input; bits above bitCount are masked off. With buffer bits 1011 and bitCount 4,
     * reading 3 gives 101 = 5 and leaves bitCount 1. totalInLo and totalInHi count the bytes
     * taken, carrying when the low word wraps to 0.
     */
    private static int readBits(int n, Bzip2State s) {
        int v;
        while (true) {
            if (s.bitCount >= n) {
                v = (s.bitBuffer >> (s.bitCount - n)) & ((1 << n) - 1);
                s.bitCount = s.bitCount - n;
                break;
            }
            s.bitBuffer = (s.bitBuffer << 8) | ((s.input[s.inputPos]) & 255);
            s.bitCount += 8;
            s.inputPos++;
            s.inputLeft--;
            s.totalInLo++;
            if (s.totalInLo == 0)
                s.totalInHi++;
        }
        return v;
    }

    /**
     * Gives the byte values marked in inUse consecutive indices in ascending order and counts them
     * in symbolsInUse.
     */
    private static void buildSymbolMap(Bzip2State s) {
        s.symbolsInUse = 0;
        for (int i = 0; i < 256; i++) {
            if (s.inUse[i]) {
                s.seqToUnseq[s.symbolsInUse] = (byte) i;
                s.symbolsInUse++;
            }
        }
    }

    /**
     * Builds canonical Huffman decode arrays for one table. perm lists symbols by code length,
     * with ties in symbol order; limit[i] is the largest code of length i; base[i] becomes the
     * offset from a length-i code to its perm index. Lengths A=1, B=2, C=2 give perm A,B,C,
     * limit[1]=0, limit[2]=3 and base[2]=1, so code 0 gives A, 10 gives perm[1]=B and 11 gives C.
     * base and limit need at least 23 entries.
     */
    private static void buildHuffmanTable(int[] limit, int[] base, int[] perm, byte[] length, int minLen, int maxLen, int symbolTotal) {
        int j = 0;
        for (int i = minLen; i <= maxLen; i++) {
            for (int k = 0; k < symbolTotal; k++)
                if (length[k] == i) {
                    perm[j] = k;
                    j++;
                }
        }
        for (int i = 0; i < 23; i++)
            base[i] = 0;
        // Counts symbols per length one index up, so after the prefix sums base[i] is the number
        // of symbols shorter than i.
        for (int i = 0; i < symbolTotal; i++)
            base[length[i] + 1]++;
        for (int i = 1; i < 23; i++)
            base[i] += base[i - 1];
        for (int i = 0; i < 23; i++)
            limit[i] = 0;
        int vec = 0;
        for (int i = minLen; i <= maxLen; i++) {
            vec += base[i + 1] - base[i];
            limit[i] = vec - 1;
            vec <<= 1;
        }
        for (int i = minLen + 1; i <= maxLen; i++)
            base[i] = ((limit[i - 1] + 1) << 1) - base[i];
    }
}
