/*
 * Holds one user's profile (ids, name, password, picture URL, lives, xp, points, victories, level,
 * country, next-life time, email and a lock flag) as a Parcelable, and offers static calls that
 * talk to a server and pass the results to listener callbacks. Most calls POST a form with a
 * single field, whose name and value come from string resources formatted with the call's
 * arguments, to main_url. They then read a JSON array whose first element's "data" holds the
 * answer, and readJSONUser or readJSONArrayUser turns user records into User objects. The
 * asynchronous calls use OkHttp's enqueue, so their listeners run on an OkHttp worker thread.
 * isEmailAvailable and isUserNameAvailable block instead, and are run off the main thread through
 * Tasks.executeInBackground. Shared state is the static Session.SessionID cookie and the
 * process-wide default CookieHandler: register stores the session cookie, and the session-bound
 * calls install a fresh CookieManager seeded with it.
 */
package com.sysatia.latteforandroid.datalatte;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.sysatia.latteforandroid.R;
import com.sysatia.latteforandroid.interfaces.OnAvailableLivesListener;
import com.sysatia.latteforandroid.interfaces.OnAvailableLivesUpdateListener;
import com.sysatia.latteforandroid.interfaces.OnChangePasswordListener;
import com.sysatia.latteforandroid.interfaces.OnFacebookFriendsListener;
import com.sysatia.latteforandroid.interfaces.OnPictureChangeListener;
import com.sysatia.latteforandroid.interfaces.OnRandomUserListener;
import com.sysatia.latteforandroid.interfaces.OnRecoverPasswordListener;
import com.sysatia.latteforandroid.interfaces.OnSearchDataByUserNameListener;
import com.sysatia.latteforandroid.interfaces.OnSignInValidatorListener;
import com.sysatia.latteforandroid.interfaces.OnUserNameAvailableListener;
import com.sysatia.latteforandroid.interfaces.OnUserRegistered;
import com.sysatia.latteforandroid.utils.DateUtils;
import com.sysatia.latteforandroid.utils.DeviceUtils;
import com.sysatia.latteforandroid.utils.LatteLog;
import com.sysatia.latteforandroid.utils.SysUtils;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain mutable record: every field has a getter and a setter, and setLevel is the only setter
 * that changes the value it is given. The network helpers below are static and never touch an
 * instance's fields except to fill new User objects.
 */
public class User implements Parcelable{

	/**
	 * readJSONUser fills these fields from the JSON keys iduser, fbid, iostoken, uname, email and
	 * country. picURL comes only from the "picurl" key in getMyAvailableLivesUpdate, and
	 * userPassword is never read from a reply; register only sends it.
	 */
	private String iOSToken;
	private int idUser;
	private String facebookID;
	private String userName;
	private String userPassword;
	private String picURL;
	/**
	 * Set to 0 when the server sends a JSON null for "lives", so 0 can mean either no lives or no
	 * value.
	 */
	private int lives;
	private int xp;
	private int points;
	private int victories;
	private int level;
	private String country;
	/**
	 * Time value produced by DateUtils.parseToLong; it stays 0 when "nextlife" is missing, empty
	 * or fails to parse.
	 */
	private long nextlife;
	private String email;
	/**
	 * True only when the server's "locked" value reads as the string "1"; a JSON null or any other
	 * value gives false.
	 */
	private boolean locked;

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getiOSToken() {
		return iOSToken;
	}

	public void setiOSToken(String iOSToken) {
		this.iOSToken = iOSToken;
	}

	public int getIdUser() {
		return idUser;
	}

	public void setIdUser(int idUser) {
		this.idUser = idUser;
	}

	public String getFacebookID() {
		return facebookID;
	}

	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String urlPic) {
		this.picURL = urlPic;
	}

	public int getLives() {
		return lives;
	}

	public void setLives(int lives) {
		this.lives = lives;
	}

	public int getXp() {
		return xp;
	}

	public void setXp(int xp) {
		this.xp = xp;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getVictories() {
		return victories;
	}

	public void setVictories(int victories) {
		this.victories = victories;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * A value of 0 will become 1 automatically.
	 * */
	public void setLevel(int level) {
		// readJSONUser relies on this: a JSON null for "level" calls setLevel(0), which stores 1.
		// The full constructor and the Parcel constructor assign the field directly, so they can
		// still hold 0.
		this.level = (level == 0) ? 1 : level;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public long getNextlife() {
		return nextlife;
	}

	public void setNextlife(long nextlife) {
		this.nextlife = nextlife;
	}

	public User() {}

	public User(int userID){
		this.idUser=userID;
	}

	public User(String email) {
		this.email = email;
	}

	/**
	 * Carries the three values a plain name-and-password sign-up needs; idUser stays 0 until the
	 * server answers.
	 */
	public User(String userName, String userPassword, String country){
		this.userName = userName;
		this.userPassword = userPassword;
		this.country = country;
	}

	public User(String userName, String userPassword) {
		this.userName = userName;
		this.userPassword = userPassword;
	}

	/**
	 * Matches the values that register formats into its request, apart from the device ID, which
	 * register adds itself.
	 */
	public User(String facebookID, String email, String userName, String userPassword, String picURL,
			String country){
		this.facebookID = facebookID;
		this.email = email;
		this.userName = userName;
		this.picURL = picURL;
		this.country = country;
		this.userPassword = userPassword;
	}

	/**
	 * Assigns level directly, without setLevel, so a level of 0 passed here stays 0.
	 */
	public User(String iOSToken, int idUser, String facebookID, String userName, String userPassword, String urlPic,
			int lives, int xp, int points, int victories, int level, String country, long nextlife, String email, boolean isLocked) {
		this.iOSToken = iOSToken;
		this.idUser = idUser;
		this.facebookID = facebookID;
		this.userName = userName;
		this.userPassword = userPassword;
		this.picURL = urlPic;
		this.lives = lives;
		this.xp = xp;
		this.points = points;
		this.victories = victories;
		this.level = level;
		this.country = country;
		this.nextlife = nextlife;
		this.email = email;
		this.locked = isLocked;
	}

	/**
	 * Needs an existing session: the request carries Session.SessionID, and the reply's boolean
	 * "data" is passed to onChanged; transport and parse errors go to onFailed.
	 */
	public static void changePassword(final Context context,
										 String current,
										 String newPassword, 
										 final OnChangePasswordListener listener){
		OkHttpClient client = new OkHttpClient();
		// A fresh CookieManager becomes the process-wide default and this client's handler, seeded
		// with the stored session cookie. When no cookie is stored yet, the store's add throws
		// NullPointerException and the catch restarts the app through SysUtils.restartApp;
		// execution then goes on to build and send the request.
		CookieManager cookieManager = new CookieManager();
		try {
			CookieHandler.setDefault(cookieManager);
			cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			cookieManager.getCookieStore().add(null, Session.SessionID);
			client.setCookieHandler(cookieManager);
		} catch (Exception e1) {
			SysUtils.restartApp(context);
		}
		// The single form field is named by the main_field resource; its value is the
		// change_password resource formatted with the current and the new password, in that order.
		RequestBody formBody = new FormEncodingBuilder()
		.add(context.getString(R.string.main_field),
				context.getResources().getString(R.string.change_password, current, newPassword))
				.build();
		Request request = new Request.Builder()
		.url(context.getResources().getString(R.string.main_url))
		.post(formBody)
		.build();
		// enqueue returns at once; both callbacks run later on an OkHttp worker thread, so the
		// listener must move any UI work to the main thread itself.
		client.newCall(request).enqueue( new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				listener.onFailed(e.getMessage());
				LatteLog.errorMessage("IOException on changePassword:"+e.getMessage());
			}
			@Override
			public void onResponse(Response response) throws IOException {
				// string() reads and closes the whole body, so it can be read only once; later
				// steps work on resp.
				String resp = response.body().string();
				System.out.println(resp);
				try {
					// Expects a reply such as [{"data":true}]. A missing element, a missing key or
					// a non-boolean "data" raises JSONException and reaches onFailed instead of
					// onChanged.
					JSONArray mainArray = new JSONArray(resp);
					JSONObject j = mainArray.getJSONObject(0);
					listener.onChanged(j.getBoolean("data"));
				} catch (JSONException e1) {
					LatteLog.errorMessage("JSONException on changePassword:"+e1.getMessage());
					listener.onFailed(e1.getMessage());
				}
			}
		});
	}

	/**
	 * Sends no session cookie, so it can run before sign-in. The lost_password resource is
	 * formatted with the email to build the request.
	 */
	public static void recoverUserPassword(final Context context, String email, final OnRecoverPasswordListener listener){
		OkHttpClient client = new OkHttpClient();
		RequestBody formBody = new FormEncodingBuilder()
		.add(context.getResources().getString(R.string.main_field),
				context.getResources().getString(R.string.lost_password, email))
				.build();
		Request request = new Request.Builder()
		.url(context.getResources().getString(R.string.main_url))
		.post(formBody)
		.build();
		client.newCall(request).enqueue( new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				listener.onFailed(e.getMessage());
				LatteLog.infoMessage("IOException in recoverUserPassword: "+e.getMessage());
			}
			@Override
			public void onResponse(Response response) {
				// Success is only the HTTP status being 2xx; the body is read just for the log, so
				// an error text inside a 200 reply still counts as success.
				listener.onSuccess(response.isSuccessful());
				// The listener has already had onSuccess at this point, so a body read error here
				// adds onFailed as a second callback for the same call.
				try {
					LatteLog.infoMessage("RECOVER PASSWORD RESPONSE: " + response.body().string());
				} catch (IOException e) {
					LatteLog.infoMessage("IOException in recoverUserPassword: " + e.getMessage());
					listener.onFailed(e.getMessage());
				}
				LatteLog.infoMessage("JSON User Recover Password: SUCCESS!");
			}
		});
	}

	/**
	 * This method registers an user in the main server
	 */
	public static void register(final Context context, final User userData, final OnUserRegistered listener){
		// Both checks throw at once on the caller's thread, before any network work.
		if (userData.getUserName() == null) {
			throw new NullPointerException("User name can't be null");
		}
		if(context == null) {
			throw new NullPointerException("The context can't be null");
		}
		OkHttpClient client = new OkHttpClient();
		final CookieManager cookieManager = new CookieManager();
		try {
			CookieHandler.setDefault(cookieManager);
			cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			// Unlike the other session-bound calls, the stored cookie is added only when it
			// exists, so registration works with no prior session.
			if (Session.SessionID != null) cookieManager.getCookieStore().add(null, Session.SessionID);
			client.setCookieHandler(cookieManager);
		} catch (Exception e1) {
			SysUtils.restartApp(context);
		}
		// The register resource receives seven values in this order: facebookID, email, userName,
		// picURL, country, password and the device ID from DeviceUtils.getDeviceID.
		RequestBody formBody = new FormEncodingBuilder()
		.add(context.getResources().getString(R.string.main_field),
				context.getResources().getString(R.string.register, userData.getFacebookID(), userData.getEmail(),
						userData.getUserName(), userData.getPicURL(), userData.getCountry(),
						userData.getUserPassword(), DeviceUtils.getDeviceID(context)))
						.build();
		Request request = new Request.Builder()
		.url(context.getResources().getString(R.string.main_url))
		.post(formBody)
		.build();
		client.newCall(request).enqueue( new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				listener.onFailed(e.getMessage());
				LatteLog.infoMessage("IOException in register: "+e.getMessage());
			}
			@Override
			public void onResponse(Response response) {
				try {
					// Once the reply arrives, the manager's store holds the cookies the server
					// set. If the first one is named PHPSESSID it becomes Session.SessionID, which
					// later session-bound calls attach. Only index 0 is checked, and an empty
					// store throws IndexOutOfBoundsException, which the catch below turns into
					// onFailed.
					List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
					if(cookies.get(0).getName().equals("PHPSESSID")) Session.SessionID = cookies.get(0);
					String r = response.body().string();
					// The server's 24-hour registration limit text is found by a substring match
					// anywhere in the body and passed to the listener unchanged.
					if (r.contains("Solamente puedes registrar una cuenta nueva cada 24 horas")) {
						listener.onFailed("Solamente puedes registrar una cuenta nueva cada 24 horas");
					} else {
						// readJSONUser returns null when the body is not a JSON object or holds no
						// user, and that case becomes the generic retry message; a user object
						// that lacks a later field still gives a partly filled User.
						User uReg = User.readJSONUser(r);
						if (uReg != null) {
							listener.onSuccess(uReg);
						} else {
							listener.onFailed("Hubo un problema, intente m\u00e1s tarde...");
						}
					}
					LatteLog.infoMessage("USER DATA REGISTERED RESPONSE: " +r);
				} catch (Exception e) {
					LatteLog.infoMessage("IOException in register: "+e.getMessage());
					listener.onFailed(e.getMessage());
				}
			}
		});
	}

	/**
	 * Builds a User from one flat JSON object. The User is created before the fields are read, so
	 * a missing or mistyped key stops filling at that point and returns the User with the earlier
	 * fields set; null comes back when the string does not parse as an object or the object has
	 * no user id, as an error reply has none.
	 */
	public static User readJSONUser(String mJSON){
		// Stays null unless the JSON object parses, so a body that is an array or plain text
		// returns null without creating a User.
		User newUser = null;
		try {
			System.out.println(mJSON);
			JSONObject data = new JSONObject(mJSON);
			newUser = new User();
			// iduser is read first, so the id-is-zero test in the catch can tell a user reply from
			// an error object. For example, {"error":"x"} fails here, leaves id 0 and returns
			// null, while {"iduser":7,"fbid":"a"} fails at "iostoken" and returns a User with id 7
			// and fbid set.
			newUser.setIdUser(data.getInt("iduser"));
			newUser.setFacebookID(data.getString("fbid"));
			newUser.setiOSToken(data.getString("iostoken"));
			newUser.setUserName(data.getString("uname"));
			newUser.setEmail(data.getString("email"));
			newUser.setCountry(data.getString("country"));

			// get throws on a missing key, and a JSON null prints as "null", so a null becomes 0
			// here where getInt would have thrown. A string value "null" takes the same path.
			if (data.get("lives").toString().equals("null")) {
				newUser.setLives(0);
			} else {
				newUser.setLives(data.getInt("lives"));
			}
			if (data.get("xp").toString().equals("null")) {
				newUser.setXp(0);
			} else {
				newUser.setXp(data.getInt("xp"));
			}
			if (data.get("points").toString().equals("null")) {
				newUser.setPoints(0);
			} else {
				newUser.setPoints(data.getInt("points"));
			}
			if (data.get("victories").toString().equals("null")) {
				newUser.setVictories(0);
			} else {
				newUser.setVictories(data.getInt("victories"));
			}
			if (data.get("level").toString().equals("null")) {
				// A null level passes 0, which setLevel stores as 1.
				newUser.setLevel(0);
			} else {
				newUser.setLevel(data.getInt("level"));
			}
			// Android's getString turns a JSON null into "null", so null gives false. A number 1
			// or a string "1" both read as "1" and give true.
			if (data.getString("locked").equals("null")) {
				newUser.setLocked(false);
			} else {
				newUser.setLocked("1".equals(data.getString("locked")));
			}
			// The inner catch keeps a missing or unparsable "nextlife" from ending the parse;
			// nextlife then stays 0. Because it is the last step, no field is skipped by that
			// failure.
			try {
				newUser.setNextlife(DateUtils.parseToLong(data.getString("nextlife")));
			} catch (Exception killException) {}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a User whose id is still 0 is dropped; a User with a non-zero id and a later
			// missing key is returned partly filled.
			if (newUser != null && newUser.getIdUser() == 0) newUser = null;
		}
		return newUser;
	}

	/**
	 * Expects the wrapped form [{"data":{"fields":{...}}}] and applies the same per-field rules as
	 * readJSONUser. On a JSONException it returns whatever was built: null only when the structure
	 * fails before the User is created, otherwise a partly filled User, even one with id 0 when
	 * "iduser" is missing.
	 */
	public static User readJSONArrayUser(String mJSON){
		User newUser = null;
		try {
			System.out.println(mJSON);
			JSONArray mainArray = new JSONArray(mJSON);
			JSONObject main = mainArray.getJSONObject(0);
			JSONObject dataMain = main.getJSONObject("data");
			JSONObject data = dataMain.getJSONObject("fields");
			System.out.println(data);

			// The User is created only after the whole path down to "fields" has parsed, which is
			// why a structure error yields null and a field error yields a partial User.
			newUser = new User();
			newUser.setIdUser(data.getInt("iduser"));
			newUser.setFacebookID(data.getString("fbid"));
			newUser.setiOSToken(data.getString("iostoken"));
			newUser.setUserName(data.getString("uname"));
			newUser.setEmail(data.getString("email"));
			newUser.setCountry(data.getString("country"));

			if (data.get("lives").toString().equals("null")) {
				newUser.setLives(0);
			} else {
				newUser.setLives(data.getInt("lives"));
			}
			if (data.get("xp").toString().equals("null")) {
				newUser.setXp(0);
			} else {
				newUser.setXp(data.getInt("xp"));
			}
			if (data.get("points").toString().equals("null")) {
				newUser.setPoints(0);
			} else {
				newUser.setPoints(data.getInt("points"));
			}
			if (data.get("victories").toString().equals("null")) {
				newUser.setVictories(0);
			} else {
				newUser.setVictories(data.getInt("victories"));
			}
			if (data.get("level").toString().equals("null")) {
				newUser.setLevel(0);
			} else {
				newUser.setLevel(data.getInt("level"));
			}
			if (data.getString("locked").equals("null")) {
				newUser.setLocked(false);
			} else {
				newUser.setLocked("1".equals(data.getString("locked")));
			}

			try {
				newUser.setNextlife(DateUtils.parseToLong(data.getString("nextlife")));
			} catch (Exception killException) {}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newUser;
	}

	/**
	 * Blocks the calling thread with a synchronous request, so it must not run on the main thread.
	 * Network and parse errors are thrown on, so the caller can tell them from "email taken".
	 */
	public static boolean isEmailAvailable(Context context, String email){
		if(context == null){
			throw new NullPointerException("The context can't be null");
		}
		if(email == null){
			throw new NullPointerException("Email can't be null");
		}
		// Only true from the server's "data" makes this return true; every error path throws, so
		// the false default is never returned on failure.
		boolean valid = false;
		OkHttpClient client = new OkHttpClient();
		RequestBody formBody = new FormEncodingBuilder()
		.add(context.getResources().getString(R.string.main_field),
				context.getResources().getString(R.string.is_email_available, email))
				.build();
		Request request = new Request.Builder()
		.url(context.getResources().getString(R.string.main_url))
		.post(formBody)
		.build();
		try {
			// execute blocks until the reply is read, which is why isDataForSignInAvailable calls
			// this inside a background task.
			Response r = client.newCall(request).execute();
			JSONArray mainArray = new JSONArray(r.body().string());
			JSONObject mJSON = mainArray.getJSONObject(0);
			// A true "data" is treated as available: isDataForSignInAvailable reports success only
			// when both checks return true.
			valid = mJSON.getBoolean("data");	
		} catch (IOException e) {
			LatteLog.errorMessage("IOException in isEmailAvailable: " + e.getMessage());
			// The RuntimeException carries the original message, which ends in the background
			// task's onError and from there in the listener's onFailed.
			throw new RuntimeException(e.getMessage(), e);
		} catch (JSONException e) {
			LatteLog.errorMessage("JSONException in isEmailAvailable: " + e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		}
		return valid;
	}

	/**
	 * Synchronous like isEmailAvailable and with the same rule: any error is thrown on. No null
	 * check is made on the context or the name.
	 */
	public static boolean isUserNameAvailable(Context context, String userName){
		boolean valid = false;
		OkHttpClient client = new OkHttpClient();
		RequestBody formBody = new FormEncodingBuilder()
		.add(context.getResources().getString(R.string.main_field),
				context.getResources().getString(R.string.is_user_name_available, userName))
				.build();
		Request request = new Request.Builder()
		.url(context.getResources().getString(R.string.main_url))
		.post(formBody)
		.build();
		try {
			// Blocking call, like the one in isEmailAvailable; the name is formatted into the
			// is_user_name_available resource.
			Response r = client.newCall(request).execute();
			JSONArray mainArray = new JSONArray(r.body().string());
			JSONObject mJSON = mainArray.getJSONObject(0);
			valid = mJSON.getBoolean("data");	
		} catch (IOException e) {
			LatteLog.errorMessage("IOException in isUserNameAvailable: " + e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		} catch (JSONException e) {
			LatteLog.errorMessage("JSONException in isUserNameAvailable: " + e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		}
		return valid;
	}

	/**
	 * Uploads the picture file as multipart to picture_change_url rather than main_url, carrying
	 * the session cookie. The listener only learns whether the HTTP status was 2xx.
	 */
	public static void changeUserPicture(final Context context, Uri picture, final OnPictureChangeListener listener){
		OkHttpClient client = new OkHttpClient();
		// Same cookie setup as changePassword: a missing session cookie makes add throw, and the
		// catch restarts the app.
		CookieManager cookieManager = new CookieManager();
		try {
			CookieHandler.setDefault(cookieManager);
			cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			cookieManager.getCookieStore().add(null, Session.SessionID);
			client.setCookieHandler(cookieManager);
		} catch (Exception e1) {
			SysUtils.restartApp(context);
		}
		// pathFile stays empty when getRealPathFromUri throws. In that case no request is sent and
		// the listener is never called.
		String pathFile = "";
		try {
			pathFile = SysUtils.getRealPathFromUri(context, picture);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(!pathFile.equals("")) {
			File mFile = new File(pathFile);
			// One form part named "file" with the fixed file name image.jpg and type image/jpg,
			// whatever format the source file has.
			RequestBody formBody = new MultipartBuilder()
			.type(MultipartBuilder.FORM)
			.addFormDataPart("file","image.jpg", RequestBody.create(MediaType.parse("image/jpg"), mFile))
			.build();
			Request request = new Request.Builder()
			.url(context.getResources().getString(R.string.picture_change_url))
			.post(formBody)
			.build();
			client.newCall(request).enqueue(new Callback() {	
				@Override
				public void onResponse(Response response) throws IOException {
					// The body is read and discarded; only the status decides the value passed to
					// onChange.
					response.body().string();
					listener.onChange(response.isSuccessful());
				}
				@Override
				public void onFailure(Request request, IOException e) {
					e.printStackTrace();
					// A transport failure reports false through the same onChange callback, so
					// callers cannot tell a network error from a rejected upload.
					listener.onChange(false);
				}
			});
		}
	}

	/**
	 * Sends no session cookie. The boolean "data" is turned into the fixed strings "FacebookExist"
	 * or "FacebookIDNoExiste", which callers must compare against, and errors go to onFailed.
	 */
	public static void facebookIdExists(Context context, final String facebookID, final OnSignInValidatorListener listener){
		OkHttpClient client = new OkHttpClient();
		RequestBody formBody = new FormEncodingBuilder()
		.add(context.getResources().getString(R.string.main_field),
				context.getResources().getString(R.string.is_facebook_id_available, facebookID))
				.build();
		Request request = new Request.Builder()
		.url(context.getResources().getString(R.string.main_url))
		.post(formBody)
		.build();
		client.newCall(request).enqueue( new Callback(){

			@Override
			public void onFailure(Request request, IOException e) {
				LatteLog.errorMessage("IOException in isUserNameAvailable: " + e.getMessage());
				listener.onFailed(e.getMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				JSONArray mainArray;
				try {
					mainArray = new JSONArray(response.body().string());
					JSONObject mJSON = mainArray.getJSONObject(0);
					boolean valid = mJSON.getBoolean("data");	
					if(valid){
						listener.onDataAvailable("FacebookExist");
					}else{
						listener.onDataAvailable("FacebookIDNoExiste");
					}
				} catch (JSONException e) {
					LatteLog.errorMessage("JSONException in isUserNameAvailable: " + e.getMessage());
					listener.onFailed(e.getMessage());
				}
			}
		});
	}

	/**
	 * Runs both blocking checks inside one background task: the email check first, then the name
	 * check. If the email check throws, the name check is skipped and onError passes the message
	 * to onFailed.
	 */
	public static void isDataForSignInAvailable(final Context context,
			final String userEmail,
			final String userName,
			final OnSignInValidatorListener listener){

		Tasks.executeInBackground(context, new BackgroundWork<String>() {
			@Override
			public String doInBackground() throws Exception {
				boolean isEmailAvailable = User.isEmailAvailable(context, userEmail);
				boolean isUserNameAvailable = User.isUserNameAvailable(context, userName);
				String message = "";
				// Both available gives "GOOD!", both taken gives the combined message, only email
				// taken gives the email message, and only name taken gives the name message.
				// callers should compare against "GOOD!" to proceed.
				if(isEmailAvailable  &&  isUserNameAvailable){
					message = "GOOD!";
				}else{
					if( !isEmailAvailable  &&  !isUserNameAvailable ){
						message = "El nombre de usuario y correo electr\u00f3nico ya existen";
					}else{
						if( !isEmailAvailable ){
							message = "El correo electr\u00f3nico ya existe";
						}else{
							if( !isUserNameAvailable ){
								message = "El nombre de usuario ya existe";
							}else{
								if( isEmailAvailable ){
									message = "Only email";
								}else{
									if( isUserNameAvailable ){
										message = "Only User Name";
									}
								}
							}
						}
					}
				}
				return message;
			}
		}, new Completion<String>() {
			@Override
			public void onSuccess(Context context, String result) {
				listener.onDataAvailable(result);
			}
			@Override
			public void onError(Context context, Exception e) {
				listener.onFailed(e.getMessage());
				LatteLog.errorMessage("Error en " + context.getPackageName() + " | " + e.getMessage());
			}
		});
	}

	/**
	 * Overload of the blocking name check with a listener. The task turns a true result into the
	 * marker "available" and a false one into an empty string, which onSuccess then maps to
	 * onAvailable or to onFailed with a name-taken exception.
	 */
	public static void isUserNameAvailable(final Context context, final String userName, 
			final OnUserNameAvailableListener listener){
		Tasks.executeInBackground(context, new BackgroundWork<String>() {

			@Override
			public String doInBackground() throws Exception {
				boolean isUserNameAvailable = User.isUserNameAvailable(context, userName);
				String message = "";
				if(isUserNameAvailable){
					message = "available";
				}
				return message;
			}
		}, new Completion<String>() {
			@Override
			public void onSuccess(Context context, String result) {
				if ("available".equals(result)) listener.onAvailable();
				else listener.onFailed(new Exception("El nombre de usuario ya existe"));
			}
			@Override
			public void onError(Context context, Exception e) {
				// Errors from the blocking check reach here as the wrapped RuntimeException and
				// are passed to onFailed unchanged.
				listener.onFailed(e);
				LatteLog.errorMessage("Error en "+context.getPackageName()+" | "+e.getMessage());
			}
		});
	}

	/**
	 * Static, so one value is shared by every caller in the process; no method in this class reads
	 * or writes it.
	 */
	public static User me;

	/**
	 * Needs a session cookie like changePassword; on success the listener receives a User parsed
	 * from the wrapped data-and-fields reply.
	 */
	public static void getRandomUser(Context context, final OnRandomUserListener listener){
		OkHttpClient client = new OkHttpClient();
		try {
			CookieManager cookieManager = new CookieManager();
			CookieHandler.setDefault(cookieManager);
			cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			cookieManager.getCookieStore().add(null, Session.SessionID);
			client.setCookieHandler(cookieManager);
		} catch (Exception e1) {
			SysUtils.restartApp(context);
		}
		RequestBody formBody = new FormEncodingBuilder()
		.add(context.getResources().getString(R.string.main_field),
				context.getResources().getString(R.string.get_random_user))
				.build();
		Request request = new Request.Builder()
		.url(context.getResources().getString(R.string.main_url))
		.post(formBody)
		.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onResponse(Response response) {
				try {
					String body = response.body().string();
					JSONArray dataArray = new JSONArray(body);
					// Checks that the expected structure is present before parsing
					dataArray.getJSONObject(0).getJSONObject("data").getJSONObject("fields");
					// Because the structure check above passed, readJSONArrayUser creates the User
					// before any field is read, so random is never null here and getUserName
					// cannot throw.
					User random = User.readJSONArrayUser(dataArray.toString());
					listener.onDataReceived(random);
					LatteLog.infoMessage("User random received: " + random.getUserName());
				} catch (JSONException e) {
					listener.onFailed(e.getMessage());
					LatteLog.errorMessage("JSONException to load user random: "+e.getMessage());
				} catch (IOException e) {
					listener.onFailed(e.getMessage());
					LatteLog.errorMessage("IOException to load user random: "+e.getMessage());
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				listener.onFailed(e.getMessage());
				LatteLog.errorMessage("JSONException to load user random: "+e.getMessage());
			}
		});
	}

	/**
	 * Sends no session cookie. The reply's data.records array is walked, and each record's
	 * "fields" object goes through readJSONUser.
	 */
	public static void searchByUserName(Context context, final String userName, final OnSearchDataByUserNameListener listener){
		OkHttpClient client = new OkHttpClient();
		RequestBody formBody = new FormEncodingBuilder()
		.add(context.getResources().getString(R.string.main_field),
				context.getResources().getString(R.string.search_by_user_name, userName))
				.build();
		Request request = new Request.Builder()
		.url(context.getResources().getString(R.string.main_url))
		.post(formBody)
		.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				listener.onFailed(e.getMessage());
				LatteLog.infoMessage("IOException in searchByUserName: " + e.getMessage());
			}
			@Override
			public void onResponse(Response response) {
				try {
					System.out.println(userName);
					String resp = response.body().string();
					JSONArray mainArray = new JSONArray(resp);
					JSONObject main = mainArray.getJSONObject(0);
					JSONObject mainData = main.getJSONObject("data");
					JSONArray dataUsers = mainData.getJSONArray("records");
					ArrayList<User> listUsers = new ArrayList<>();
					for(int i=0;i<dataUsers.length();i++){
						JSONObject userMain = dataUsers.getJSONObject(i);
						JSONObject mUser = userMain.getJSONObject("fields");
						// readJSONUser returns null for a record with no usable id, so the list
						// handed to the listener can contain null entries.
						listUsers.add(User.readJSONUser(mUser.toString()));
					}
					// An empty records array still ends here, with an empty list rather than a
					// failure.
					listener.onDataFound(listUsers);
				} catch (IOException e) {
					LatteLog.infoMessage("IOException in searchByUserName: " + e.getMessage());
					listener.onFailed(e.getMessage());
				} catch (JSONException e) {
					LatteLog.infoMessage("JSONException in searchByUserName: " + e.getMessage());
					listener.onFailed(e.getMessage());
				}
			}
		});
	}

	/**
	 * Two requests in sequence: a GET to the get_facebook_friends resource formatted with the
	 * Facebook ID and access token, then a lookup of those friends on the main server.
	 */
	public static void getFacebookFriends(final Context context, String facebookID, String accessToken, final OnFacebookFriendsListener listener){
		OkHttpClient client = new OkHttpClient();
		// No post(...) is set, so the builder sends a GET.
		Request request = new Request.Builder()
		.url(context.getResources().getString(R.string.get_facebook_friends,facebookID,accessToken))
		.build();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				LatteLog.infoMessage("IOException in getFacebookFriends: " + e.getMessage());
				listener.onFailed(e.getMessage());
			}

			@Override
			public void onResponse(final Response r) {
				ArrayList<User> listUsers;
				try {
					listUsers = new ArrayList<>();
					String body = r.body().string();
					JSONObject dataFacebook = new JSONObject(body);
					JSONArray dataItems = dataFacebook.getJSONArray("data");
					// Joins the friends' "id" values with commas, for example 11, 22 and 33 give
					// "11,22,33"; an empty "data" array leaves ids empty and it is sent as is.
					String ids = "";
					for(int h=0; h < dataItems.length(); h++){
						JSONObject friend = dataItems.getJSONObject(h);
						String fbID = friend.getString("id");
						if(ids.equals("")){
							ids = fbID;
						}else{
							ids += "," + fbID;
						}
					}
					OkHttpClient clientFriends = new OkHttpClient();
					RequestBody formBodyFriends = new FormEncodingBuilder()
					.add(context.getResources().getString(R.string.main_field),
							context.getResources().getString(R.string.search_by_facebook_ids, ids))
							.build();
					Request requestFriends = new Request.Builder()
					.url(context.getResources().getString(R.string.main_url))
					.post(formBodyFriends)
					.build();
					Response rF;
					// execute is synchronous but runs inside the first call's onResponse, so it
					// blocks an OkHttp worker thread and not the main thread.
					rF = clientFriends.newCall(requestFriends).execute();
					JSONArray objF = new JSONArray(rF.body().string());
					JSONObject itemF = objF.getJSONObject(0);
					JSONObject dataUsersFMain = itemF.getJSONObject("data");
					JSONArray dataUsersF = dataUsersFMain.getJSONArray("records");
					// Same record walk as searchByUserName, so null entries are possible here too.
					for(int i=0;i<dataUsersF.length();i++){
						JSONObject userFMain = dataUsersF.getJSONObject(i);
						JSONObject mUser = userFMain.getJSONObject("fields");
						try {
							DateUtils.parseToLong(mUser.getString("nextlife"));
						} catch (Exception e) {}
						listUsers.add(User.readJSONUser(mUser.toString()));
					}
					listener.onDataFound(listUsers);
				} catch (IOException e) {
					LatteLog.infoMessage("IOException in getFacebookFriends: " + e.getMessage());
					listener.onFailed(e.getMessage());
				} catch (JSONException e) {
					LatteLog.infoMessage("IOException in getFacebookFriends: " + e.getMessage());
					listener.onFailed(e.getMessage());
				}

			}
		});
	}

	/**
	 * Needs a session cookie; the reply's "data" must be an integer, such as [{"data":3}], which
	 * is passed to onAvailableLives as the life count.
	 */
	public static void getMyAvailableLives(final Context context, final OnAvailableLivesListener listener){
		OkHttpClient client = new OkHttpClient();
		CookieManager cookieManager = new CookieManager();
		try {
			CookieHandler.setDefault(cookieManager);
			cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			cookieManager.getCookieStore().add(null, Session.SessionID);
			client.setCookieHandler(cookieManager);
		} catch (Exception e1) {
			SysUtils.restartApp(context);
		}
		RequestBody formBody = new FormEncodingBuilder()
		.add(context.getString(R.string.main_field),
				context.getResources().getString(R.string.my_available_lives))
				.build();
		Request request = new Request.Builder()
		.url(context.getResources().getString(R.string.main_url))
		.post(formBody)
		.build();
		client.newCall(request).enqueue( new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				listener.onFailed(e.getMessage());
				LatteLog.errorMessage("JSONException on getMyAvailableLives: " + e.getMessage());
			}
			@Override
			public void onResponse(Response response) throws IOException {
				String resp = response.body().string();
				try {
					JSONArray mainArray = new JSONArray(resp);
					JSONObject mainData = mainArray.getJSONObject(0);
					int currentLives = mainData.getInt("data");
					listener.onAvailableLives(currentLives);
				} catch (JSONException e1) {
					listener.onFailed(e1.getMessage());
					LatteLog.errorMessage("JSONException on getMyAvailableLives: " + e1.getMessage());
				}
			}
		});
	}

	/**
	 * Fetches the current user's full record with the session cookie and passes both the life
	 * count and a new User built from it. The User is not stored anywhere in this class.
	 */
	public static void getMyAvailableLivesUpdate(Context context, final OnAvailableLivesUpdateListener listener){
		OkHttpClient client = new OkHttpClient();
		CookieManager cookieManager = new CookieManager();
		try {
			CookieHandler.setDefault(cookieManager);
			cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			cookieManager.getCookieStore().add(null, Session.SessionID);
			client.setCookieHandler(cookieManager);
		} catch (Exception e1) {
			SysUtils.restartApp(context);
		}
		RequestBody formBody = new FormEncodingBuilder()
		.add(context.getString(R.string.main_field),
				context.getResources().getString(R.string.my_available_lives_update))
				.build();
		Request request = new Request.Builder()
		.url(context.getResources().getString(R.string.main_url))
		.post(formBody)
		.build();
		client.newCall(request).enqueue( new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				listener.onFailed(e.getMessage());
				LatteLog.errorMessage("JSONException on getMyAvailableLivesUpdate: " + e.getMessage());
			}
			@Override
			public void onResponse(Response response) throws IOException {
				String resp = response.body().string();
				try {
					JSONArray mainArray = new JSONArray(resp);
					JSONObject mainData = mainArray.getJSONObject(0);
					JSONObject data = mainData.getJSONObject("data");
					JSONObject mainFields = data.getJSONObject("fields");
					// Reads each key with getInt or getString directly, unlike readJSONUser, so a
					// JSON null in lives, xp, points, victories or level raises JSONException and
					// ends in onFailed.
					int currentLives = mainFields.getInt("lives");
					User u = new User();
					u.setLives(currentLives);
					u.setIdUser(mainFields.getInt("iduser"));
					u.setFacebookID(mainFields.getString("fbid"));
					u.setiOSToken(mainFields.getString("iostoken"));
					u.setEmail(mainFields.getString("email"));
					u.setUserName(mainFields.getString("uname"));
					u.setXp(mainFields.getInt("xp"));
					u.setPoints(mainFields.getInt("points"));
					u.setVictories(mainFields.getInt("victories"));
					// Goes through setLevel, so a level of 0 is stored as 1.
					u.setLevel(mainFields.getInt("level"));
					u.setCountry(mainFields.getString("country"));
					// Only path in this class that fills picURL from a reply.
					u.setPicURL(mainFields.getString("picurl"));
					// An empty "nextlife" gives 0; any other value is parsed by
					// DateUtils.parseToLong.
					u.setNextlife("".equals(mainFields.getString("nextlife")) ? 0L : 
						DateUtils.parseToLong(mainFields.getString("nextlife")));
					// locked is not read here, so the User passed on always has locked false.
					listener.onAvailableLivesUpdate(currentLives, u);
				} catch (JSONException e1) {
					listener.onFailed(e1.getMessage());
					LatteLog.errorMessage("JSONException on getMyAvailableLivesUpdate: " + e1.getMessage());
				}
			}
		});
	}

	/**
	 * Android uses this to rebuild a User from a Parcel through the protected constructor, and to
	 * size arrays of them.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	/** Constructs a User object from a Parcel */
	protected User(Parcel in) {
		this.iOSToken = in.readString();
		this.idUser = in.readInt();
		this.facebookID = in.readString();
		this.userName = in.readString();
		this.userPassword = in.readString();
		this.picURL = in.readString();
		this.lives = in.readInt();
		this.xp = in.readInt();
		this.points = in.readInt();
		this.victories = in.readInt();
		this.level = in.readInt();
		this.country = in.readString();
		this.nextlife = in.readLong();
		this.email = in.readString();
		// The flag travels as one byte; any non-zero value reads back as true.
		this.locked = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors, since every field is a string or a
		// primitive.
		return 0;
	}

	/** Writes our values to the outgoing Parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.iOSToken);
		dest.writeInt(this.idUser);
		dest.writeString(this.facebookID);
		dest.writeString(this.userName);
		dest.writeString(this.userPassword);
		dest.writeString(this.picURL);
		dest.writeInt(this.lives);
		dest.writeInt(this.xp);
		dest.writeInt(this.points);
		dest.writeInt(this.victories);
		dest.writeInt(this.level);
		dest.writeString(this.country);
		dest.writeLong(this.nextlife);
		dest.writeString(this.email);
		// Parcel has no boolean write in this form, so true is written as 1 and false as 0,
		// matching the read in the Parcel constructor.
		dest.writeByte((byte) (this.locked ? 1 : 0));
	}
}
