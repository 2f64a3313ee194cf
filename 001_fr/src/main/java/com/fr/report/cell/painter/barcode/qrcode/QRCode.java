/*
 * Turns a byte array into a QR Code symbol, a square boolean matrix. calQrcode checks or picks the
 * version, builds the bit stream (mode, length, data, terminator, padding), splits it into
 * Reed-Solomon blocks and interleaves them. It then draws the function patterns, lays the
 * codewords in zigzag column pairs, and tries all eight masks, keeping the one with the lowest
 * penalty. The fields size, modules and isFunction are working state that each call rebuilds and
 * every drawing helper reads. Error level and version are read only inside calQrcode, so the
 * setters take effect on the next call.
 */
package com.fr.report.cell.painter.barcode.qrcode;

/**
 * 二维码(QR Code)编码器, 按字节方式编码.
 * <p/>
 * 用法: 设好纠错级别('L', 'M', 'Q', 'H')和版本(1-40), calQrcode 把内容编成模块矩阵, 结果按[x][y]取, true为深色.
 * 内容放不下指定的版本时抛出 IllegalArgumentException, 调用处可以换大一些的版本再试.
 * 掩码按标准的四条罚分规则选罚分最少的.
 */
public class QRCode {

    /**
     * Indexed as [level][version], with rows in levelIndex order (L, M, Q, H); column 0 holds -1
     * so versions 1 to 40 index directly. For example, version 1 at M gives 10 ECC codewords per
     * block.
     */
    private static final int[][] ECC_CODEWORDS_PER_BLOCK = {
            // L
            {-1, 7, 10, 15, 20, 26, 18, 20, 24, 30, 18, 20, 24, 26, 30, 22, 24, 28, 30, 28, 28, 28, 28, 30, 30, 26, 28, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
            // M
            {-1, 10, 16, 26, 18, 24, 16, 18, 22, 22, 26, 30, 22, 22, 24, 24, 28, 28, 26, 26, 26, 26, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28},
            // Q
            {-1, 13, 22, 18, 26, 18, 24, 18, 22, 20, 24, 28, 26, 24, 20, 30, 24, 28, 28, 26, 30, 28, 30, 30, 30, 30, 28, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
            // H
            {-1, 17, 28, 22, 16, 22, 28, 26, 26, 24, 28, 24, 28, 22, 24, 24, 30, 28, 28, 26, 28, 30, 24, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
    };

    /**
     * Same indexing as the ECC table; each entry is how many blocks the codewords are split into,
     * for example 4 blocks for version 5 at Q.
     */
    private static final int[][] NUM_ERROR_CORRECTION_BLOCKS = {
            {-1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 4, 4, 4, 4, 4, 6, 6, 6, 6, 7, 8, 8, 9, 9, 10, 12, 12, 12, 13, 14, 15, 16, 17, 18, 19, 19, 20, 21, 22, 24, 25},
            {-1, 1, 1, 1, 2, 2, 4, 4, 4, 5, 5, 5, 8, 9, 9, 10, 10, 11, 13, 14, 16, 17, 17, 18, 20, 21, 23, 25, 26, 28, 29, 31, 33, 35, 37, 38, 40, 43, 45, 47, 49},
            {-1, 1, 1, 2, 2, 4, 4, 6, 6, 8, 8, 8, 10, 12, 16, 12, 17, 16, 18, 21, 20, 23, 23, 25, 27, 29, 34, 34, 35, 38, 40, 43, 45, 48, 51, 53, 56, 59, 62, 65, 68},
            {-1, 1, 1, 2, 4, 4, 4, 5, 6, 8, 8, 11, 11, 16, 16, 18, 16, 19, 21, 25, 25, 25, 34, 30, 32, 35, 37, 40, 42, 45, 48, 51, 54, 57, 60, 63, 66, 70, 74, 77, 81},
    };

    /**
     * 格式信息中纠错级别的两位: L=01, M=00, Q=11, H=10
     */
    private static final int[] FORMAT_BITS = {1, 0, 3, 2};

    private char errorCorrect = 'M';
    private char encodeMode = 'B';
    private int version = 0;

    /**
     * The side length in modules, 4 * version + 17, set before any drawing helper runs because
     * they all use it.
     */
    private int size;
    /**
     * Indexed [y][x], the reverse of the matrix that calQrcode returns.
     */
    private boolean[][] modules;
    /**
     * Marks modules owned by finder, timing, alignment, format and version patterns, which
     * drawCodewords and applyMask must skip.
     */
    private boolean[][] isFunction;

    public QRCode() {
    }

    public void setQrcodeErrorCorrect(char errorCorrect) {
        this.errorCorrect = errorCorrect;
    }

    /**
     * 只支持字节方式('B'), 其它方式也按字节编码
     */
    public void setQrcodeEncodeMode(char encodeMode) {
        this.encodeMode = encodeMode;
    }

    /**
     * @param version 1-40; 0表示按内容选最小的版本
     */
    public void setQrcodeVersion(int version) {
        this.version = version;
    }

    /**
     * 编码
     *
     * @param data 内容
     * @return 模块矩阵, 按[x][y]取
     */
    public boolean[][] calQrcode(byte[] data) {
        // A null input is encoded as an empty message.
        if (data == null) {
            data = new byte[0];
        }
        int ecl = levelIndex(errorCorrect);
        int ver = version;
        // Zero or a negative version means choosing the smallest version that fits. If none does,
        // the loop leaves ver at 41 and the range check below throws.
        if (ver <= 0) {
            for (ver = 1; ver <= 40; ver++) {
                if (dataBitsNeeded(data.length, ver) <= getNumDataCodewords(ver, ecl) * 8) {
                    break;
                }
            }
        }
        if (ver < 1 || ver > 40) {
            throw new IllegalArgumentException("QR code version out of range: " + ver);
        }
        // For version 1 at M: 208 raw modules / 8 = 26 codewords, minus 10 ECC gives 16 data
        // codewords, so 128 bits; at 12 + 8n bits that allows at most 14 bytes.
        int capacityBits = getNumDataCodewords(ver, ecl) * 8;
        if (dataBitsNeeded(data.length, ver) > capacityBits) {
            throw new IllegalArgumentException("Data too long for QR code version " + ver);
        }

        // 数据位: 方式, 长度, 内容, 结束符, 补齐
        BitBuffer bb = new BitBuffer();
        // The 4-bit mode indicator 0100 for byte mode.
        bb.append(4, 4);
        // The byte-count field is 8 bits below version 10 and 16 bits from version 10 up, matching
        // dataBitsNeeded.
        bb.append(data.length, ver < 10 ? 8 : 16);
        for (int i = 0; i < data.length; i++) {
            bb.append(data[i] & 0xFF, 8);
        }
        // Up to four zero bits as a terminator, fewer when less room is left; with 14 bytes in
        // version 1 at M, 124 bits are used and all four fit, reaching exactly 128.
        bb.append(0, Math.min(4, capacityBits - bb.length));
        // Pads with zeros to the next byte boundary; (8 - len % 8) % 8 gives 0 when already
        // aligned.
        bb.append(0, (8 - bb.length % 8) % 8);
        // XORing with 0xEC ^ 0x11 switches the pad byte between 0xEC and 0x11 each round until the
        // capacity is filled.
        for (int pad = 0xEC; bb.length < capacityBits; pad ^= 0xEC ^ 0x11) {
            bb.append(pad, 8);
        }
        byte[] dataCodewords = new byte[bb.length / 8];
        for (int i = 0; i < bb.length; i++) {
            if (bb.get(i)) {
                // Packs bits first-in to the most significant bit, so bit 0 of the stream is the
                // top bit of byte 0.
                dataCodewords[i >>> 3] |= 1 << (7 - (i & 7));
            }
        }

        byte[] allCodewords = addEccAndInterleave(dataCodewords, ver, ecl);

        // For example, version 1 gives 21 x 21 and version 40 gives 177 x 177.
        size = ver * 4 + 17;
        modules = new boolean[size][size];
        isFunction = new boolean[size][size];
        // Function patterns must be drawn first, because drawCodewords fills only modules that
        // isFunction leaves free.
        drawFunctionPatterns(ver);
        drawCodewords(allCodewords);

        int bestMask = 0;
        int minPenalty = Integer.MAX_VALUE;
        // applyMask is an XOR, so running it a second time at the end of each round undoes it;
        // each mask is scored with its own format bits in place. Because the test is a strict
        // less-than, the lowest-numbered mask wins a tie.
        for (int mask = 0; mask < 8; mask++) {
            applyMask(mask);
            drawFormatBits(ecl, mask);
            int penalty = getPenaltyScore();
            if (penalty < minPenalty) {
                bestMask = mask;
                minPenalty = penalty;
            }
            applyMask(mask);
        }
        // Reapplies the winner and rewrites its format bits, since the last loop round left mask
        // 7's format bits drawn.
        applyMask(bestMask);
        drawFormatBits(ecl, bestMask);

        boolean[][] result = new boolean[size][size];
        // Transposes the [y][x] working grid into the [x][y] layout that callers read.
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                result[x][y] = modules[y][x];
            }
        }
        return result;
    }

    /**
     * Case-insensitive; any character other than L, Q or H falls back to M (index 1).
     */
    private static int levelIndex(char c) {
        switch (Character.toUpperCase(c)) {
            case 'L':
                return 0;
            case 'Q':
                return 2;
            case 'H':
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Header plus payload bits: 4 mode bits, an 8- or 16-bit length, then 8 bits per byte, for
     * example 4 + 8 + 80 = 92 for 10 bytes below version 10.
     */
    private static int dataBitsNeeded(int length, int ver) {
        return 4 + (ver < 10 ? 8 : 16) + length * 8;
    }

    // ---------------- 纠错码 ----------------

    private static int getNumRawDataModules(int ver) {
        // Counts modules left for data and ECC once function patterns are taken out. Version 1
        // gives 208; version 2 gives 384 - 25 = 359; from version 7 on, 36 more are removed for
        // the version blocks.
        int result = (16 * ver + 128) * ver + 64;
        if (ver >= 2) {
            int numAlign = ver / 7 + 2;
            result -= (25 * numAlign - 10) * numAlign - 55;
            if (ver >= 7) {
                result -= 36;
            }
        }
        return result;
    }

    private static int getNumDataCodewords(int ver, int ecl) {
        // Data capacity in codewords: raw codewords minus ECC per block times block count, for
        // example 26 - 10 * 1 = 16 for version 1 at M.
        return getNumRawDataModules(ver) / 8 - ECC_CODEWORDS_PER_BLOCK[ecl][ver] * NUM_ERROR_CORRECTION_BLOCKS[ecl][ver];
    }

    private static byte[] addEccAndInterleave(byte[] data, int ver, int ecl) {
        int numBlocks = NUM_ERROR_CORRECTION_BLOCKS[ecl][ver];
        int blockEccLen = ECC_CODEWORDS_PER_BLOCK[ecl][ver];
        int rawCodewords = getNumRawDataModules(ver) / 8;
        // Blocks that get one data codeword fewer come first. For version 5 at Q: 134 raw
        // codewords in 4 blocks gives 2 short blocks of 33 (15 data + 18 ECC) and 2 long ones of
        // 34 (16 data + 18 ECC), totalling 62 data codewords.
        int numShortBlocks = numBlocks - rawCodewords % numBlocks;
        int shortBlockLen = rawCodewords / numBlocks;

        byte[][] blocks = new byte[numBlocks][];
        byte[] divisor = reedSolomonComputeDivisor(blockEccLen);
        for (int i = 0, k = 0; i < numBlocks; i++) {
            int datLen = shortBlockLen - blockEccLen + (i < numShortBlocks ? 0 : 1);
            byte[] dat = new byte[datLen];
            System.arraycopy(data, k, dat, 0, datLen);
            k += datLen;
            // Every block is shortBlockLen + 1 long with ECC at the end, so a short block leaves
            // an unused zero byte just after its data.
            byte[] block = new byte[shortBlockLen + 1];
            System.arraycopy(dat, 0, block, 0, datLen);
            byte[] ecc = reedSolomonComputeRemainder(dat, divisor);
            System.arraycopy(ecc, 0, block, block.length - blockEccLen, ecc.length);
            blocks[i] = block;
        }

        byte[] result = new byte[rawCodewords];
        // Interleaves column by column: byte i of block 0, then of block 1, and so on, dropping
        // the gap byte of short blocks so exactly rawCodewords bytes come out.
        for (int i = 0, k = 0; i < blocks[0].length; i++) {
            for (int j = 0; j < blocks.length; j++) {
                // 短块在数据末尾少一个字节, 跳过那个位置
                if (i != shortBlockLen - blockEccLen || j >= numShortBlocks) {
                    result[k] = blocks[j][i];
                    k++;
                }
            }
        }
        return result;
    }

    /**
     * Builds the generator polynomial as the product of (x - 2^i) for i below degree, highest
     * coefficient first with the leading 1 left out. For degree 2 it goes [0,1] -> [1,1] -> [3,2],
     * that is x^2 + 3x + 2.
     */
    private static byte[] reedSolomonComputeDivisor(int degree) {
        byte[] result = new byte[degree];
        result[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < result.length; j++) {
                result[j] = (byte) reedSolomonMultiply(result[j] & 0xFF, root);
                if (j + 1 < result.length) {
                    result[j] ^= result[j + 1];
                }
            }
            root = reedSolomonMultiply(root, 0x02);
        }
        return result;
    }

    /**
     * Polynomial long division as a shift register: each data byte, XORed with the current top
     * remainder byte, gives the factor by which the divisor is added after shifting left one
     * place. The result has as many bytes as the divisor, one per ECC codeword.
     */
    private static byte[] reedSolomonComputeRemainder(byte[] data, byte[] divisor) {
        byte[] result = new byte[divisor.length];
        for (int i = 0; i < data.length; i++) {
            int factor = (data[i] ^ result[0]) & 0xFF;
            System.arraycopy(result, 1, result, 0, result.length - 1);
            result[result.length - 1] = 0;
            for (int j = 0; j < result.length; j++) {
                result[j] ^= reedSolomonMultiply(divisor[j] & 0xFF, factor);
            }
        }
        return result;
    }

    /**
     * Multiplies in GF(256) bit by bit from the top bit of y: each step doubles z, XORing with
     * 0x11D when it overflows 8 bits, then adds x if that bit of y is set. Both inputs must be 0
     * to 255, which is why callers mask with 0xFF; for example multiply(2, 2) returns 4.
     */
    private static int reedSolomonMultiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    // ---------------- 图形 ----------------

    private void setFunctionModule(int x, int y, boolean dark) {
        // Takes (x, y) but stores at [y][x], and marks the module as function so later codeword
        // and mask passes skip it.
        modules[y][x] = dark;
        isFunction[y][x] = true;
    }

    private void drawFunctionPatterns(int ver) {
        // Timing patterns on row 6 and column 6, dark on even positions; finder and alignment
        // patterns drawn afterwards overwrite the parts they cover.
        for (int i = 0; i < size; i++) {
            setFunctionModule(6, i, i % 2 == 0);
            setFunctionModule(i, 6, i % 2 == 0);
        }
        // Finder centres sit 3 modules in from three corners; the 9 x 9 square drawn around each
        // includes the light separator and is clipped at the edge of the symbol.
        drawFinderPattern(3, 3);
        drawFinderPattern(size - 4, 3);
        drawFinderPattern(3, size - 4);

        int[] alignPos = getAlignmentPatternPositions(ver);
        int numAlign = alignPos.length;
        for (int i = 0; i < numAlign; i++) {
            for (int j = 0; j < numAlign; j++) {
                // Leaves out the three grid positions that would overlap finder patterns; every
                // other position gets an alignment pattern.
                if (!(i == 0 && j == 0 || i == 0 && j == numAlign - 1 || i == numAlign - 1 && j == 0)) {
                    drawAlignmentPattern(alignPos[i], alignPos[j]);
                }
            }
        }
        // 先占住格式信息的位置, 选掩码时再写
        drawFormatBits(0, 0);
        // Drawn in the function phase so its modules are marked as function before codewords are
        // placed.
        drawVersion(ver);
    }

    private void drawFinderPattern(int x, int y) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int dist = Math.max(Math.abs(dx), Math.abs(dy));
                int xx = x + dx, yy = y + dy;
                if (0 <= xx && xx < size && 0 <= yy && yy < size) {
                    // By ring distance from the centre: 0 to 1 dark (3 x 3 core), 2 light, 3 dark,
                    // 4 light separator.
                    setFunctionModule(xx, yy, dist != 2 && dist != 4);
                }
            }
        }
    }

    private void drawAlignmentPattern(int x, int y) {
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                // A 5 x 5 square with a dark centre, a light ring at distance 1 and a dark outer
                // ring.
                setFunctionModule(x + dx, y + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
            }
        }
    }

    private int[] getAlignmentPatternPositions(int ver) {
        if (ver == 1) {
            return new int[0];
        }
        int numAlign = ver / 7 + 2;
        // Version 32 gets a step of 26 outright; other versions use the formula, for example
        // version 7: (28 + 6 + 1) / 4 * 2 = 16.
        int step = (ver == 32) ? 26 : (ver * 4 + numAlign * 2 + 1) / (numAlign * 2 - 2) * 2;
        int[] result = new int[numAlign];
        result[0] = 6;
        // Fills from the last position, size - 7, downward by step, with the first always at 6.
        // Version 2 gives {6, 18}; version 7 gives {6, 22, 38}.
        for (int i = result.length - 1, pos = size - 7; i >= 1; i--, pos -= step) {
            result[i] = pos;
        }
        return result;
    }

    private void drawFormatBits(int ecl, int mask) {
        // Five data bits: two level bits from FORMAT_BITS, then three mask bits.
        int data = FORMAT_BITS[ecl] << 3 | mask;
        int rem = data;
        for (int i = 0; i < 10; i++) {
            // Appends a 10-bit BCH remainder, reducing by 0x537 whenever bit 10 is set, so bits
            // ends up 15 bits long.
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        // The XOR with 0x5412 is applied to the whole 15-bit word after the remainder is added.
        int bits = (data << 10 | rem) ^ 0x5412;

        // First copy around the top-left finder: bits 0 to 5 down column 8, bits 6 to 8 around the
        // corner (skipping timing row and column 6), bits 9 to 14 leftward along row 8.
        for (int i = 0; i <= 5; i++) {
            setFunctionModule(8, i, bit(bits, i));
        }
        setFunctionModule(8, 7, bit(bits, 6));
        setFunctionModule(8, 8, bit(bits, 7));
        setFunctionModule(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            setFunctionModule(14 - i, 8, bit(bits, i));
        }

        // Second copy: bits 0 to 7 along row 8 from the right edge, and bits 8 to 14 down column 8
        // near the bottom-left finder.
        for (int i = 0; i < 8; i++) {
            setFunctionModule(size - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            setFunctionModule(8, size - 15 + i, bit(bits, i));
        }
        // A module that is always dark beside the bottom-left finder; it is rewritten with each
        // format draw.
        setFunctionModule(8, size - 8, true);
    }

    private void drawVersion(int ver) {
        // Versions below 7 carry no version blocks.
        if (ver < 7) {
            return;
        }
        int rem = ver;
        for (int i = 0; i < 12; i++) {
            // Appends a 12-bit BCH remainder over 0x1F25 to the 6-bit version, giving 18 bits.
            rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
        }
        int bits = ver << 12 | rem;
        for (int i = 0; i < 18; i++) {
            boolean b = bit(bits, i);
            // Bit i goes to offset i % 3 within a 3-wide band that starts size - 11 in from the
            // edge, and to row i / 3 (0 to 5); the pair of setFunctionModule calls mirrors it into
            // the top-right and bottom-left blocks. For version 7, a runs over 34 to 36.
            int a = size - 11 + i % 3;
            int c = i / 3;
            setFunctionModule(a, c, b);
            setFunctionModule(c, a, b);
        }
    }

    private static boolean bit(int x, int i) {
        return ((x >>> i) & 1) != 0;
    }

    private void drawCodewords(byte[] data) {
        int i = 0;
        // Walks two-column strips from the right edge; on reaching column 6 (timing) the strip
        // moves to columns 5 and 4, so for version 1 the right columns are 20, 18, ..., 8, 5, 3,
        // 1.
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    // The direction alternates by strip: right = 20 gives (21 & 2) == 0, so it
                    // goes bottom to top; right = 18 then goes top to bottom.
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    // Once all codeword bits are placed, the free modules left stay light.
                    if (!isFunction[y][x] && i < data.length * 8) {
                        modules[y][x] = bit(data[i >>> 3], 7 - (i & 7));
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Each mask inverts the non-function modules where its formula is true, so applying the same
     * mask twice restores the grid; for example mask 0 inverts where x + y is even.
     */
    private void applyMask(int mask) {
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean invert;
                switch (mask) {
                    case 0:
                        invert = (x + y) % 2 == 0;
                        break;
                    case 1:
                        invert = y % 2 == 0;
                        break;
                    case 2:
                        invert = x % 3 == 0;
                        break;
                    case 3:
                        invert = (x + y) % 3 == 0;
                        break;
                    case 4:
                        invert = (x / 3 + y / 2) % 2 == 0;
                        break;
                    case 5:
                        invert = x * y % 2 + x * y % 3 == 0;
                        break;
                    case 6:
                        invert = (x * y % 2 + x * y % 3) % 2 == 0;
                        break;
                    default:
                        invert = ((x + y) % 2 + x * y % 3) % 2 == 0;
                        break;
                }
                if (invert && !isFunction[y][x]) {
                    modules[y][x] = !modules[y][x];
                }
            }
        }
    }

    // ---------------- 罚分 ----------------

    private int getPenaltyScore() {
        int result = 0;
        // 行列中连续同色, 以及类似定位图形的样式
        for (int pass = 0; pass < 2; pass++) {
            for (int a = 0; a < size; a++) {
                boolean runColor = false;
                int run = 0;
                for (int b = 0; b < size; b++) {
                    // Pass 0 scans rows (a is y) and pass 1 scans columns (a is x).
                    boolean c = pass == 0 ? modules[a][b] : modules[b][a];
                    // A run of 5 same-colour modules adds 3 and each further module adds 1, so a
                    // run of 7 adds 5.
                    if (b > 0 && c == runColor) {
                        run++;
                        if (run == 5) {
                            result += 3;
                        } else if (run > 5) {
                            result++;
                        }
                    } else {
                        runColor = c;
                        run = 1;
                    }
                }
                // Every 11-module window matching a finder-like pattern adds 40; matchesFinderLike
                // rejects windows that run past the edge.
                for (int b = 0; b + 10 < size + 1; b++) {
                    if (matchesFinderLike(pass, a, b)) {
                        result += 40;
                    }
                }
            }
        }
        // 2x2同色块
        for (int y = 0; y < size - 1; y++) {
            for (int x = 0; x < size - 1; x++) {
                boolean c = modules[y][x];
                if (c == modules[y][x + 1] && c == modules[y + 1][x] && c == modules[y + 1][x + 1]) {
                    result += 3;
                }
            }
        }
        // 深色比例
        int dark = 0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (modules[y][x]) {
                    dark++;
                }
            }
        }
        int total = size * size;
        // Ceiling of |dark/total - 1/2| in 5% steps, minus one, times 10. For a 21 x 21 symbol
        // with 250 dark: |5000 - 4410| = 590, (590 + 440) / 441 = 2, k = 1, so 10 is added.
        int k = (Math.abs(dark * 20 - total * 10) + total - 1) / total - 1;
        result += Math.max(0, k) * 10;
        return result;
    }

    /**
     * 从b开始的11个模块是否为 1011101 加上一侧4个浅色
     */
    private boolean matchesFinderLike(int pass, int a, int b) {
        if (b + 11 > size) {
            return false;
        }
        boolean[] line = new boolean[11];
        for (int i = 0; i < 11; i++) {
            line[i] = pass == 0 ? modules[a][b + i] : modules[b + i][a];
        }
        // Both orders of a 1:1:3:1:1 dark-light pattern, with four light modules after it (p1) or
        // before it (p2).
        boolean[] p1 = {true, false, true, true, true, false, true, false, false, false, false};
        boolean[] p2 = {false, false, false, false, true, false, true, true, true, false, true};
        return same(line, p1) || same(line, p2);
    }

    private static boolean same(boolean[] a, boolean[] b) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * A growable bit list that starts at 64 bits and doubles when full; length is read directly by
     * calQrcode.
     */
    private static class BitBuffer {
        private boolean[] bits = new boolean[64];
        int length = 0;

        /**
         * Appends the low len bits of value, highest bit first; for example append(4, 4) adds 0,
         * 1, 0, 0.
         */
        void append(int value, int len) {
            for (int i = len - 1; i >= 0; i--) {
                if (length == bits.length) {
                    boolean[] n = new boolean[bits.length * 2];
                    System.arraycopy(bits, 0, n, 0, length);
                    bits = n;
                }
                bits[length++] = ((value >>> i) & 1) != 0;
            }
        }

        boolean get(int i) {
            return bits[i];
        }
    }
}
