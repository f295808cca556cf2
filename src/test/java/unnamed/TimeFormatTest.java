/*
 * Checks that TimeFormat.formatSignedSeconds renders milliseconds as plus-signed seconds with
 * three decimals, never folding whole minutes into a minute field.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimeFormatTest {

    @Test
    public void signedSecondsKeepWholeMinutes() {
        assertEquals("+05.250", TimeFormat.formatSignedSeconds(5250));
        // 65000 ms stays 65 seconds rather than wrapping to a minute and 5 seconds.
        assertEquals("+65.000", TimeFormat.formatSignedSeconds(65000));
        assertEquals("+125.007", TimeFormat.formatSignedSeconds(125007));
    }
}
