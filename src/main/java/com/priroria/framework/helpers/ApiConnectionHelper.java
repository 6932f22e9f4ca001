/*
 * Builds signed requests to a backend API for the app's screens. Each request method creates a
 * RequestTask for the caller and, where needed, reads the stored user token and selected gym from
 * the caller's settings. It then adds a signature header, computed by Hash.md5 over the key header
 * value, an action string with its arguments and the private key, followed by the key header.
 * Every method ends by calling execute with the endpoint URL. All header names, values, base URLs
 * and the key come from the ConnectionSettings held by the instance. prepareDefaultConnection
 * applies the same header scheme to a raw HttpURLConnection whose signature the caller has already
 * computed.
 */
package com.priroria.framework.helpers;

import android.app.Activity;
import android.net.Uri;
import android.util.Pair;

import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.forms.FacebookLoginForm;
import com.priroria.framework.forms.LoginForm;
import com.priroria.framework.forms.RegistrationForm;
import com.priroria.framework.interfaces.ApiResponse;
import com.priroria.framework.interfaces.IApplication;
import com.priroria.framework.models.Training;
import com.priroria.framework.models.User;
import com.priroria.framework.tasks.RequestTask;

import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class ApiConnectionHelper {

    /**
     * Supplies every header name, header value, base URL and the private key used below; it is set
     * only through the public constructor and never reassigned.
     */
    private ConnectionSettings settings = null;

    /**
     * Kept private so the helper cannot be created without ConnectionSettings.
     */
    private ApiConnectionHelper() {
    }

    public ApiConnectionHelper(ConnectionSettings settings) {
        this.settings = settings;
    }

    public ConnectionSettings getSettings() {
        return this.settings;
    }

    /**
     * Returns the client header name and its value, in that order; makeCheckVersionRequest adds
     * them as a single header through first and second.
     */
    public Pair<String, String> getClientIdentification() {
        return new Pair<String, String>(settings.X_CLIENT, settings.X_CLIENT_ID);
    }

    public String getPrivateKey() {
        return settings.PRIVATE_KEY;
    }

    public String getXHeader() {
        return settings.X_KEY_HEADER_VALUE;
    }

    /**
     * Sends the same signed user.info call as makeCardsRequest but returns nothing, so the caller
     * cannot keep hold of the task; the gym goes only as a post field, with no gym header.
     */
    public void makeCreditsRequest(GenericActivity caller) {
        RequestTask request = new RequestTask(caller);
        String token = User.getUserToken(caller.getSettings());
        // For token abc the signed string is the key header value, then ':user.info,abc:', then
        // the private key; the action name and token are the same ones placed in the URL path
        // below.
        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":user.info," + token + ":" + settings.PRIVATE_KEY));
        request.addPost("token", token);
        request.addPost("gym", caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);

        request.execute(settings.API_URL_V1 + "/user.info/" + token + "/");
    }

    /**
     * Lists trainings for the selected gym and returns the task. The gym index is sent twice, once
     * as the gym header and once as the gym post field.
     */
    public RequestTask makeTrainingsRequest(GenericActivity caller) {
        RequestTask request = new RequestTask(caller);
        String token = User.getUserToken(caller.getSettings());
        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":trainings.list," + token + ":" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);
        request.addHeader(settings.X_GYM, caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));
        request.addPost("token", token);
        request.addPost("gym", caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));

        request.execute(settings.API_URL_V1 + "/trainings.list/" + token + "/");
        return request;
    }

    public RequestTask makeCardsRequest(GenericActivity caller) {
        RequestTask request = new RequestTask(caller);
        String token = User.getUserToken(caller.getSettings());
        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":user.info," + token + ":" + settings.PRIVATE_KEY));
        request.addPost("token", token);
        request.addPost("gym", caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);

        request.execute(settings.API_URL_V1 + "/user.info/" + token + "/");
        return request;
    }

    /**
     * Signs the action, then the training id, then the token. For id 42 and token abc the middle
     * part is ':training.details,42,abc:', and the URL path carries 42 and then abc in the same
     * order.
     */
    public RequestTask makeTrainingRequest(GenericActivity caller, Training training) {
        RequestTask request = new RequestTask(caller);
        String token = User.getUserToken(caller.getSettings());

        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":training.details,"
            + training.getId() + "," + token + ":" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);
        request.addHeader(settings.X_GYM, caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));
        request.addPost("token", token);
        request.addPost("gym", caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));

        request.execute(settings.API_URL_V1 + "/training.details/" + training.getId() + "/" + token + "/");

        return request;
    }

    /**
     * Same shape as makeTrainingRequest but with the action training.join; the signature and the
     * path both carry the training id before the token.
     */
    public RequestTask joinTraining(GenericActivity caller, Training training) {
        RequestTask request = new RequestTask(caller);
        String token = User.getUserToken(caller.getSettings());

        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":training.join,"
                        + training.getId() + "," + token + ":" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);
        request.addHeader(settings.X_GYM, caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));
        request.addPost("token", token);
        request.addPost("gym", caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));

        request.execute(settings.API_URL_V1 + "/training.join/" + training.getId() + "/" + token + "/");

        return request;
    }

    /**
     * Sets the signature, key, gym and client headers on an existing connection, switches it to
     * GET and returns the same object. setRequestMethod is the call that may throw
     * ProtocolException. setFollowRedirects is static, so it changes the default for every
     * HttpURLConnection created afterwards in the process, not only for con.
     */
    public HttpURLConnection prepareDefaultConnection(HttpURLConnection con, String signatureHash, String gymId) throws ProtocolException {
        con.setRequestProperty(settings.X_SIGNATURE_HEADER, signatureHash);
        con.setRequestProperty(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);
        con.setRequestProperty(settings.X_GYM, gymId);
        con.setRequestProperty(settings.X_CLIENT, settings.X_CLIENT_ID);
        con.setRequestMethod("GET");
        HttpURLConnection.setFollowRedirects(true);
        return con;
    }

    /**
     * Mirror of joinTraining using the action training.leave, with the training id before the
     * token in both the signature and the path.
     */
    public RequestTask leaveTraining(GenericActivity caller, Training training) {
        RequestTask request = new RequestTask(caller);
        String token = User.getUserToken(caller.getSettings());
        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":training.leave,"
                + training.getId() + "," + token + ":" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);
        request.addHeader(settings.X_GYM, caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));
        request.addPost("token", token);
        request.addPost("gym", caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));

        request.execute(settings.API_URL_V1 + "/training.leave/" + training.getId() + "/" + token + "/");

        return request;
    }

    /**
     * Needs no token, so the signature covers only the action name. The email is sent both as
     * username and as email, and the password is posted only after passing through Hash.sha1.
     */
    public RequestTask makeRegistrationRequest(GenericActivity caller, RegistrationForm form) {
        RequestTask request = new RequestTask(caller);
        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":user.register:" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);

        request.addPost("username", form.getEmail());
        request.addPost("password", Hash.sha1(form.getPassword()));
        request.addPost("name", form.getFirstName());
        request.addPost("surname", form.getLastName());
        request.addPost("email", form.getEmail());
        request.addPost("telephone", form.getTelephone());

        request.execute(this.settings.API_URL_V1 + "/user.register/");
        return request;
    }

    /**
     * Posts the exercise name together with the token and gym. This method and
     * makeStrengthDetailRequest are the only v1 calls here that set POST explicitly.
     */
    public RequestTask makeStrengthHistoryRequest(GenericActivity caller, String exercise) {
        RequestTask request = new RequestTask(caller);
        String token = User.getUserToken(caller.getSettings());
        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":user.exercise_history,"
                + token + ":" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);

        request.addPost("gym", caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));
        request.addPost("token", token);
        // String.valueOf turns a null exercise into the text "null" rather than failing.
        request.addPost("exercise", String.valueOf(exercise));
        request.setMethod(RequestTask.Method.POST);
        request.execute(settings.API_URL_V1 + "/user.exercise_history/" + token + "/");
        return request;
    }

    /**
     * The exercise record arrives as a ready string and is posted unchanged in the data field. The
     * request is signed with the action user.add_exercise_record and the token.
     */
    public RequestTask makeStrengthDetailRequest(GenericActivity caller, String exercise) {
        RequestTask request = new RequestTask(caller);
        String token = User.getUserToken(caller.getSettings());
        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":user.add_exercise_record,"
                + token + ":" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);

        request.addPost("gym", caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));
        request.addPost("token", token);
        request.addPost("data", exercise);
        request.setMethod(RequestTask.Method.POST);
        request.execute(settings.API_URL_V1 + "/user.add_exercise_record/" + token + "/");
        return request;
    }

    /**
     * The signature and the username field use the raw name, while the URL path uses Uri.encode on
     * it. For the name 'a b' the path segment becomes a%20b, but the signed string still contains
     * 'a b'.
     */
    public RequestTask makeLoginRequest(GenericActivity caller, LoginForm form) {
        RequestTask request = new RequestTask(caller);
        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":user.login," + form.getName() + ":" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);

        request.addPost("username", form.getName());
        request.addPost("password", Hash.sha1(form.getPassword()));
        request.execute(settings.API_URL_V1 + "/user.login/" + Uri.encode(form.getName()) + "/");
        return request;
    }

    /**
     * Signs 'user.login,facebook,' plus the Facebook user id and posts that id as the username; no
     * password is sent. The id goes into the URL path without encoding.
     */
    public RequestTask makeFacebookLoginRequest(GenericActivity caller, FacebookLoginForm form) {
        RequestTask request = new RequestTask(caller);
        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":user.login,facebook,"
                + form.getUserId() + ":" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);

        request.addPost("name", form.getFirstName());
        request.addPost("surname", form.getLastName());
        request.addPost("email", form.getEmail());
        request.addPost("username", form.getUserId());
        request.execute(this.settings.API_URL_V1 + "/user.login/facebook/" + form.getUserId() + "/");
        return request;
    }

    /**
     * Version 2 calls sign the relative path instead of an action name, here 'v2/gyms/'. The URL
     * joins API_URL_V2 and 'gyms/' with no slash added in between, unlike the v1 calls, which
     * insert '/'. No token is sent.
     */
    public RequestTask makeGymsListRequest(GenericActivity caller) {
        RequestTask request = new RequestTask(caller);
        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":v2/gyms/:" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);
        request.setMethod(RequestTask.Method.GET);
        request.execute(settings.API_URL_V2 + "gyms/");
        return request;
    }

    /**
     * Signed user.history call for the stored token, carrying the gym as both a header and a post
     * field.
     */
    public RequestTask makeHistoryRequest(GenericActivity caller) {
        RequestTask request = new RequestTask(caller);
        String token = User.getUserToken(caller.getSettings());
        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":user.history," + token + ":" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);

        request.addPost("token", token);
        request.addHeader(settings.X_GYM, caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));
        request.addPost("gym", caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));
        request.execute(settings.API_URL_V1 + "/user.history/" + token + "/");

        return request;
    }

    /**
     * Signed with the same token that it sends in both the path and the post body, along with the
     * selected gym.
     */
    public RequestTask makeLogoutRequest(GenericActivity caller) {
        String token = User.getUserToken(caller.getSettings());
        RequestTask request = new RequestTask(caller);

        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":user.logout," + token + ":" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);
        request.addPost("token", token);
        request.addPost("gym", caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));

        request.execute(settings.API_URL_V1 + "/user.logout/" + token + "/");

        return request;
    }

    /**
     * The signature covers 'v2/training/<id>/users/', the same relative path that follows
     * API_URL_V2 in the URL; for id 42 that is 'v2/training/42/users/'. No token is sent, only the
     * gym header.
     */
    public RequestTask makeTrainingUsersRequest(GenericActivity caller, Training training) {
        RequestTask request = new RequestTask(caller);
        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":v2/training/" + training.getId() + "/users/:" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);
        request.addHeader(settings.X_GYM, caller.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));

        request.setMethod(RequestTask.Method.GET);
        request.execute(settings.API_URL_V2 + "training/" + training.getId() + "/users/");
        return request;
    }

    /**
     * Works from a plain Activity with an explicit ApiResponse handler, so the gym index comes
     * from the application's settings rather than from a GenericActivity. The client header pair
     * is taken from application.getConnection(), so its values come from that helper's settings,
     * which need not be this instance.
     */
    public RequestTask makeCheckVersionRequest(Activity caller, ApiResponse handler, IApplication application) {
        RequestTask request = new RequestTask(caller, handler);
        request.setMethod(RequestTask.Method.GET);
        request.addHeader(settings.X_SIGNATURE_HEADER, Hash.md5(settings.X_KEY_HEADER_VALUE + ":v2/check_version/:" + settings.PRIVATE_KEY));
        request.addHeader(settings.X_KEY_HEADER, settings.X_KEY_HEADER_VALUE);
        request.addHeader(settings.X_GYM, application.getSettings().getValue(Core.SETTINGS_SELECTED_GYM_INDEX));

        Pair<String, String> information = application.getConnection().getClientIdentification();
        request.addHeader(information.first, information.second);

        request.execute(settings.API_URL_V2 + "check_version/");
        return request;
    }

}
