/*
 * Checks that ProfileStore loads a LiveProfile until a profile type is saved, and a MockProfile
 * once MOCK has been saved.
 */
package unnamed;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.tellelio.kindlefire.environment.profiles.LiveProfile;
import uk.co.tellelio.kindlefire.environment.profiles.MockProfile;
import uk.co.tellelio.kindlefire.environment.profiles.ProfileType;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {

    @Test
    public void liveUntilAProfileIsSavedThenTheSavedOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new ProfileStore(context).loadProfile() instanceof LiveProfile);

        // Separate instances for saving and loading show that the saved type is not held only in
        // the object that saved it; Robolectric starts each test with a fresh application, so no
        // earlier save leaks in.
        new ProfileStore(context).saveProfile(context, ProfileType.MOCK);

        assertTrue(new ProfileStore(context).loadProfile() instanceof MockProfile);
    }
}
