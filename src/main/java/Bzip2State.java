class Bzip2State {
   boolean blockRandomised;
   boolean[] inUse;
   boolean[] inUse16;
   byte blockSize100k;
   byte[] blockBytes;
   byte[] selectorMtf;
   byte[] seqToUnseq;
   byte[] block;
   byte[] bufferA;
   byte[] bufferB;
   byte[][] codeLengths;
   final int MAX_BLOCK_BYTES = 4096;
   final int GROUP_SIZE = 16;
   final int MAX_MATCH = 258;
   final int MAX_CODE_LEN = 23;
   final int RUN_A = 1;
   final int MAX_TABLES = 6;
   final int GROUP_SKIP = 50;
   final int MIN_TABLES = 4;
   final int MAX_SELECTORS_BUF = 18002;
   int nblock;
   int nblockMax;
   int origPtr;
   int rNToGo;
   int rTPos;
   int groupNo;
   int groupPos;
   int nSelectors;
   int nMTF;
   int nInUse;
   int alphaSize;
   int EOB;
   int nextSym;
   int lastSym;
   int minLen;
   int maxLen;
   int tableCount;
   int selectorCount;
   int blockCount;
   int[] unzftab;
   int[] cftab;
   int[] cftabCopy;
   public static int[] mtfSymbolSpace;
   int[] rangeCounts;
   int[] selectorLens;
   int[][] limit;
   int[][] base;
   int[][] perm;


   Bzip2State() {
      this.unzftab = new int[256];
      this.cftab = new int[257];
      this.cftabCopy = new int[257];
      this.inUse = new boolean[256];
      this.inUse16 = new boolean[16];
      this.seqToUnseq = new byte[256];
      this.block = new byte[4096];
      this.rangeCounts = new int[16];
      this.bufferA = new byte[18002];
      this.bufferB = new byte[18002];
      this.codeLengths = new byte[6][258];
      this.limit = new int[6][258];
      this.base = new int[6][258];
      this.perm = new int[6][258];
      this.selectorLens = new int[6];
   }
}
