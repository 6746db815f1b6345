/*
 * Holds two byte values; the text constructor argument is not stored.
 */
package app.ads;

public class BytePair {
    public byte first;
    public byte second;

    public BytePair(byte a, byte b, String text) {
        this.first = a;
        this.second = b;
    }
}
