/*
 * Lists sixteen format constants, with a copy accessor and lookup by name.
 */
package unnamed;

public enum VideoFormat {
    AAC,
    ASF,
    AVI,
    FLV,
    H262,
    H263,
    H264,
    ISO,
    MKV,
    MP3,
    MPEG4,
    MPEG_TS,
    MXF,
    OGG,
    QCIF,
    Y4M;

    public static VideoFormat[] copyValues() { return values().clone(); }

    /**
     * Name matching is exact and case-sensitive; an unknown name throws IllegalArgumentException.
     */
    public static VideoFormat parse(String str) { return VideoFormat.valueOf(VideoFormat.class, str); }
}
