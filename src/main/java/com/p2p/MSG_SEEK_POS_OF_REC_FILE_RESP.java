/*
 * Declares an empty response type with no fields or methods.
 */
package com.p2p;

public class MSG_SEEK_POS_OF_REC_FILE_RESP {
}
