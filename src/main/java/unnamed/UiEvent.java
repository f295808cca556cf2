/*
 * Lists user-interface events with the payload classes each carries. VIEW_CHANGE carries one
 * String, while RECENTLY_OPENED_FILES and LOCALE_CHANGE carry nothing.
 */
package unnamed;

public enum UiEvent implements EventType {
//---------------------------------------------------------------
    VIEW_CHANGE(new Class[] {
        String.class}),
    /**
     * Constants without a class list use the no-argument constructor, which supplies an empty
     * array, so getPayloadTypes never returns null.
     */
    RECENTLY_OPENED_FILES,
    LOCALE_CHANGE;

    private final Class[] parameterTypes;


//---------------------------------------------------------------
    public static UiEvent[] copyValues() {
        // Returns a new array each call, so the caller may change it.
        return (UiEvent[])values().clone();
    }


//---------------------------------------------------------------
    public static UiEvent fromName(final String name) {
        // Throws IllegalArgumentException for an unknown name, as Enum.valueOf does.
        return Enum.valueOf(UiEvent.class, name);
    }


    //-----------------------------------------------------------------------
    private UiEvent() {
        this(new Class[0]);
    }


    //-----------------------------------------------------------------------
    private UiEvent(final Class[] parameterTypes) {
        this.parameterTypes = parameterTypes;
    }


    //-----------------------------------------------------------------------
    public Class[] getPayloadTypes() {
        // Returns the enum's own array; writing into it changes what every caller sees.
        return parameterTypes;
    }
}
