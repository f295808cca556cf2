package unnamed;

public final class DeviceConverter implements PropertyUtils.StringConverter {
//---------------------------------------------------------------
    public String encodeDevice(final NetworkDevice d) {
        return ByteCodec.encode(d.data);
    }


//---------------------------------------------------------------
    public NetworkDevice decodeDevice(final String v) {
        try {
            // Only the middle field is restored, and the bytes are read with the platform default
            // charset. Any failure gives a device of three empty strings, never null.
            return new NetworkDevice("", new String(ByteCodec.decode(v)), "");
        } catch (final Exception e) {
            return new NetworkDevice("", "", "");
        }
    }


//---------------------------------------------------------------
    public Object decode(final String v) {
        return decodeDevice(v);
    }


//---------------------------------------------------------------
    public String encode(final Object o) {
        return encodeDevice((NetworkDevice)o);
    }
}
