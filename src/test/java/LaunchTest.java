import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest {
    @Test
    public void splashThenMenu() throws Exception {
        Phone.start();
        Phone.await(1);
        assertEquals(0, ((Number) Phone.get("Midlet", "canvas", "cursor")).intValue());
    }
}
