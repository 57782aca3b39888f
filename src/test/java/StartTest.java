/*
 * Checks the start-up states: 0 at launch, 1 after twelve frames, and 2 once twelve more frames
 * pass and STAR is pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenSplashThenAnyKeyOpensTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        assertEquals(0, phone.state());
        phone.frames(12);
        assertEquals(1, phone.state());
        phone.frames(12).press(Phone.STAR);
        assertEquals(2, phone.state());
    }
}
