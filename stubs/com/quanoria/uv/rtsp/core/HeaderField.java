// Stand-in for the RTSP header name type of the maker's unpublished RTSP library (not available):
// a named header key for the Map<HeaderField, String> header maps, written from its callers.
package com.quanoria.uv.rtsp.core;

import java.nio.charset.StandardCharsets;

/**
 * An RTSP header name. HeaderFieldIndex finds the constants below by reflection, bucketed by the
 * first letter of the constant's name, which is therefore the first letter of its header too.
 */
public final class HeaderField {

    public static final HeaderField ACCEPT = new HeaderField("Accept");
    public static final HeaderField CONNECTION = new HeaderField("Connection");
    public static final HeaderField CONTENT_BASE = new HeaderField("Content-Base");
    public static final HeaderField CONTENT_LENGTH = new HeaderField("Content-Length");
    public static final HeaderField CONTENT_TYPE = new HeaderField("Content-Type");
    public static final HeaderField CSEQ = new HeaderField("CSeq");
    public static final HeaderField PUBLIC = new HeaderField("Public");
    public static final HeaderField SESSION = new HeaderField("Session");
    public static final HeaderField TRANSPORT = new HeaderField("Transport");
    public static final HeaderField USER_AGENT = new HeaderField("User-Agent");

    /** The name as written, e.g. "CSeq". */
    public final String header;
    /** The name's bytes, as written on the wire. */
    public final byte[] bytes;
    /** The name's bytes folded with & 0xDF, as HeaderFieldIndex folds the bytes it reads. */
    public final byte[] id;

    public HeaderField(final String header) {
        this.header = header;
        this.bytes = header.getBytes(StandardCharsets.US_ASCII);
        this.id = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            id[i] = (byte) (bytes[i] & 0xDF);
        }
    }

    /** Header names are case-insensitive. */
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof HeaderField && header.equalsIgnoreCase(((HeaderField) obj).header);
    }

    @Override
    public int hashCode() {
        return header.toLowerCase().hashCode();
    }
}
