/*
 * Decompresses one GZIP member held in a byte array into a new array sized from the uncompressed
 * length in the trailer. inflate skips the header fields named by the flag byte and reads the size
 * from the last four bytes. It then decodes deflate blocks in order: stored blocks are copied, and
 * fixed and dynamic blocks get Huffman trees from buildHuffmanTable and are decoded by
 * decodeBlock. All readers share static fields for the input, the output window and the bit
 * position, so they must run in stream order. inflate resets that state in its finally block.
 */
package unnamed;

import java.io.IOException;

/**
 * Decompresses GZIP (deflate) compressed data.
 */
public final class GzipDecoder {

    /**
     * Shared decoding state. buf is the input, window the output, and bufpos the next unread input
     * byte. currentBits is the last byte loaded, and bitsLeft counts its low bits already
     * consumed, where 0 means the next read loads a fresh byte. outPos is the next output index.
     */
    private static byte [] buf, window;
    private static int bufpos, bitsLeft, currentBits, outPos;
    
    /* LENEXTRA */
    private static byte[] lengthExtraBits;
    
    /* LENBASE */
    private static short[] lengthBase;
    
    /* DISTEXTRA */
    private static byte[] distanceExtraBits;
    
    /* DISTBASE */
    private static short[] distanceBase;
    
    /* BITLEN */
    private static byte[] codeLengthOrder;
    
    /**
     * Decompress deflated data.
     * @param data compressed data.
     * @return uncompressed data.
     * @throws IOException if the data is not valid GZIP data.
     */
    public static byte [] inflate(final byte [] data) throws IOException {
        try {
            buf = data;
            
            // The two magic bytes are read as one little-endian 16-bit value, so they appear
            // swapped. The next byte is the compression method, which must be 8 (deflate).
            if (readBits(16) != 0x8b1f || readBits(8) != 0x08) {
                throw new IOException("Invalid GZIP format");
            }
            // Flag bits: 4 marks an extra field, 8 a file name, 16 a comment and 2 a header CRC.
            // Each field that is present is skipped in that order.
            int flg = readBits(8);
            // Skips the 4-byte modification time and the two one-byte fields after it. Plain
            // arithmetic on bufpos works here because bitsLeft is still 0 after whole-byte reads.
            bufpos += 4 + 2; 
            if ((flg & 4) != 0) {
                // The extra field starts with its own 16-bit length, which is added to bufpos to
                // skip its body.
                bufpos += readBits(16);   
            }
            if ((flg & 8) != 0) {
                // The name runs up to a zero byte, and the post-increment also steps past that
                // zero.
                while (buf[bufpos++] != 0) { }   // skip file name
            }
            if ((flg & 16) != 0) {
                while (buf[bufpos++] != 0) { }   // skip comment
            }
            if ((flg & 2) != 0) {
                bufpos += 2;   
            }
            
            // Remembers where the compressed data begins, then jumps to the last four bytes, which
            // hold the little-endian uncompressed size modulo 2^32, and returns before decoding.
            int bufendpos = bufpos;
            bufpos = buf.length - 2 * 2;
            
            long size = (readBits(16) | (long) readBits(16) << 16) & 0xFFFFFFFFL;
            // deflate cannot expand its input by more than 1032:1
            if (size > (long) buf.length * 1032L || size > Integer.MAX_VALUE) {
                throw new IOException("Invalid GZIP format");
            }
            // The output buffer is exactly the declared size, so decoding writes straight into the
            // array that is returned.
            window = new byte[(int) size];
            
            bufpos = bufendpos;
            
            // Length symbols from 257 onwards index these two tables by symbol - 257. For example,
            // symbol 265 has base 11 and one extra bit, giving length 11 or 12.
            lengthExtraBits = new byte[] {
                0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4,      
                4, 4, 4, 5, 5, 5, 5, 0, 99, 99
            };
            
            lengthBase = new short [] {
                3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35,     
                43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0
            };
            
            // Distance symbols index these two tables directly. For example, code 4 has base 5 and
            // one extra bit, giving distance 5 or 6.
            distanceExtraBits = new byte[] {
                0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8,
                8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13
            };
            
            distanceBase = new short [] {
                1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,   
                257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577
            };
            
            // Gives the order in which the 3-bit lengths of the 19 code-length symbols are sent in
            // a dynamic block header.
            codeLengthOrder = new byte[] {
                16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15
            };
            
            int nextBlockFlag, blockType;   
            do { 
                // The first header bit is 1 on the last block, so the loop ends after that block.
                // The next two bits give the block type: 0 stored, 1 fixed Huffman, 2 dynamic
                // Huffman.
                nextBlockFlag = readBits(1);
                blockType = readBits(2);
                if (blockType == 0) {
                    readStored();
                }
                else if (blockType == 1) {
                    readFixedBlock();
                } 
                else if (blockType == 2) {
                    readDynamicBlock();
                }
                else {
                    throw new IOException("Invalid GZIP block");
                }
            } while (nextBlockFlag == 0);
            // The returned reference is taken before the finally block nulls the static field, so
            // the caller still gets the filled array.
            return window;
        }
        finally {
            // Clearing the state on every exit, normal or thrown, lets the next call start
            // byte-aligned with zero counters. It also drops the references to the large arrays.
            outPos = bitsLeft = currentBits = bufpos = 0;
            buf = window = null;
            lengthExtraBits = distanceExtraBits = codeLengthOrder = null;
            lengthBase = distanceBase = null;
        }
    }

    private static void readStored() {
        // Discards the unread bits of the current byte so the length fields start on a byte
        // boundary, as stored blocks require.
        bitsLeft = 0;
        int len = readBits(16);
        readBits(16); // ones' complement of the length, not checked
        System.arraycopy(buf, bufpos, window, outPos, len);
        bufpos += len;
        outPos += len;
    }

    /**
     * Builds the fixed code: literals 0-143 get 8 bits, 144-255 get 9, 256-279 get 7 and 280-287
     * get 8, and all 32 distance codes get 5 bits. Both trees are rebuilt for each fixed block.
     */
    private static void readFixedBlock() {
        final byte[] literalLengths = new byte[288];
        for (int i = 0; i < 144; literalLengths[i++] = 8) ;   
        for (int i = 144; i < 256; literalLengths[i++] = 9);  
        for (int i = 256; i < 280; literalLengths[i++] = 7);  
        for (int i = 280; i < 288; literalLengths[i++] = 8);  
        int literalTable[] = buildHuffmanTable(literalLengths, 287);
    
        final byte [] distanceLengths = new byte[32];
        for (int i = 0; i < distanceLengths.length; distanceLengths[i++] = 5);
        int[] distanceTable = buildHuffmanTable(distanceLengths, 31);

        decodeBlock(literalTable, distanceTable);
    }

    private static void readDynamicBlock() {
        // The header gives 257 to 288 literal/length codes, 1 to 32 distance codes and 4 to 19
        // code-length codes, each stored as an offset from its minimum.
        int literalCount = readBits(5) + 257;    
        int distanceCount = readBits(5) + 1;      
        int codeLengthCount = readBits(4) + 4;         
        final byte[] codeLengths = new byte[19];
        for (int i = 0; i < codeLengthCount; i++) {
            // Lengths arrive in codeLengthOrder. Code-length symbols that are not sent keep length
            // 0 and get no code.
            codeLengths[codeLengthOrder[i]] = (byte) readBits(3);
        }
        int[] codeLengthTable = buildHuffmanTable(codeLengths, 18);   

        // read as one sequence: a repeat may run on from the literal into the distance lengths
        final byte[] allLengths = readCodeLengths(codeLengthTable, literalCount + distanceCount);
        // The combined sequence is split at literalCount, and the maxSymbol passed for each part
        // is its last index.
        final byte[] literalLengths = new byte[literalCount];
        System.arraycopy(allLengths, 0, literalLengths, 0, literalCount);
        int[] literalTable = buildHuffmanTable(literalLengths, literalCount - 1);

        final byte[] distanceLengths = new byte[distanceCount];
        System.arraycopy(allLengths, literalCount, distanceLengths, 0, distanceCount);
        int[] distanceTable = buildHuffmanTable(distanceLengths, distanceCount - 1);

        decodeBlock(literalTable, distanceTable);
    }

    /**
     * Decodes symbols until end-of-block 256. A symbol below 256 is written as a literal byte. A
     * symbol above it gives a length base plus extra bits, and a following distance symbol, with
     * its own base and extra bits, selects earlier output to copy.
     */
    private static void decodeBlock(int[] literalTable, int[] distanceTable) {
        int symbol;
        while ((symbol = decodeSymbol(literalTable)) != 256) {
            if (symbol > 256) {
                int index = symbol - 257;  
                int length = lengthBase[index];
                int extraBits;
                if ((extraBits = lengthExtraBits[index]) > 0) {
                    length += readBits(extraBits);  
                } 

                int distanceCode = decodeSymbol(distanceTable);
                int distance = distanceBase[distanceCode];

                if ((extraBits = distanceExtraBits[distanceCode]) > 0) {
                    distance += readBits(extraBits);
                }

                int from = outPos - distance;
                // Copying one byte at a time lets a copy overlap its own output. For example,
                // distance 1 with length 4 repeats the previous byte four times.
                for (int i = 0; i < length; i++) {
                    window[outPos++] = window[from + i];
                }
                continue;
            }
            window[outPos++] = (byte) symbol;
        }
    }

    /**
     * Reads count bits least significant first, possibly across several bytes. Example: with
     * bitsLeft 5 and count 6, the top 3 bits of currentBits come first. The next byte is then
     * shifted left 3 and ORed in, bitsLeft becomes 11 & 7 = 3, and the mask keeps 6 bits.
     */
    private static int readBits(final int count){
        
        int result = bitsLeft == 0 ? (currentBits = buf[bufpos++] & 0xFF) : currentBits >> bitsLeft;
        for (int shift = 8 - bitsLeft; shift < count; shift += 8) {
            currentBits = buf[bufpos++] & 0xFF;
            result |= currentBits << shift;
        }
        bitsLeft = (bitsLeft + count) & 7;
        return result & ((1 << count) - 1);
    }

    /**
     * Walks the tree from buildHuffmanTable one bit at a time. Each node value holds the 0-branch
     * child index in its high 16 bits and the 1-branch child in its low 16 bits. A negative value
     * is a leaf whose low 16 bits are the symbol.
     */
    private static int decodeSymbol(final int[] table) {
        int node = table[0];    
        while (node >= 0) {
            // Bits are taken singly from the same bit position that readBits uses, so the two
            // readers can be mixed within a block.
            if (bitsLeft == 0) {
                currentBits = buf[bufpos++] & 0xFF;
            }
            node = (currentBits & 1 << bitsLeft) != 0 ? table[node & 0xFFFF] : table[node >> 16];
            bitsLeft = (bitsLeft + 1) & 7;
        }
        return node & 0xFFFF;
    }

    /**
     * Builds a canonical Huffman code from per-symbol bit lengths and stores it as a tree.
     * Example: lengths A=2, B=1, C=3, D=3 give counts 1, 1, 2 for lengths 1 to 3. nextCode is then
     * 0, 2, 6, and the codes are B=0, A=10, C=110, D=111.
     */
    private static int[] buildHuffmanTable(final byte[] lengths, final int maxSymbol) {
        
        final int maxBits = 16;

        int code;

        final int lengthCounts[] = new int[maxBits + 1];
        for (int i = 0; i < lengths.length; lengthCounts[lengths[i++]]++); // count all codes for each code length
        
        // Symbols of length 0 have no code, so they must not shift the first codes of length 1.
        lengthCounts[0] = 0;
        
        
        final int nextCode[] = new int[maxBits + 1];
        code = 0;
        for (int i = 1; i <= maxBits; i++) {    
            // The first code of each length is the previous first code plus that previous length's
            // count, doubled.
            code += lengthCounts[i - 1];
            code <<= 1;
            nextCode[i] = code;
        }
        
        // Node 0 is the root, and a child index of 0 means no child yet, since the root is never a
        // child. A full tree over maxSymbol + 1 leaves needs 2 * maxSymbol + 1 nodes, which fits
        // in this array.
        final int table[] = new int[(maxSymbol << 1) + maxBits];
        int nextNode = 1;             
        
        for (int n = 0; n <= maxSymbol; n++) {  
            int len = lengths[n];
            if (len != 0) {              
                int symbolCode = nextCode[len]++;
                int node = 0;
                // Code bits are followed from the most significant down, which matches
                // decodeSymbol taking the stream one bit at a time.
                for (int i = len - 1; i >= 0; i--) { 
                    if ((symbolCode & (1 << i)) == 0) {           
                        int child;

                        if ((child = (table[node] >> 16)) == 0) {
                            table[node] |= nextNode << 16;     
                            node = nextNode++;
                        } else {
                            node = child;
                        }
                    } else {
                        int child;
                        if ((child = (table[node] & 0xFFFF)) == 0) {
                            table[node] |= nextNode;           
                            node = nextNode++;
                        } else {
                            node = child;
                        }
                    }
                }

                // leaf: negative value marks a decoded symbol
                table[node] = 0x80000000 | n;
            }
        }

        return table;
    }

    /**
     * Decodes size lengths with the code-length tree. Symbols 0 to 15 are lengths themselves, 16
     * repeats the previous length 3-6 times, 17 writes 3-10 zeros and 18 writes 11-138 zeros.
     * Example: after an 8, symbol 16 with extra bits 1 writes four more 8s.
     */
    private static byte [] readCodeLengths(final int[] table, final int size) {
        final byte[] codeLengths = new byte[size];
        int pos = 0;
        int len = 0;
        
        while (pos < size) {
            int symbol = decodeSymbol(table);   
            if (symbol < 16) {
                codeLengths[pos++] = (byte) symbol;
            } else {
                int repeat;
                if (symbol == 16) {
                    repeat = 3 + readBits(2);
                    symbol = len;
                } else {
                    if (symbol == 17) { 
                        repeat = 3 + readBits(3);
                    } else {            
                        repeat = 11 + readBits(7);
                    }
                    symbol = 0;
                }
                while (repeat-- > 0) {
                    codeLengths[pos++] = (byte) symbol;
                }
            }
            // Remembers the last written length so that a following 16 repeats it. After a zero
            // run this is 0.
            len = symbol;
        }
        
        return codeLengths;
    }

}
