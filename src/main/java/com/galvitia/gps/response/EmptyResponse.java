/*
 * Empty type with no fields; unlike the other responses, it is not a BaseModel.
 */
package com.galvitia.gps.response;

public class EmptyResponse {
}
