package app.stream;

public final class RandomGenerator {
    private final int[] memory = new int[256];
    private final int[] results;
    private int lastResult;
    private int available;
    private int accumulator;
    private int step;

    public RandomGenerator(int[] seed) {
        this.results = new int[256];
        // A seed longer than 256 ints makes arraycopy throw; a shorter one leaves the rest of
        // results at zero.
        System.arraycopy(seed, 0, this.results, 0, seed.length);
        this.initialize();
    }

    /**
     * XORs characters from last to first, alternating mask2 and mask1, so the last character
     * always takes mask2 and the output keeps the input's length.
     */
    public static String deobfuscateString(String encoded) {
        int check = 4 << 4 ^ (2 ^ 5);
        int len = encoded.length();
        char[] result = new char[len];
        int mask1 = (3 ^ 5) << 4 ^ (3 ^ 5) << 1;
        int index = len - 1;
        int mask2 = (2 ^ 5) << 4 ^ 5 << 1;
        while (index >= 0) {
            result[index] = (char)(encoded.charAt(index--) ^ mask2);
            if (index < 0) break;
            result[index] = (char)(encoded.charAt(index) ^ mask1);
            --index;
        }
        return new String(result);
    }

    /**
     * Advances step by one and adds it to lastResult, then rewrites every memory word and result.
     * For word c, the accumulator is mixed by a shift picked by c & 3 (left 13, right 6, left 2,
     * right 16) and then by the word 128 places on, wrapping at 256.
     */
    private void generate() {
        int a;
        this.step += 1;
        this.lastResult += this.step;
        int b = 0;
        int c = 0;
        while (c < 256) {
            a = this.memory[c];
            b = (c & 3) == 0 ? (this.accumulator ^= this.accumulator << 13) : ((c & 3) == 1 ? (this.accumulator ^= this.accumulator >>> 6) : ((c & 3) == 2 ? (this.accumulator ^= this.accumulator << 2) : ((c & 3) == 3 ? (this.accumulator ^= this.accumulator >>> 16) : this.accumulator)));
            this.accumulator = b = this.memory[c + 128 & 0xFF] + b;
            // (a & 1020) >> 2 turns bits 2 to 9 into an index from 0 to 255; for example, a = 1028
            // masks to 4 and shifts to index 1. The result then picks its word from bits 10 to 17
            // of the new value the same way.
            this.memory[c] = b = this.memory[(a & 1020) >> 2] + b + this.lastResult;
            this.results[c] = this.lastResult = this.memory[(b >> 8 & 1020) >> 2] + a;
            ++c;
        }
    }

    private void initialize() {
        int a = -1640531527;
        int b = -1640531527;
        int c = -1640531527;
        int d = -1640531527;
        int e = -1640531527;
        int f = -1640531527;
        int g = -1640531527;
        int h = -1640531527;
        int i = 0;
        while (i < 4) {
            a ^= b << 11;
            d += a;
            b += c;
            b ^= c >>> 2;
            e += b;
            c += d;
            c ^= d << 8;
            f += c;
            d += e;
            d ^= e >>> 16;
            g += d;
            e += f;
            e ^= f << 10;
            h += e;
            f += g;
            f ^= g >>> 4;
            a += f;
            g += h;
            g ^= h << 8;
            b += g;
            h += a;
            h ^= a >>> 9;
            c += h;
            a += b;
            ++i;
        }
        // Adds the seed eight words at a time, mixes them and stores them into memory; the next
        // loop repeats this over the memory just filled, carrying the eight words on.
        for (i = 0; i < 256; i += 8) {
            a += this.results[i];
            b += this.results[i + 1];
            c += this.results[i + 2];
            d += this.results[i + 3];
            e += this.results[i + 4];
            f += this.results[i + 5];
            g += this.results[i + 6];
            h += this.results[i + 7];
            a ^= b << 11;
            d += a;
            b += c;
            b ^= c >>> 2;
            e += b;
            c += d;
            c ^= d << 8;
            f += c;
            d += e;
            d ^= e >>> 16;
            g += d;
            e += f;
            e ^= f << 10;
            h += e;
            f += g;
            f ^= g >>> 4;
            a += f;
            g += h;
            g ^= h << 8;
            b += g;
            h += a;
            h ^= a >>> 9;
            c += h;
            a += b;
            this.memory[i] = a;
            this.memory[i + 1] = b;
            this.memory[i + 2] = c;
            this.memory[i + 3] = d;
            this.memory[i + 4] = e;
            this.memory[i + 5] = f;
            this.memory[i + 6] = g;
            this.memory[i + 7] = h;
        }
        for (i = 0; i < 256; i += 8) {
            a += this.memory[i];
            b += this.memory[i + 1];
            c += this.memory[i + 2];
            d += this.memory[i + 3];
            e += this.memory[i + 4];
            f += this.memory[i + 5];
            g += this.memory[i + 6];
            h += this.memory[i + 7];
            a ^= b << 11;
            d += a;
            b += c;
            b ^= c >>> 2;
            e += b;
            c += d;
            c ^= d << 8;
            f += c;
            d += e;
            d ^= e >>> 16;
            g += d;
            e += f;
            e ^= f << 10;
            h += e;
            f += g;
            f ^= g >>> 4;
            a += f;
            g += h;
            g ^= h << 8;
            b += g;
            h += a;
            h ^= a >>> 9;
            c += h;
            a += b;
            this.memory[i] = a;
            this.memory[i + 1] = b;
            this.memory[i + 2] = c;
            this.memory[i + 3] = d;
            this.memory[i + 4] = e;
            this.memory[i + 5] = f;
            this.memory[i + 6] = g;
            this.memory[i + 7] = h;
        }
        this.generate();
        this.available = 256;
    }

    /**
     * available is decremented before indexing, so a batch is read from results[255] down to
     * results[0]; the call after results[0] sees zero, generates a new batch and restarts at 255.
     */
    public int nextInt() {
        if (this.available-- == 0) {
            this.generate();
            this.available = 255;
        }
        return this.results[this.available];
    }
}
