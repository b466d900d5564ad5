/*
 * Checks how readJSONUser and readJSONArrayUser turn server answers into a User, and how
 * SecurePrefManager stores the sign-in values with and without encryption. The JSON is built from
 * two constants: NAMES holds the identity fields and NULLS adds every count as null.
 */
package com.sysatia.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnonor.secureprefmanager.SecurePrefManager;
import com.dalnonor.secureprefmanager.SecurePrefManagerInit;
import com.sysatia.latteforandroid.datalatte.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules a sign-in rests on: the user parsers' null and missing fields, and the stored sign-in's encryption. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    private static final String NAMES = "\"iduser\":7,\"fbid\":\"\",\"iostoken\":\"\",\"uname\":\"ana\",\"email\":\"ana@correo.es\",\"country\":\"España\"";
    private static final String NULLS = NAMES + ",\"lives\":null,\"xp\":null,\"points\":null,\"victories\":null,\"level\":null,\"locked\":null,\"nextlife\":null";

    @Test
    public void nullCountsReadAsZeroLevelOneAndUnlocked() {
        // Both parsers get the same fields; the array form takes them from data.fields of the
        // first element.
        for (User u : new User[]{User.readJSONUser("{" + NULLS + "}"), User.readJSONArrayUser("[{\"data\":{\"fields\":{" + NULLS + "}}}]")}) {
            assertEquals("ana", u.getUserName());
            // Every null count reads as 0, so their sum is 0.
            assertEquals(0, u.getLives() + u.getXp() + u.getPoints() + u.getVictories() + u.getNextlife());
            assertEquals(1, u.getLevel());
            assertFalse(u.isLocked());
        }
        // A level of 0 still reads as 1, and the string "1" for locked reads as true.
        User u = User.readJSONUser("{" + NAMES + ",\"lives\":2,\"xp\":30,\"points\":15,\"victories\":1,\"level\":0,\"locked\":\"1\"}");
        assertEquals(2, u.getLives());
        assertEquals(30, u.getXp());
        assertEquals(1, u.getLevel());
        assertTrue(u.isLocked());
    }

    @Test
    public void aMissingFieldEndsTheParseAndAnythingButAUserGivesNull() {
        // Only the fields up to uname are given: the name is read and email is left null.
        User u = User.readJSONUser("{\"iduser\":7,\"fbid\":\"\",\"iostoken\":\"\",\"uname\":\"ana\"}");
        assertEquals("ana", u.getUserName());
        assertNull(u.getEmail());
        // Plain text, or an object carrying success false, gives null rather than an exception or
        // an empty user.
        assertNull(User.readJSONUser("Solamente puedes registrar una cuenta nueva cada 24 horas"));
        assertNull(User.readJSONUser("{\"success\":false,\"data\":\"Datos de registro no v\u00e1lidos\"}"));
        assertNull(User.readJSONArrayUser("[{\"success\":false,\"data\":\"No hay otros jugadores\"}]"));
    }

    @Test
    public void storedValuesAreEncryptedOnlyWhenAsked() {
        Context app = RuntimeEnvironment.getApplication();
        // The backing file is read directly, to see what is really stored.
        SharedPreferences raw = app.getSharedPreferences("secure_pref_manager", Context.MODE_PRIVATE);
        for (boolean encrypt : new boolean[]{true, false}) {
            // Initialising again switches the mode for this pass; values are read back the same
            // either way.
            new SecurePrefManagerInit.Initializer(app).useEncryption(encrypt).initialize();
            SecurePrefManager.with(app).set("user_password").value("secreta1").go();
            SecurePrefManager.with(app).set("is_auto_login").value(true).go();
            assertEquals("secreta1", SecurePrefManager.with(app).get("user_password").defaultValue("").go());
            assertTrue(SecurePrefManager.with(app).get("is_auto_login").defaultValue(false).go());
            assertFalse(SecurePrefManager.with(app).get("is_auto_login_by_facebook").defaultValue(false).go());
            // The raw stored password differs from the plain text exactly when encryption is on.
            assertEquals(encrypt, !"secreta1".equals(raw.getString("user_password", null)));
        }
    }
}
