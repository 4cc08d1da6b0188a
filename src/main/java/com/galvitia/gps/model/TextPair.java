/*
 * Plain holder for two strings, set together by the constructor and kept as public mutable fields.
 */
package com.galvitia.gps.model;

public class TextPair {
    public String first;
    public String second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
