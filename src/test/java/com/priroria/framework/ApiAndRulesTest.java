/*
 * Exercises the framework's request helper against a stub HTTP server, then checks its parsers,
 * session storage, colours and plural rules under Robolectric. setUp starts the server, logs the
 * seeded member in and builds a Probe whose connection sends the requests. send and ok then pump
 * the main looper until Probe records a status code. ConnectionSettings statics are shared by
 * every test, so tearDown restores the signing key that one test changes.
 */
package com.priroria.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.res.Resources;

import com.priroria.framework.activities.*;
import com.priroria.framework.forms.FacebookLoginForm;
import com.priroria.framework.helpers.*;
import com.priroria.framework.helpers.settings.Settings;
import com.priroria.framework.interfaces.IApplication;
import com.priroria.framework.models.*;
import com.priroria.framework.parsers.*;
import com.priroria.framework.tasks.RequestTask;

import java.time.LocalDate;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicReference;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import stubserver.GymApiServer;

/** Part A: API calls to the stub server from a real GenericActivity. Part B: the app's rules. */
@RunWith(RobolectricTestRunner.class)
public class ApiAndRulesTest {
    /**
     * Captures the last response instead of acting on it; code stays -1 until an answer arrives.
     */
    public static class Probe extends GenericActivity {
        volatile String body; volatile int code = -1;
        @Override public void handleResponse(String r, int c, RequestTask t) { body = r; code = c; }
    }

    GymApiServer server;
    Application app;
    Probe p;
    ApiConnectionHelper conn;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logInMember(server);
        app = RuntimeEnvironment.getApplication();
        p = Robolectric.buildActivity(Probe.class).setup().get();
        conn = p.getConnection();
    }

    @After
    public void tearDown() {
        server.stop();
        // wrongSignatureIsRefused overwrites this static key, so it is put back here for the next
        // test.
        ConnectionSettings.PRIVATE_KEY = TestServer.PRIVATE_KEY;
    }

    /**
     * Resetting code before the call stops an earlier answer from ending the wait; this assumes
     * only one request is in flight at a time.
     */
    int send(Runnable call) throws Exception {
        p.code = -1;
        call.run();
        TestServer.waitFor(() -> p.code != -1);
        return p.code;
    }

    /**
     * A non-200 answer fails the test before the body is parsed as a JSON object.
     */
    JSONObject ok(Runnable call) throws Exception {
        assertEquals(200, send(call));
        return new JSONObject(p.body);
    }

    /**
     * Lets JSON be written with single quotes: {'a':'b'} becomes {"a":"b"}, so values cannot
     * contain an apostrophe.
     */
    static String j(String s) { return s.replace('\'', '"'); }

    @Test
    public void creditsRequestGivesTheMembersCard() throws Exception {
        // The seeded card holds 3 joins, 5.0 credits and 0.5 debt, checked in one assert.
        Card c = CardParser.parse(ok(() -> conn.makeCreditsRequest(p)).toString());
        assertEquals("3 5.0 0.5", c.getJoinsLeft() + " " + c.getCredits() + " " + c.getDebt());
        assertFalse(c.hideJoinsLeft());
        assertFalse(c.isExpired());
    }

    @Test
    public void historyListsTheJoinedTrainings() throws Exception {
        assertEquals(0, ok(() -> conn.makeHistoryRequest(p)).getJSONArray("history").length());
        Training t = new Training();
        t.setId(3);
        ok(() -> conn.joinTraining(p, t));
        assertEquals(3, ok(() -> conn.makeHistoryRequest(p)).getJSONArray("history").getJSONObject(0).getInt("id"));
    }

    @Test
    public void logoutKillsTheToken() throws Exception {
        // The token is read before logging out so the server can be asked about that exact token
        // afterwards.
        String token = User.getUserToken(p.getSettings());
        ok(() -> conn.makeLogoutRequest(p));
        assertFalse(server.isTokenValid(token));
        assertEquals(401, send(() -> conn.makeCreditsRequest(p)));
    }

    @Test
    public void facebookLoginKeepsOneMemberPerId() throws Exception {
        FacebookLoginForm form = new FacebookLoginForm("fb77", "Ota", "Kral", "ota@fb.test");
        JSONObject first = ok(() -> conn.makeFacebookLoginRequest(p, form));
        assertTrue(server.isTokenValid(first.getString("token")));
        assertEquals(first.getInt("id"), ok(() -> conn.makeFacebookLoginRequest(p, form)).getInt("id"));
    }

    @Test
    public void wrongSignatureIsRefused() throws Exception {
        // With the wrong private key the signature no longer matches and the server answers 403.
        ConnectionSettings.PRIVATE_KEY = "wrong";
        assertEquals(403, send(() -> conn.makeCreditsRequest(p)));
    }

    /**
     * The callback joins code and body, so 200 and {"status":1} give 200{"status":1}; the
     * ApplicationVersion is then built for that status.
     */
    ApplicationVersion version(int expected) throws Exception {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> r = new AtomicReference<>();
        conn.makeCheckVersionRequest(plain, (b, c, t) -> r.set(c + b), (IApplication) app);
        TestServer.waitFor(() -> r.get() != null);
        assertEquals(j("200{'status':" + expected + "}"), r.get());
        return new ApplicationVersion(app, expected);
    }

    @Test
    public void versionCheckSaysOkOldOrUnsupported() throws Exception {
        // Status 0 means current; latest 2.0 gives status 1, an error that doesn't quit; minimum
        // 2.0 gives status 2, which quits with the old-application message.
        assertFalse(version(0).hasError());
        server.latestVersion = "2.0";
        ApplicationVersion old = version(1);
        assertTrue(old.hasError());
        assertFalse(old.shouldQuit());
        server.latestVersion = "3.0";
        server.minimumVersion = "2.0";
        ApplicationVersion gone = version(2);
        assertTrue(gone.shouldQuit());
        assertEquals(app.getString(R.string.old_application_close), gone.getError());
    }

    /**
     * Reads from the application's shadow and expects exactly NO_HISTORY plus NEW_TASK, which
     * Android needs when starting from a non-activity context.
     */
    void assertStarted(Class<?> c) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
    }

    /**
     * Logged out, this reads "  0": two empty strings and id 0.
     */
    static String user(Settings s) {
        return User.getUserToken(s) + " " + s.getValue(Core.SETTINGS_LOGIN_MAIL) + " " + s.getInt(Core.SETTINGS_USER_ID);
    }

    @Test
    public void coreLoginLogoutColoursAndScreens() {
        Settings s = new Settings(app);
        Core.logInWithToken(app, "tok", "a@b.c", 7);
        String time = s.getValue(Core.SETTINGS_LOGIN_TIME);
        assertTrue(time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("tok a@b.c 7", user(s));
        Core.logout(app);
        // Logout clears token, mail and id but keeps the login time.
        assertEquals("  0", user(s));
        assertEquals(time, s.getValue(Core.SETTINGS_LOGIN_TIME));
        assertNull(User.isLogged(s));
        s.setValue(Core.SELECTED_COLOR, "");
        // NORMAL_COLOR still holds the value logInMember stored in setUp, while the emptied
        // SELECTED_COLOR falls back.
        assertEquals("#1E88E5", Core.getColor(s, Core.NORMAL_COLOR));
        assertEquals(Core.FALLBACK_COLOR, Core.getColor(s, Core.SELECTED_COLOR));
        Core.presentLoginScreenView(app, LoginActivity.class);
        assertStarted(LoginActivity.class);
        Core.presentGymsScreenView(app, GymsActivity.class);
        assertStarted(GymsActivity.class);
    }

    /**
     * joins_left is fixed at 2 and debt at 0; maxJoins goes in unquoted, so "null" yields a JSON
     * null.
     */
    static Card card(String expiration, double credits, String maxJoins) throws JSONException {
        return CardParser.parse(j("{'joins_left':2,'credits':" + credits + ",'debt':0,'card_expiration':'"
            + expiration + "','max_joins':" + maxJoins + "}"));
    }

    @Test
    public void cardExpiryCreditsAndHiddenJoins() throws Exception {
        Card past = card("2000-01-02 10:00:00", 3.0, "null");
        assertTrue(past.isExpired());
        // Expiry is shown as dd.MM.yyyy and whole credits drop their decimals, so 3.0 prints "3";
        // a null max_joins hides joins left.
        assertEquals("02.01.2000", past.isValidTill());
        assertEquals("3", past.getCreditsFormated());
        assertTrue(past.hideJoinsLeft());
        Card future = card(LocalDate.now().plusDays(10) + " 10:00:00", 2.25, "4");
        assertFalse(future.isExpired());
        assertTrue(future.getCreditsFormated().matches("2[.,]3"));
        assertFalse(future.hideJoinsLeft());
        assertThrows(JSONException.class, () -> CardParser.parse(j("{'joins_left':1,'debt':0}")));
    }

    /**
     * One day object with a training per id; is_signed is id % 2, so odd ids are signed, and
     * id_icon equals id.
     */
    static String day(String date, int... ids) {
        StringJoiner b = new StringJoiner(",", "{'date':'" + date + "','trainings':[", "]}");
        for (int id : ids) b.add("{'id':" + id + ",'name':'N','description':'D','starts_at':'2030-01-01 07:00:00','ends_at':'x',"
            + "'is_signed':" + id % 2 + ",'capacity':9,'signed':2,'cost':5.5,'id_icon':" + id + ",'is_scheduled':true}");
        return b.toString();
    }

    static String rows(String json) {
        StringBuilder b = new StringBuilder();
        // Day headers print only their date; trainings print id, name, signed flag, icon, price
        // and start, so id 1 gives 1Ntrue15.507:00.
        for (Training t : TrainingParser.parse(j(json)))
            b.append(t.getDate().isEmpty() ? t.getId() + t.getName() + t.getIsSigned() + t.getIcon() + t.getPrice() + t.getStartTime() : t.getDate()).append(';');
        return b.toString();
    }

    @Test
    public void trainingParserFlattensDaysAndStopsAtBadJson() throws Exception {
        String d1 = day("2030-01-01", 1, 2);
        String d1Rows = "2030-01-01;1Ntrue15.507:00;2Nfalse25.507:00;";
        assertEquals(d1Rows + "2030-01-02;3Ntrue35.507:00;", rows("{'days':[" + d1 + "," + day("2030-01-02", 3) + "]}"));
        // A day without a trainings array ends the parse: earlier rows stay and that day's header
        // is dropped too.
        assertEquals(d1Rows, rows("{'days':[" + d1 + ",{'date':'2030-01-02'}]}"));
        Training t = new Training();
        t.setId(9);
        String details = "{'name':'X','capacity':8,'signed':3,'is_signed':%d,'starts_at':'','ends_at':'','description':'','is_scheduled':false,'cost':6}";
        TrainingParser.addDetails(t, new JSONObject(j(String.format(details, 1))));
        // addDetails keeps id 9 and adds name X, capacity 8, 3 signed and is_signed 1 as true; 0
        // reads as false.
        assertEquals("9X83true", t.getId() + t.getName() + t.getCapacity() + t.getSigned() + t.getIsSigned());
        assertFalse(TrainingParser.addDetails(t, new JSONObject(j(String.format(details, 0)))).getIsSigned());
    }

    /** getString(id) gives the resource's entry name here, so strings with equal text stay apart. */
    Context names() {
        Resources r = app.getResources();
        Resources n = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override public String getString(int id) { return getResourceEntryName(id); }
        };
        // Context.getString delegates to getResources, so helpers given this context get entry
        // names.
        return new ContextWrapper(app) {
            @Override public Resources getResources() { return n; }
        };
    }

    @Test
    public void pluralFormsAndExerciseCodes() {
        Context n = names();
        String forms = "";
        for (int c : new int[] {1, 3, 5, 0}) forms += CreditsHelper.getFormatForTraining(n, c) + " ";
        // 1, 3 and 5 hit the three plural forms, and 0 falls into the five-or-more form.
        assertEquals("training_count_1 training_count_2_4 training_count_5_more training_count_5_more ", forms);
        assertEquals("credit_count_float", CreditsHelper.getFormatForCredits(n, 2.5));
        assertEquals("credit_count_1", CreditsHelper.getFormatForCredits(n, 1));
        // Zero free places has its own text; 3 uses the 2-4 form, whose real text starts with the
        // number.
        assertEquals(app.getString(R.string.training_free_place_0), TrainingHelper.getFormatedForFreePlace(app, 0));
        assertEquals("training_free_place_2_4", TrainingHelper.getFormatedForFreePlace(n, 3));
        assertTrue(TrainingHelper.getFormatedForFreePlace(app, 3).startsWith("3 "));
        String[] codes = {"back_squat", "shoulder_press", "dead_lift", "front_squat"};
        for (int i = 0; i < 4; i++) {
            // Exercises are single-bit flags: 1, 2, 4 and 8 map to the four codes in order; 3
            // matches none.
            assertEquals(codes[i], StrengthHelper.getCodeForExcercise(1 << i));
            assertEquals(codes[i], StrengthHelper.getNameForExcercise(n, 1 << i));
        }
        assertEquals("", StrengthHelper.getCodeForExcercise(3));
        assertEquals("", StrengthHelper.getNameForExcercise(app, 3));
    }
}
