package es.galvaren.dle.wrappers;

import android.text.TextUtils;

/**
 * Una entrada del diccionario: su lema (header), su id (hash), el grupo de resultados al que
 * pertenece y, si se encontró por una forma flexionada, esa forma (word).
 */
public class WordWrapper {

    private String header;
    private String hash;
    private int group;
    private String word;

    /**
     * Empty entry for the setters: the strings start null and group starts at 0.
     */
    public WordWrapper() {
    }

    public WordWrapper(String header, String hash, int group, String word) {
        this.header = header;
        this.hash = hash;
        this.group = group;
        this.word = word;
    }

    /**
     * Two entries are the same when both header and hash match.
     */
    public boolean compare(WordWrapper other) {
        // TextUtils.equals counts two nulls as equal. other must not be null, or this throws
        // NullPointerException.
        return TextUtils.equals(header, other.header) && TextUtils.equals(hash, other.hash);
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
