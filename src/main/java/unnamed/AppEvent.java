/*
 * Lists application events, each paired with the payload classes that an event of that kind
 * carries, in order. Listeners reached through the EventType interface read these classes to check
 * or cast payload items. For example, LOG lists an Integer, a String and an Exception, and SESSION
 * lists a SessionWrapper, a String and an Object.
 */
package unnamed;

public enum AppEvent implements EventType {
//---------------------------------------------------------------
    EVALUATION_VERSION_LIMITATION_NOTIFICATION(new Class[] {
        EvaluationNotice.class}),
    LICENSE(new Class[] {
        License.class}),
    LOG(new Class[] {
        Integer.class,
        String.class,
        Exception.class}),
    TCP_IP_PACKET_ANALYZER_STATUS(new Class[] {
        Boolean.class}),
    TCP_IP_RELAY_SERVER_STATUS(new Class[] {
        Boolean.class}),
    TCP_IP_RELAY_EXCEPTION(new Class[] {
        RelayPair.class,
        Exception.class}),
    SESSION(new Class[] {
        SessionWrapper.class,
        String.class,
        Object.class});

    private final Class[] parameterTypes;


    //-----------------------------------------------------------------------
    public static AppEvent[] copyValues() {
        // values() already returns a fresh array on each call; the extra clone gives another new
        // array that the caller may change freely.
        return (AppEvent[])values().clone();
    }


//---------------------------------------------------------------
    public static AppEvent fromName(final String name) {
        // Throws IllegalArgumentException for an unknown name and NullPointerException for null,
        // as Enum.valueOf does.
        return Enum.valueOf(AppEvent.class, name);
    }


    //-----------------------------------------------------------------------
    private AppEvent() {
        // A constant written without a class list gets an empty array here, so getPayloadTypes
        // never returns null.
        this(new Class[0]);
    }


    //-----------------------------------------------------------------------
    private AppEvent(final Class[] parameterTypes) {
        this.parameterTypes = parameterTypes;
    }


    //-----------------------------------------------------------------------
    public Class[] getPayloadTypes() {
        // Returns the enum's own array, so writing into it changes the payload types every other
        // caller sees.
        return parameterTypes;
    }
}
