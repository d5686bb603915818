/*
 * Switches to US and then to TW from the language screen. After each switch it checks both the
 * value saved in the database and the locale of the screen's resources.
 */
package com.velvanor;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends AppTest {

    @Test
    public void theChosenLanguageIsSavedAndApplied() {
        TPMSOtherSettingActivity other = open(view(settings(), "btnOther"), TPMSOtherSettingActivity.class);
        LanguageActivity language = open(view(other, "btnLanguage"), LanguageActivity.class);
        touch(view(language, "btnUS"));
        // A fresh getInfo reloads the static fields from the database.
        new Database(language).getInfo();
        assertEquals("US", Database.Language);
        assertEquals(Locale.US, language.getResources().getConfiguration().getLocales().get(0));
        touch(view(language, "btnTW"));
        new Database(language).getInfo();
        assertEquals("TW", Database.Language);
        assertEquals(Locale.TAIWAN, language.getResources().getConfiguration().getLocales().get(0));
    }
}
