/*
 * Converts network devices to and from property strings for PropertyUtils. Only the device's data
 * field is stored, encoded by ByteCodec. Decoding rebuilds a device with the decoded text as the
 * second constructor argument and empty strings for the other two.
 */
package unnamed;

public final class DeviceConverter implements PropertyUtils.StringConverter {
//---------------------------------------------------------------
    public String encodeDevice(final NetworkDevice2 d) {
        return ByteCodec.encode(d.data);
    }


//---------------------------------------------------------------
    public NetworkDevice2 decodeDevice(final String v) {
        try {
            // Any decoding failure gives a device with three empty strings instead of an
            // exception, so a corrupt stored value still loads.
            return new NetworkDevice2("", new String(ByteCodec.decode(v)), "");
        } catch (final Exception e) {
            return new NetworkDevice2("", "", "");
        }
    }


//---------------------------------------------------------------
    public Object parse(final String v) {
        return decodeDevice(v);
    }


//---------------------------------------------------------------
    public String format(final Object o) {
        return encodeDevice((NetworkDevice2)o);
    }
}
