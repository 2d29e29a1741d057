/*
 * Runs a sign-in on HttpLoader's background execution and turns the server's answer into app state
 * and user feedback. A public start method fixes authType, then startAuthFlow picks one of three
 * paths: a network-issued token, a login and password, or a billing purchase. Each path posts an
 * AuthorizationRequest, and a 200 response that was not redirected goes to handleAuthResponse. On
 * OK, handleAuthResponse syncs the server time offset and manifest, checks the country, stores the
 * auth data, then fetches and stores the MDS token; other statuses show messages or dialogs, or
 * retry. The activity is held weakly, and every message is posted to its UI thread and skipped
 * once it is gone.
 */
package ru.brivarix.ott.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.solovyev.android.checkout.Purchase;

import com.arellomobile.mvp.AccountHelper;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.net.HttpLoader;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.data.DataAuth;
import ru.brivarix.ott.net.data.DataMDSToken;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.OffsetResponse;
import ru.brivarix.ott.net.data.TokenResponse;
import ru.brivarix.ott.net.data.a.SessionData;
import ru.brivarix.ott.net.request.AuthorizationRequest;
import ru.brivarix.ott.net.request.GuestTokenRequest;
import ru.brivarix.ott.net.request.ManifestRequest;
import ru.brivarix.ott.net.request.PingManifestRequest;
import ru.brivarix.ott.net.request.XbrTokenRequest;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.ProgressView;
import ru.brivarix.ott.utils.ErrorType;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public class AuthUIController {

	/**
	 * Reset to false by startAuthFlow and set to true by handleAuthResponse at each stopping
	 * outcome: ping, manifest or token failure, wrong country, device limit, unauthorized, blocked
	 * or unknown status. A full OK pass does not set it.
	 */
	private boolean finished;
	
	/**
	 * Kept by startAuthFlow so retryAuth and the code-based UsssManager request can reuse the
	 * values given when the flow started.
	 */
	private String login;
	private String password;
	
	/**
	 * The controller does not keep the activity alive; every UI step fetches it again and does
	 * nothing when it has been collected.
	 */
	private WeakReference<Activity> activityRef;
	
	/**
	 * True only when the token sign-in succeeded and the "first_xbr_login" preference was absent
	 * before this run.
	 */
	private boolean firstXbrLogin = false;
	
	/**
	 * Chooses the branch in startAuthFlow and retryAuth; set by the public start methods, but
	 * authenticate and authWithCredentials can switch it mid-flow, and that switch lasts into
	 * later retries.
	 */
	private AuthType authType;
	
	public static enum AuthType
	{
		XBR, 
		LOGIN_PASSWORD, 
		GOOGLE_PLAY_BILLING
	}
	
	public AuthUIController(Activity activity){
		activityRef = new WeakReference<Activity>(activity);
	}
	
    /**
     * When the AppUtils mobile check is false, this signs in with the stored account credentials
     * and switches authType to LOGIN_PASSWORD, or returns a generic error response if either
     * credential is empty. Otherwise it gets a token from the manifest's token-generation URL and
     * posts it to the SSO endpoint. Failed or redirected responses are returned as they are.
     */
    private NetResponse authenticate(Handler handler) throws IOException 
    {
    	NetResponse netResponse;
        if(!AppUtils.isBeelineMobile())
        {
        	String login = AccountHelper.getLogin();
        	String password = AccountHelper.getPassword(); 
        	if(TextUtils.isEmpty(login) || TextUtils.isEmpty(password))
        	{
        		netResponse = HttpLoader.createErrorResponse();
        	}else
        	{
        		authType = AuthType.LOGIN_PASSWORD;
        		netResponse = authWithCredentials(handler, login, password);
        	}
        	
        } 
        else 
        {
            XbrTokenRequest tokenRequest = new XbrTokenRequest(
            								DataManifest2.getInstance().getServiceEndpoints().mXbrTokenGenerateURL);
            netResponse = HttpLoader.getInstance().execute(tokenRequest);
            // Only a 200 token response goes on to the SSO call; any other status returns the
            // token response itself.
            if(netResponse.statusCode == 200)
            {
            	
            	String token = ((TokenResponse)netResponse.data).token;

            	AuthorizationRequest request = new AuthorizationRequest(DataManifest2.getInstance().getServiceEndpoints().authSSOUri);
                request.sendWithToken(BeelineApplication.getAppContext(), token);
                request.setHandler(handler);
                netResponse = HttpLoader.getInstance().execute(request);
                // A redirected 200 does not count as a sign-in and is returned without parsing.
                if(netResponse.statusCode == 200 && !netResponse.redirected)
                {
                	Activity activity = activityRef.get();
                	if(activity != null)
                	{
	                	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
	                    // The key is read before it is written, so the flag is true only on the
	                    // first successful token sign-in stored in these preferences.
	                    firstXbrLogin = !sharedPref.contains("first_xbr_login");
	                    sharedPref.edit().putBoolean("first_xbr_login", true).apply();
	                    AccountHelper.reportFirstXbrLogin();
                	}
                	netResponse = handleAuthResponse(netResponse, handler);
                }
            }
        }
        return netResponse;
    }
    
    /**
     * Runs on the loader thread, so blocking here holds up only that thread. An interrupt during
     * the sleep restores the interrupt flag and still retries. XBR repeats authenticate; every
     * other type, billing included, retries with the saved login and password.
     */
    private NetResponse retryAuth(Handler handler, int sec) throws IOException 
    {
        try {
            // Seconds become milliseconds: WAIT passes 2 for a 2000 ms pause, and the MDS token
            // case passes 10 for 10000 ms.
            Thread.sleep(sec * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        
        return (authType == AuthType.XBR) ? authenticate(handler) : authWithCredentials(handler, this.login, this.password);
    }
    
    /**
     * Empty arguments fall back to the stored account. If that is empty as well, authType switches
     * to XBR and the token path runs instead. Both reassignments change only the local parameters,
     * not the fields.
     */
    private NetResponse authWithCredentials(Handler handler, String login, String password) throws IOException 
    {
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) 
        {
        	login = AccountHelper.getLogin();
            password = AccountHelper.getPassword();
            if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) 
            {
            	authType = AuthType.XBR;
                return authenticate(handler);
            }
        }

        AuthorizationRequest request = new AuthorizationRequest(DataManifest2.getInstance().getServiceEndpoints().authSSOUri);
        request.sendWithCredentials(BeelineApplication.getAppContext(), login, password);
        request.setHandler(handler);
        NetResponse netResponse = HttpLoader.getInstance().execute(request);
        
        if(netResponse.statusCode == 200 && !netResponse.redirected)
        {
        	netResponse = handleAuthResponse(netResponse, handler);
        }
        return netResponse;
    }
    
    /**
     * Copies the purchase fields into a JSON body and posts it to ServiceConfig.purchaseAuthUrl. A
     * JSONException is printed, and the body is sent with whatever fields were put before it.
     */
    private NetResponse authWithPurchase(Handler handler, Purchase purchase) throws IOException
    {
        AuthorizationRequest request = new AuthorizationRequest(ru.brivarix.ott.net.ServiceConfig.purchaseAuthUrl);
        JSONObject data = new JSONObject();
        try
        {
        	data.put("orderId", purchase.orderId);
        	data.put("packageName", purchase.packageName);
        	data.put("productId", purchase.sku);
        	data.put("purchaseTime", purchase.time);
        	data.put("purchaseState", purchase.state.id);
        	data.put("purchaseToken", purchase.token);
        	data.put("autoRenewing", purchase.autoRenewing);
        } catch (JSONException e) 
        {
            e.printStackTrace();
        }
        request.setBody(data.toString());
        request.setHandler(handler);
        NetResponse netResponse = HttpLoader.getInstance().execute(request);
        if (netResponse.statusCode == 200 && !netResponse.redirected) 
        {
            return handleAuthResponse(netResponse, handler);
        }
        return netResponse;
    }
    
    /**
     * Returns the given response unless a retry branch replaces it with the retry's result.
     * Callers reach it only after a 200 that was not redirected.
     */
    private NetResponse handleAuthResponse(NetResponse netResponse, Handler handler) throws IOException 
    {
        DataAuth data = (DataAuth)netResponse.data;
        // Without a parsed body there is nothing to interpret, so the response is returned and
        // finished is left unchanged.
        if (data == null) return netResponse;

        final DataAuth.AuthError status = data.status;
        // A missing status shows the generic error, with any server message on a new line, but
        // does not set finished.
        if (status == null) 
        {
        	Activity activity = activityRef.get();
        	if(activity != null)
        	{
        		String message = activity.getString(R.string.toast_auth_unknow);
        		if (data.errorMessage != null) 
        			message += "\n" + data.errorMessage;
        		
        		showToast(message);
        	}
        } else 
        {
            switch (status) 
            {
                case OK:
                    final DataAuth authData = (DataAuth)netResponse.data;

                    // получить отступ от Serverside
                    NetResponse pingResponse = HttpLoader.getInstance().execute(new PingManifestRequest());
                    final long offsetFromServerside;
                    
                    if (pingResponse != null)
                    {
                    	// A ping that fails stops the OK path. A missing response or missing data
                    	// instead falls back to the Long.MAX_VALUE sentinel, meaning no offset is
                    	// known.
                    	if(pingResponse.resultCode != 0)
                    	{
                    		showToastResource(R.string.toast_auth_unknow);
                    		finished = true;
                    		break;
                    	}
                        offsetFromServerside = pingResponse.data == null ? Long.MAX_VALUE : ((OffsetResponse)pingResponse.data).offset;
                    	
                    }else
                    {
	                    offsetFromServerside = Long.MAX_VALUE;
                    }

                    // The session is kept even without an activity, as on the silent re-login
                    // that HttpLoader starts after a 401 or 403.
                    SimpleResourceManager resManager = SimpleResourceManager.getInstance(BeelineApplication.getAppContext());
                    
                    // The manifest is fetched again only when the cached one is not valid for this
                    // offset.
                    if (!resManager.isManifestValid(offsetFromServerside))
                    {
                        NetResponse manifestResponse = HttpLoader.getInstance().execute(new ManifestRequest());
                        int errorCode = manifestResponse.resultCode;
                        if (errorCode != 0) 
                        {
                        	showToastResource(R.string.toast_auth_unknow);
                        	finished = true;
                        	break;
                        }
                        // The sentinel is stored as 0; an offset of 1500 would be stored as 1500.
                        resManager.setTimeStampManifest(offsetFromServerside == Long.MAX_VALUE ? 0 : offsetFromServerside);
                        
                        // Refreshes the geo grants from the new manifest before the country check
                        // below reads them.
                        AccountHelper.setGeoGrants(DataManifest2.getInstance().settings.geoIPGrants);
                    }
                    
                    // Purchase sign-ins skip the country check; any other type from a disallowed
                    // country ends the flow here.
                    if (authType != AuthType.GOOGLE_PLAY_BILLING && !AccountHelper.isCountryAllowed(authData.resourceData.countryCode))
                    {
                    	finished = true;
                    	showToastResource(R.string.toast_auth_wrong_country);
                        break;
                    }
                    // The auth data is stored before the MDS token is requested, so it stays
                    // stored even when the token step fails.
                    resManager.setAuthData(authData.resourceData);

                    // запросить токен MDS и сохранить в настройках
                    String mDSAuthUri = DataManifest2.getInstance().getServiceEndpoints().mDSAuthServiceBaseUri;
                    String userID = authData.resourceData.ssoIdentity;
                    GuestTokenRequest guestRequest = new GuestTokenRequest();
                    guestRequest.fetchGuestToken(mDSAuthUri, userID);
                    NetResponse tokenResponse = HttpLoader.getInstance().execute(guestRequest);
                    
                    final Context appContext = BeelineApplication.getAppContext();
                    if (tokenResponse.resultCode == 0) 
                    {
                        DataMDSToken resultTokenMDS = DataMDSToken.fromResponse(tokenResponse.getHeaders(), appContext);
                        // An error whose isSuccess is true means wait 10 s and redo the whole
                        // sign-in, with its result replacing this response. Any other error ends
                        // the flow with a long toast.
                        if (resultTokenMDS.error != null) 
                        {
                            if (resultTokenMDS.error.isSuccess()) 
                            {
                            	netResponse = retryAuth(handler, 10);
                            	break;
                            }
                            
                            finished = true;
                            // The message is resolved on this thread so the posted runnable only
                            // has to display it.
                            final String message = resultTokenMDS.error.getErrorMessage(appContext);
                            Activity activity = activityRef.get();
                            if(activity != null)
                            {
                            	activity.runOnUiThread(new Runnable()
                            	{
									@Override
									public void run() 
									{
										Toast.makeText(activity.getApplicationContext(), 
												message, 
												Toast.LENGTH_LONG).show();
										
									}
                            	 });
                            }
                            break;
                        }
                        // The token and the XBR flag are saved only when the token response parsed
                        // without an error.
                        resManager.setMdsToken(resultTokenMDS);
                        AccountHelper.setXbrAuth(authType == AuthType.XBR);

                    } else 
                    {
                    	showToastResource(R.string.toast_auth_unknow);
                    	finished = true;
                        break;
                    }
                    // Reached only after the auth data and MDS token are both stored.
                    SessionData.clearInstance();

                    // The extra UsssManager sign-in runs only for non-purchase types when the
                    // manifest flag isDTMVisible and the operator check are both true.
                    if(authType != AuthType.GOOGLE_PLAY_BILLING)
                    {
	                    if (DataManifest2.getInstance().settings.isDTMVisible && AppUtils.isBeelineOperator()) 
	                    {
	                    	if(authType == AuthType.XBR)
	                    	{
	                            XbrTokenRequest tokenRequest = new XbrTokenRequest(
	                            								DataManifest2.getInstance().getServiceEndpoints().mXbrTokenGenerateURL);
	                            // A fresh token is requested for this call; UsssManager is called
	                            // only when that request returns 200.
	                            NetResponse xbrNetResponse = HttpLoader.getInstance().execute(tokenRequest);
	                            if(xbrNetResponse.statusCode == 200)
	                            {
	                            	String token = ((TokenResponse)xbrNetResponse.data).token;
	                            	
	                                UsssManager.requestAuth(token);
	                            }
	                    		
	                    	}else
	                    	{
	                    		// Uses the login and password fields set by startAuthFlow.
	                    		UsssManager.requestAuthWithCode(login, password);
	                    	}
	                    }
                    }
                    break;
                    
                case DEVICES_LIMIT: 
                {
	                String message;
	                // The message text is taken from the manifest's error table for this error
	                // type.
	                DataManifest2.Error error = AppUtils.findError(ErrorType.AUTH_ACCOUNT_LIMIT);
	                message = error.body;
	                finished = true;
	                showToast(message);
                	break;
                }
                // Only a login and password sign-in gets the invalid-credentials message; the
                // other types end silently.
                case UNAUTHORIZED: 
                {
                    // Наверное неправильный логин или пароль
                    if (authType == AuthType.LOGIN_PASSWORD)
                    {
	                    String message;
	                    DataManifest2.Error error = AppUtils.findError(ErrorType.AUTH_INVALID_LOGIN);
	                    message = error.body;
	                    showToast(message);
                    }
                    
                    finished = true;
                    break;
                }
                // The retry runs through handleAuthResponse again, so repeated WAIT answers keep
                // retrying every 2 s.
                case WAIT: 
                { 
                    netResponse = retryAuth(handler, 2);
                    break;
                }
                // Shows a dialog built from the manifest's blocked-account error. OK opens the
                // account web page in a new task; cancel starts MainActivity with the START_GUEST
                // action.
                case BLOCKED: 
                {
                	finished = true;
                    DataManifest2.Error error = AppUtils.findError(ErrorType.AUTH_ACCOUNT_BLOCKED);
                    final String header = error.header;
                    final String body = error.body;
                    final Activity act = activityRef.get();
                    if(act != null)
                    {
	                    act.runOnUiThread(new Runnable()
	                    {
							@Override
							public void run() 
							{
	                    		final CustomDialogBuilder builder = new CustomDialogBuilder(act);
	                    		builder.setLogoVisible(false)
	                    		.setOkButton(R.string.btn_goto_lk)
	                    		.setCancelButton(R.string.acc_blocked_dialog_guest)
	                    		.setTitle(header)
	                    		.setMessage(body)
	                    		.setCancelOnTouchOutside(true)
	                    		.setOkListener(new View.OnClickListener() 
	                    		{
									@Override
									public void onClick(View v) 
									{
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse("https://cabinet.example"));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										act.startActivity(intent);
									}
								})
	                    		.setCancelListener(new View.OnClickListener() 
	                    		{
	                    			@Override
	                    			public void onClick(View v)
	                    			{
	                    				Intent intent = new Intent(act, MainActivity.class).setAction("ru.brivarix.ott.actions.START_GUEST");
	                    				act.startActivity(intent);
	                    			}
	                    		});
	                    		
	                    		// Smaller button text is used when dual mode is off.
	                    		if (!AppUtils.isDualMode(act))
	                            {
	                    			builder.setButtonTextSize(15f);
	                            }
	                    		builder.show();
							}
	                    });
                    }
                	break;
                }
                // Covers every other status: the flow ends with the manifest's internal-error
                // message.
                default: 
                {
                    finished = true;
                    String message;
                    DataManifest2.Error error = AppUtils.findError(ErrorType.AUTH_INTERNAL_ERROR);
                    message = error.body;
                    showToast(message);
                }
            }
        }
        return netResponse;
    }
    
	/**
	 * Called from the loader thread, so the toast is posted to the UI thread, and nothing happens
	 * once the activity is gone.
	 */
	private void showToastResource(final int resId)
	{
		Activity activity = activityRef.get();
        if(activity != null)
        {
        	final Activity innerActivity = activity;
        	innerActivity.runOnUiThread(new Runnable()
        	{
				@Override
				public void run() 
				{
					Toast.makeText(innerActivity, innerActivity.getString(resId), Toast.LENGTH_SHORT).show();
				}
        	});
        }
	}
	
	/**
	 * Same as showToastResource, but with text that is already built.
	 */
	private void showToast(final String message)
	{
		Activity activity = activityRef.get();
        if(activity != null)
        {
        	final Activity context = activity;
        	context.runOnUiThread(new Runnable()
        	{
				@Override
				public void run() 
				{
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
        	});
        }
	}
	
	/**
	 * Resets finished and saves the credentials, then runs the chosen path through
	 * HttpLoader.executeAsync with the given progress view. An IOException, or an authType that
	 * matches no case, yields HttpLoader.createErrorResponse. The same handler is given to each
	 * request and returned from getHandler.
	 */
	private void startAuthFlow(ProgressView progressView, final Handler handler, 
								final String login, final String password, final Purchase purchase)
	{
		this.finished = false;
		this.login = login;
		this.password = password;
        HttpLoader.getInstance().executeAsync(progressView, new HttpLoader.RequestSource() {
            @Override
            public NetResponse loadResponse() 
            {
            	try 
            	{
            		switch (authType) {
            		case XBR:
            			return authenticate(handler);
            		case LOGIN_PASSWORD:
            			return authWithCredentials(handler, login, password);
            		case GOOGLE_PLAY_BILLING:
            			return authWithPurchase(handler, purchase);
            		}
            	}catch(IOException ex)
            	{
            		
            	}
            	return HttpLoader.createErrorResponse();
            }
            @Override
            public Handler getHandler() {
                return handler;
            }
        });
	}
	
	/**
	 * Each public entry sets authType first, because the async source reads it when it runs.
	 */
	public void startLoginAuth(ProgressView progressView, Handler handler, String login, String password)
	{
		authType = AuthType.LOGIN_PASSWORD;
		startAuthFlow(progressView, handler, login, password, null);
	}
	
	/**
	 * Passes the stored account credentials so that a later retry, which uses login and password,
	 * has values.
	 */
	public void startBillingAuth(ProgressView progressView, Handler handler, Purchase purchase)
	{
		authType = AuthType.GOOGLE_PLAY_BILLING;
		startAuthFlow(progressView, handler, AccountHelper.getLogin(), AccountHelper.getPassword(), purchase);
	}
	
	/**
	 * Chooses the token path or the stored-credentials path.
	 */
	public void startAuthWithMode(ProgressView progressView, Handler handler, boolean xbr)
	{
		authType = (xbr) ? AuthType.XBR : AuthType.LOGIN_PASSWORD;
		startAuthFlow(progressView, handler, AccountHelper.getLogin(), AccountHelper.getPassword(), null);
	}
	
	/**
	 * Meant to be read after the result arrives; false after a full OK pass.
	 */
	public boolean isFinished()
	{
		return finished;
	}
	
	public boolean isFirstXbrLogin(){
		return firstXbrLogin;
	}
	
	public AuthType getAuthType(){
		return authType;
	}
}
