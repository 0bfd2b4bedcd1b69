/**
 * Implements the ISAAC pseudo-random generator. The constructor copies the seed into results, init
 * scrambles it into the 256-word memory and calls mix once, and next hands out results one at a
 * time from the top down, calling mix for a fresh batch of 256 when they run out. accA, accB and
 * counter carry over between batches.
 */
public final class IsaacRandom {
   private int index;
   private int accA;
   private int accB;
   private int counter;
   private int[] results;
   private int[] memory = new int[256];

   /**
    * A seed longer than 256 entries throws ArrayIndexOutOfBoundsException; a shorter one leaves
    * the remaining words zero.
    */
   public IsaacRandom(int[] seed) {
      this.results = new int[256];

      for(int i = 0; i < seed.length; ++i) {
         this.results[i] = seed[i];
      }

      this.init();
   }

   public final int next() {
      // The check uses post-decrement: after init index is 256, so the first call returns
      // results[255], and a call that finds index 0 remixes and restarts at 255, so each batch
      // yields results[255] down to results[0].
      if(this.index-- == 0) {
         this.mix();
         this.index = 255;
      }

      return this.results[this.index];
   }

   private final void mix() {
      int i = 0;
      // counter grows by one per batch and feeds accB, so successive batches differ even if memory
      // repeats.
      this.accB += ++this.counter;

      while(i < 256) {
         int x = this.memory[i];
         switch(i & 3) {
         case 0:
            this.accA ^= this.accA << 13;
            break;
         case 1:
            this.accA ^= this.accA >>> 6;
            break;
         case 2:
            this.accA ^= this.accA << 2;
            break;
         case 3:
            this.accA ^= this.accA >>> 16;
         }

         // Addition binds tighter than &, so this reads the word halfway around the array, (i +
         // 128) & 255.
         this.accA += this.memory[i + 128 & 255];
         int y;
         // (x & 1020) >> 2 takes bits 2 to 9 of x as an index from 0 to 255; the next line does
         // the same with bits 10 to 17 of y.
         this.memory[i] = y = this.memory[(x & 1020) >> 2] + this.accA + this.accB;
         this.results[i] = this.accB = this.memory[(y >> 8 & 1020) >> 2] + x;
         ++i;
      }

   }

   private final void init() {
      boolean breakLoops = GlobalFlags.breakLoops;
      // -1640531527 is the ISAAC golden-ratio constant; four rounds of the shift-and-add mix below
      // scramble the eight copies before they touch the seed.
      int h = -1640531527;
      int g = -1640531527;
      int f = -1640531527;
      int e = -1640531527;
      int d = -1640531527;
      int c = -1640531527;
      int b = -1640531527;
      int a = -1640531527;
      int round = 0;

      while(round < 4) {
         int a1 = a ^ b << 11;
         int d1 = d + a1;
         int b1 = b + c ^ c >>> 2;
         int e1 = e + b1;
         int c1 = c + d1 ^ d1 << 8;
         int f1 = f + c1;
         d = d1 + e1 ^ e1 >>> 16;
         int g1 = g + d;
         e = e1 + f1 ^ f1 << 10;
         int h1 = h + e;
         f = f1 + g1 ^ g1 >>> 4;
         int a2 = a1 + f;
         g = g1 + h1 ^ h1 << 8;
         b = b1 + g;
         h = h1 + a2 ^ a2 >>> 9;
         c = c1 + h;
         a = a2 + b;
         ++round;
         if(breakLoops) {
            break;
         }
      }

      int i = 0;

      // First pass: mix the seed into memory
      while(i < 256) {
         int a1 = a + this.results[i];
         int b1 = b + this.results[i + 1];
         int c1 = c + this.results[i + 2];
         int d1 = d + this.results[i + 3];
         int e1 = e + this.results[i + 4];
         int f1 = f + this.results[i + 5];
         int g1 = g + this.results[i + 6];
         int h1 = h + this.results[i + 7];
         int a2 = a1 ^ b1 << 11;
         int d2 = d1 + a2;
         int b2 = b1 + c1 ^ c1 >>> 2;
         int e2 = e1 + b2;
         int c2 = c1 + d2 ^ d2 << 8;
         int f2 = f1 + c2;
         d = d2 + e2 ^ e2 >>> 16;
         int g2 = g1 + d;
         e = e2 + f2 ^ f2 << 10;
         int h2 = h1 + e;
         f = f2 + g2 ^ g2 >>> 4;
         int a3 = a2 + f;
         g = g2 + h2 ^ h2 << 8;
         b = b2 + g;
         h = h2 + a3 ^ a3 >>> 9;
         c = c2 + h;
         a = a3 + b;
         this.memory[i] = a;
         this.memory[i + 1] = b;
         this.memory[i + 2] = c;
         this.memory[i + 3] = d;
         this.memory[i + 4] = e;
         this.memory[i + 5] = f;
         this.memory[i + 6] = g;
         this.memory[i + 7] = h;
         i += 8;
         if(breakLoops) {
            break;
         }
      }

      // This second pass feeds the first pass's output back through the same mix.
      int j = 0;

      // Second pass: mix memory with itself
      while(j < 256) {
         int a1 = a + this.memory[j];
         int b1 = b + this.memory[j + 1];
         int c1 = c + this.memory[j + 2];
         int d1 = d + this.memory[j + 3];
         int e1 = e + this.memory[j + 4];
         int f1 = f + this.memory[j + 5];
         int g1 = g + this.memory[j + 6];
         int h1 = h + this.memory[j + 7];
         int a2 = a1 ^ b1 << 11;
         int d2 = d1 + a2;
         int b2 = b1 + c1 ^ c1 >>> 2;
         int e2 = e1 + b2;
         int c2 = c1 + d2 ^ d2 << 8;
         int f2 = f1 + c2;
         d = d2 + e2 ^ e2 >>> 16;
         int g2 = g1 + d;
         e = e2 + f2 ^ f2 << 10;
         int h2 = h1 + e;
         f = f2 + g2 ^ g2 >>> 4;
         int a3 = a2 + f;
         g = g2 + h2 ^ h2 << 8;
         b = b2 + g;
         h = h2 + a3 ^ a3 >>> 9;
         c = c2 + h;
         a = a3 + b;
         this.memory[j] = a;
         this.memory[j + 1] = b;
         this.memory[j + 2] = c;
         this.memory[j + 3] = d;
         this.memory[j + 4] = e;
         this.memory[j + 5] = f;
         this.memory[j + 6] = g;
         this.memory[j + 7] = h;
         j += 8;
         if(breakLoops) {
            break;
         }
      }

      this.mix();
      // 256 makes the next call decrement to 255 and serve the batch that mix has just produced.
      this.index = 256;
   }
}
