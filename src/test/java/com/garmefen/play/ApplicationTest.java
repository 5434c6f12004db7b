/*
 * Checks under Robolectric that the app's Application sets up shared state at start: the terms
 * link ends with the app's id, the API base is the local test server and the theme comes out
 * light.
 */
package com.garmefen.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garmefen.play.ui.UIResources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void startSetsUpCommonAndTheThemeFromTheSettings() {
        // Robolectric creates the manifest's Application and runs its onCreate, as Android does
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        assertTrue(Common.instance.getTermsUrl().endsWith("?appId=garmefenplay"));
        // Other tests start their server on this same port, so the base must match it.
        assertEquals("http://localhost:8765/", Common.instance.getApiUrl());
        assertEquals(UIResources.Theme.LIGHT, UIResources.instance.getTheme());
    }
}
