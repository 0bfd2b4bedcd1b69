public class Bzip2Decoder {
    private static String message;

    static {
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

    public static int decompress(byte[] dest, int destLen, byte[] source, int max, int sourceOffset) {
        Bzip2State s = new Bzip2State();
        s.blockBytes = source;
        s.nblock = sourceOffset;
        s.selectorMtf = dest;
        s.rTPos = 0;
        s.nblockMax = max;
        s.groupNo = destLen;
        s.alphaSize = 0;
        s.nInUse = 0;
        s.origPtr = 0;
        s.rNToGo = 0;
        s.groupPos = 0;
        s.nSelectors = 0;
        s.nextSym = 0;
        decompressBlocks(s);
        return destLen - s.groupNo;
    }

    private static void decodeBlock(Bzip2State bs) {
        byte ch2 = bs.outChar;
        int i2 = bs.outRunLength;
        int j2 = bs.usedCount;
        int chPrev = bs.currentChar;
        int[] tt = Bzip2State.mtfSymbolSpace;
        int tPos = bs.tPos;
        byte[] ll8 = bs.selectorMtf;
        int k = bs.rTPos;
        int out = bs.groupNo;
        int outShadow = out;
        int limit = bs.blockLength + 1;
        L1:
        while (true) {
            // flush the pending run of the current character
            if (i2 > 0) {
                while (true) {
                    if (out == 0) {
                        break L1;
                    }
                    if (i2 == 1) {
                        if (out == 0) {
                            i2 = 1;
                            break L1;
                        }
                        ll8[k] = ch2;
                        k++;
                        out--;
                        break;
                    }
                    ll8[k] = ch2;
                    i2--;
                    k++;
                    out--;
                }
            }
            boolean checkRun = false;
            while (true) {
                if (checkRun) {
                    // a repeated character starts a run of up to 4 plus a length byte
                    i2 = 2;
                    int entry = tt[tPos];
                    byte ch = (byte) (entry & 0xFF);
                    tPos = entry >> 8;
                    if (++j2 != limit) {
                        if (ch != chPrev) {
                            chPrev = ch;
                        } else {
                            i2 = 3;
                            entry = tt[tPos];
                            byte chl2 = (byte) (entry & 0xFF);
                            tPos = entry >> 8;
                            if (++j2 != limit) {
                                if (chl2 != chPrev) {
                                    chPrev = chl2;
                                } else {
                                    entry = tt[tPos];
                                    byte runByte = (byte) (entry & 0xFF);
                                    int nextPos = entry >> 8;
                                    j2++;
                                    i2 = (runByte & 0xFF) + 4;
                                    entry = tt[nextPos];
                                    chPrev = (byte) (entry & 0xFF);
                                    tPos = entry >> 8;
                                    j2++;
                                }
                            }
                        }
                    }
                    continue L1;
                }
                checkRun = true;
                if (j2 == limit) {
                    i2 = 0;
                    break;
                }
                ch2 = (byte) chPrev;
                int entry = tt[tPos];
                byte ch = (byte) (entry & 0xFF);
                tPos = entry >> 8;
                j2++;
                if (ch != chPrev) {
                    chPrev = ch;
                    if (out == 0) {
                        i2 = 1;
                        break;
                    }
                    ll8[k] = ch2;
                    k++;
                    out--;
                    checkRun = false;
                } else {
                    if (j2 != limit) {
                        continue;
                    }
                    if (out == 0) {
                        i2 = 1;
                        break;
                    }
                    ll8[k] = ch2;
                    k++;
                    out--;
                    checkRun = false;
                }
            }
            break;
        }
        int previousTotal = bs.groupPos;
        bs.groupPos += outShadow - out;
        if (bs.groupPos < previousTotal) {
            bs.nSelectors++;
        }

        bs.outChar = ch2;
        bs.outRunLength = i2;
        bs.usedCount = j2;
        bs.currentChar = chPrev;
        Bzip2State.mtfSymbolSpace = tt;
        bs.tPos = tPos;
        bs.selectorMtf = ll8;
        bs.rTPos = k;
        bs.groupNo = out;
    }

    private static void decompressBlocks(Bzip2State s) {
        boolean breakLoops = GlobalFlags.breakLoops;
        int gMinlen = 0;
        int[] gLimit = null;
        int[] gBase = null;
        int[] gPerm = null;
        s.blockSize100k = 1;
        if (Bzip2State.mtfSymbolSpace == null) {
            Bzip2State.mtfSymbolSpace = new int[s.blockSize100k * 100000];
        }

        boolean more = true;
        while (more) {
            if (readByte(s) == 23) {
                return;
            }

            readByte(s);
            readByte(s);
            readByte(s);
            readByte(s);
            readByte(s);
            ++s.nextSym;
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
            if (s.randomised) {
                System.out.println(message);
            }
            s.bwtOrigin = 0;
            byte part = readByte(s);
            s.bwtOrigin = s.bwtOrigin << 8 | part & 0xFF;
            part = readByte(s);
            s.bwtOrigin = s.bwtOrigin << 8 | part & 0xFF;
            part = readByte(s);
            s.bwtOrigin = s.bwtOrigin << 8 | part & 0xFF;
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
            buildSymbolMap(s);
            int symbolTotal = s.symbolsInUse + 2;
            int nGroups = readBits(3, s);
            int selectorCount = readBits(15, s);
            for (int i = 0; i < selectorCount; i++) {
                int j = 0;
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
            int EOB = s.symbolsInUse + 1;
            int groupIndex = -1;
            int groupRemaining = 0;
            for (int i = 0; i <= 255; i++) {
                s.symbolCounts[i] = 0;
                if (breakLoops) {
                    break;
                }
            }
            int k1 = 4095;
            for (int i20 = 15; i20 >= 0; i20--) {
                for (int j20 = 15; j20 >= 0; j20--) {
                    s.mtfList[k1] = (byte) (i20 * 16 + j20);
                    k1--;
                    if (breakLoops) {
                        break;
                    }
                }
                s.mtfBase[i20] = k1 + 1;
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
                        if (symbol != 0 && symbol != 1) {
                            es++;
                            byte uc = s.seqToUnseq[s.mtfList[s.mtfBase[0]] & 0xFF];
                            s.symbolCounts[uc & 0xFF] += es;
                            do {
                                if (es <= 0) {
                                    continue symbols;
                                }
                                Bzip2State.mtfSymbolSpace[nblock] = uc & 0xFF;
                                nblock++;
                                es--;
                            } while (!breakLoops);
                            break;
                        }
                    }
                }
                int nn = symbol - 1;
                byte uc;
                mtf:
                {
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
                        int k22 = 4095;
                        for (int i2a = 15; i2a >= 0; i2a--) {
                            for (int j2a = 15; j2a >= 0; j2a--) {
                                s.mtfList[k22] = s.mtfList[s.mtfBase[i2a] + j2a];
                                k22--;
                                if (breakLoops) {
                                    break;
                                }
                            }
                            s.mtfBase[i2a] = k22 + 1;
                            if (breakLoops) {
                                break;
                            }
                        }
                    }
                }
                s.symbolCounts[s.seqToUnseq[uc & 0xFF] & 0xFF]++;
                Bzip2State.mtfSymbolSpace[nblock] = s.seqToUnseq[uc & 0xFF] & 0xFF;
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
                byte ch = (byte) (Bzip2State.mtfSymbolSpace[i] & 0xFF);
                Bzip2State.mtfSymbolSpace[s.cumulativeCounts[ch & 0xFF]] |= i << 8;
                s.cumulativeCounts[ch & 0xFF]++;
                if (breakLoops) {
                    break;
                }
            }
            s.tPos = Bzip2State.mtfSymbolSpace[s.bwtOrigin] >> 8;
            s.usedCount = 0;
            s.tPos = Bzip2State.mtfSymbolSpace[s.tPos];
            s.currentChar = (byte) (s.tPos & 0xFF);
            s.tPos >>= 8;
            s.usedCount++;
            s.blockLength = nblock;
            decodeBlock(s);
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

    private static int readBits(int n, Bzip2State s) {
        int v;
        while (true) {
            if (s.alphaSize >= n) {
                v = (s.nInUse >> (s.alphaSize - n)) & ((1 << n) - 1);
                s.alphaSize = s.alphaSize - n;
                break;
            }
            s.nInUse = (s.nInUse << 8) | ((s.blockBytes[s.nblock]) & 255);
            s.alphaSize += 8;
            s.nblock++;
            s.nblockMax--;
            s.origPtr++;
            if (s.origPtr == 0)
                s.rNToGo++;
        }
        return v;
    }

    private static void buildSymbolMap(Bzip2State s) {
        s.symbolsInUse = 0;
        for (int i = 0; i < 256; i++) {
            if (s.inUse[i]) {
                s.seqToUnseq[s.symbolsInUse] = (byte) i;
                s.symbolsInUse++;
            }
        }
    }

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
