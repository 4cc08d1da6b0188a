/*
 * Plain holder pairing an integer code with a body string. Neither field has a default here.
 */
package com.galvitia.gps.model;

public class HttpResponse {
    public int code;
    public String body;
}
