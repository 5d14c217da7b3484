/*
 * A static facade over the shared NativeVegaID singleton. Setters put the host Activity, listeners
 * and flags on that singleton. The show and get methods copy request data into its fields, hand a
 * callback over through TransportData or a singleton field, and then either start
 * VegaIDActivityHome or VegaIDActivityBilling or run an API request object that reports back
 * through the stored listener. Most methods read the Activity stored by initContext, so that call
 * has to come first; cleanContext clears it. Several requests fetch a time value through
 * SDKUtils.setOnTime and only send once it arrives. The class also covers Facebook invites and
 * sharing, deep-link parsing, a floating overlay button driven by broadcasts, and enums used
 * across the SDK.
 */
package vn.com.mimenix.clipvn.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDAutoLogin;
import vn.com.mimenix.clipvn.api.VegaIDCheckReview;
import vn.com.mimenix.clipvn.api.VegaIDGetMessageGame;
import vn.com.mimenix.clipvn.api.VegaIDLogout;
import vn.com.mimenix.clipvn.api.VegaIDProfile;
import vn.com.mimenix.clipvn.api.VegaIDRegisterByPhoneNhacVN;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetBalanceGame;
import vn.com.mimenix.clipvn.floating.FloatingButton;
import vn.com.mimenix.clipvn.object.MessageObject;
import vn.com.mimenix.clipvn.object.OnCheckReviewListener;
import vn.com.mimenix.clipvn.object.OnCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.OnTokenExpiredListener;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIDCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.ResultBlock;
import vn.com.mimenix.clipvn.object.SDKGabaPaymentObject;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.object.SDKRoleObject;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;
import vn.com.mimenix.clipvn.object.VegaIDRegisterByPhoneNhacVNListener;
import vn.com.mimenix.clipvn.object.onPaymentWithLoginListener;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.TransportData;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

import wei.mark.standout.StandOutWindow;

/**
 * Declares no fields, so every setting these methods change lives on NativeVegaID.getInstance()
 * and is seen by every caller; all members are static except setLogEventFirebase.
 */
public class SDKHelper {

	public static void setShowClipK(VGSDKCLType typeShowClipCard) {
		NativeVegaID.getInstance().typeShowClipCard = typeShowClipCard;
	}

	/**
	 * The Activity stored here is what most other methods use to build intents, dialogs, toasts
	 * and requests. Call this before any method that reads mCtx without checking it, such as
	 * showLoginGame, showPurchaseItem or setFloatingPoint.
	 */
	public static void initContext(Activity mCtx) {
		NativeVegaID.getInstance().mCtx = mCtx;
	}
	
	public static void initFabric(Activity mCtx){
		Fabric.with(mCtx, new Crashlytics());
	}

	/**
	 * Sends an implicit broadcast whose only content is the action string, so it reaches whatever
	 * receivers are registered for com.action.CLOSE_SDK.
	 */
	public static void closeSDK(Context context) {
		Intent in = new Intent();
		in.setAction("com.action.CLOSE_SDK");
		context.sendBroadcast(in);
	}

	/**
	 * This overload and the next share a name but write different fields: this one sets the
	 * boolean isShow, the int overload sets typeShowPurchase.
	 */
	public static void setEnableShowPurchase(boolean enable) {
		NativeVegaID.getInstance().isShow = enable;
	}

	public static void setEnableShowPurchase(int payway) {
		NativeVegaID.getInstance().typeShowPurchase = payway;
	}

	public static void setOnCloseSDK(OnCloseSDKListener onCloseListener) {
		NativeVegaID.getInstance().mOnCloseSDKListener = onCloseListener;
	}
	
	public static void setOnTokenExpired(OnTokenExpiredListener onTokenExpired) {
		NativeVegaID.getInstance().onTokenExpired = onTokenExpired;
	}
	
	/**
	 * Only Build.MODEL is guarded, and a null model comes back as an empty string; the three
	 * getters below return their Build field as is.
	 */
	public static String getModelNumberDevice() {
		if(Build.MODEL != null) {
			return Build.MODEL;
		} else {
			return "";
		}
	}
	
	public static String getBrandDevice() {
		return Build.BRAND;
	}
	
	public static String getDisplayIDDevice() {
		return Build.ID;
	}
	
	public static String getNameOfIndustrialDesignDevice() {
		return Build.DEVICE;
	}
	
	/**
	 * The only instance method here, so it needs an SDKHelper object. It logs a SELECT_CONTENT
	 * event with item id, item name and content type. Any exception, including a null analytics
	 * instance, is logged and swallowed so the caller goes on.
	 */
	public void setLogEventFirebase(FirebaseAnalytics firebaseAnalytics, String id, String name, String contentType) {
		try {
	        Bundle bundle = new Bundle();
	        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
	        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
	        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
	        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		} catch (Exception e) {
			Log.e("firebase", "log event -> fail " + e.getMessage());
		}
	}
	
	/**
	 * Hashes each signing certificate of this package with the JCA "SHA" algorithm (SHA-1) and
	 * logs the digest in Base64, the key-hash form that Facebook app settings take. Nothing is
	 * returned. A missing package or algorithm is only logged.
	 */
	public static void getHashKey(Context mCtx) {
	    PackageInfo packageInfo;
	    try {
	        packageInfo = mCtx.getPackageManager().getPackageInfo(mCtx.getApplicationContext().getPackageName(),
	        		PackageManager.GET_SIGNATURES);
	        for (Signature signature : packageInfo.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.e("Facebook hash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	    	Log.e("Facebook hash error:", e.toString());
	    } catch (NoSuchAlgorithmException e) {
	        Log.e("Facebook hash error:", e.toString());
	    }
	}
	
	/**
	 * Returns without calling resultBlock when no context is stored or the invite dialog cannot be
	 * shown. Otherwise it reports 0 with a success message, or 1 with a cancel or failure message.
	 */
	public static void FBInviteApp(final ResultBlock resultBlock) {
		
		final Context ctx = NativeVegaID.getInstance().mCtx;
		if(ctx == null)
			return;
		String appLinkUrl = ctx.getString(R.string.app_link_url);
		String previewImageUrl = ctx.getString(R.string.preview_image_url);
		if (NativeVegaID.getInstance().mCtx != null) {
			if (AppInviteDialog.canShow()) {
				AppInviteContent content = new AppInviteContent.Builder()
						.setApplinkUrl(appLinkUrl)
						.setPreviewImageUrl(previewImageUrl).build();
				
				AppInviteDialog mInviteDialog = new AppInviteDialog(NativeVegaID.getInstance().mCtx);
				// The callback is registered on a CallbackManager created right here rather than
				// on the shared ApplicationBaseVegaID.mCallBackManager.
				mInviteDialog.registerCallback(CallbackManager.Factory.create(),
						new FacebookCallback<AppInviteDialog.Result>() {

					@Override
					public void onSuccess(AppInviteDialog.Result result) {
						resultBlock.onResult(0, ctx.getString(R.string.success_invite_facebook));
					}

					@Override
					public void onCancel() {
						resultBlock.onResult(1, ctx.getString(R.string.invite_facebook_cancel));
					}

					@Override
					public void onError(FacebookException error) {
						resultBlock.onResult(1, ctx.getString(R.string.invite_facebook_fail));
					}
				});
				mInviteDialog.show(content);
			}
		}
	}

	/**
	 * Returns the value cached by the last successful checkStatus; before any check it is whatever
	 * NativeVegaID starts with.
	 */
	public static int getStatus() {
		return NativeVegaID.getInstance().checkReview;
	}
	
	/**
	 * Does nothing without a stored context. Outcomes reach onCheck as (code, message, data): a
	 * request error gives (-1, error, -1); a success gives (0, message, data) and caches data for
	 * getStatus; a failure passes on the server's own code and data.
	 */
	public static void checkStatus(final OnCheckReviewListener onCheck) {
		
		
		if(NativeVegaID.getInstance().mCtx  == null)
			return;
		VegaIDCheckReview checkReview = new VegaIDCheckReview();
		checkReview.setContext(NativeVegaID.getInstance().mCtx);
		checkReview.setListener(new LoadObjectListenerV1() {
			
			@Override
			public void onRequestError(String error) {
				onCheck.onResultReview(-1, error, -1);
			}
			
			@Override
			public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 json) {
				if(success){
					try {
						// The JSON is parsed again from its string form so that named fields can
						// be read. "data" arrives as a string, for example "1", and becomes the
						// int 1.
						JSONObject jsonobject = new JSONObject(json.toString());
						int data = Integer.parseInt(jsonobject.getString("data"));
						String message = jsonobject.getString("message");
						NativeVegaID.getInstance().checkReview = data;
						onCheck.onResultReview(0, message, data);
					} catch (JSONException e) {
						// On a missing or malformed field onCheck is never called, so the caller
						// gets no result at all.
						e.printStackTrace();
					}
				} else {
					try {
						JSONObject jsonobject = new JSONObject(json.toString());
						// On the failure branch both code and data must be numeric strings. A
						// value such as "" lands in the NumberFormatException catch below, which
						// also skips the listener.
						int code = Integer.parseInt(jsonobject.getString("code"));
						int data = Integer.parseInt(jsonobject.getString("data"));
						String message = jsonobject.getString("message");
						onCheck.onResultReview(code, message, data);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						Log.e("checkreview", "data null");
					}
				}
			}
		});
		checkReview.doCheckReview();
	}

	/**
	 * Returns at once for a null or empty url or a missing context. The share dialog opens only
	 * from the login success callback, after publish_actions has been granted.
	 */
	public static void shareFacebook(final String url) {
		if(url == null) {
			return;
		}
		if(url.isEmpty()) {
			return;
		}
		final Activity act = NativeVegaID.getInstance().mCtx;
		if(act == null)
			return;
		List<String> permissionnames = Arrays.asList("publish_actions");
		LoginManager manager = LoginManager.getInstance();
		manager.logInWithPublishPermissions(act, permissionnames);
		// Results arrive through ApplicationBaseVegaID.mCallBackManager, which only hears of them
		// when the host activity passes its onActivityResult on through
		// onActivityResultShareFacebook.
		manager.registerCallback(ApplicationBaseVegaID.mCallBackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				ShareDialog shareDialog = new ShareDialog(act);
				ShareLinkContent content = new ShareLinkContent.Builder()
		    	.setContentUrl(Uri.parse(url))
		    	.build();

				shareDialog.show(content);
			}
			
			@Override
			public void onError(FacebookException exception) {
				System.out.println("onError" + exception.getMessage());
			}
			
			@Override
			public void onCancel() {
				System.out.println("onCancel");
			}
		});
    }
	
	public static void onActivityResultShareFacebook(int requestCode, int resultCode, Intent data) {
		ApplicationBaseVegaID.mCallBackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Opens the system chooser with a plain-text ACTION_SEND. It does nothing when the context is
	 * missing or the text is null or empty.
	 */
	public static void shareWithSelectApp(String text) {
		final Activity mCtx = NativeVegaID.getInstance().mCtx;
		if (mCtx == null)
			return;
		if (text == null)
			return;
		if (text.isEmpty())
			return;
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
		mCtx.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	/**
	 * True only when a context is stored and a saved access token is non-empty. The token is not
	 * checked against the server.
	 */
	public static boolean hasLogin() {
		if (NativeVegaID.getInstance().mCtx  == null)
			return false;
		return !PreferenceUtil.getRememberAccessToken(NativeVegaID.getInstance().mCtx).isEmpty();
	}

	public static void cleanContext() {
		NativeVegaID.getInstance().mCtx = null;
	}
	
	public static void clearCache() {
		NativeVegaID.getInstance().destroyData();
	}
	
	/**
	 * Tries an auto-login with the saved token first and falls back to the login screen when that
	 * fails. The final listener is reached only on status 0. A failure on the screen path shows a
	 * toast such as "msg (3)" for status 3. The listener is read back from the singleton when each
	 * callback fires, so a later call redirects results that are still pending.
	 */
	public static void showLoginWithCheckAuto(VegaIDLoginWithAutoLoginListener onLoginWithAutoListener) {
		NativeVegaID.getInstance().onLoginWithAutoListener = onLoginWithAutoListener;
		if(PreferenceUtil.getRememberAccessToken(NativeVegaID.getInstance().mCtx) != null 
				&& !PreferenceUtil.getRememberAccessToken(NativeVegaID.getInstance().mCtx).isEmpty()) {
			showLoginGame(true, new OnVegaIDLoginGameListener() {
				
				@Override
				public void onLogin(int status, String msg, VegaIDAccountObject account, VegaIDLoginType type) {
					if(status == 0) {
						NativeVegaID.getInstance().onLoginWithAutoListener.onResult(msg, account, type);
					} else {
						showLoginGame(false, new OnVegaIDLoginGameListener() {
							
							@Override
							public void onLogin(int status, String msg, VegaIDAccountObject account, VegaIDLoginType type) {
								if(status == 0) {
									NativeVegaID.getInstance().onLoginWithAutoListener.onResult(msg, account, type);
								} else {
									Toast.makeText(NativeVegaID.getInstance().mCtx, msg + " (" + status + ")", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}
			});
		} else {
			showLoginGame(false, new OnVegaIDLoginGameListener() {
				
				@Override
				public void onLogin(int status, String msg, VegaIDAccountObject account, VegaIDLoginType type) {
					if(status == 0) {
						NativeVegaID.getInstance().onLoginWithAutoListener.onResult(msg, account, type);
					} else {
						Toast.makeText(NativeVegaID.getInstance().mCtx, msg + " (" + status + ")", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	/**
	 * Records the balance request in typeRefreshToken before sending, as the other request methods
	 * do for their own operations. The listener goes to the request object rather than to the
	 * singleton.
	 */
	public static void getBalance(VegaIDGetBalanceListener balanceListener) {
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_GET_BALANCE;
		VegaIDGetBalanceGame getBalance = new VegaIDGetBalanceGame();
		getBalance.setBalanceListener(balanceListener);
		getBalance.doGetBalance();		
	}

	/**
	 * Reads the launching activity's intent data inside the deferred-app-link callback. The
	 * appLinkData argument itself is not used. The callback runs later, so the try/catch around it
	 * only covers the fetch call.
	 */
	public static void setDeepLink() {
		try {
			if (NativeVegaID.getInstance().mCtx != null) {
				AppLinkData.fetchDeferredAppLinkData(NativeVegaID.getInstance().mCtx, new AppLinkData.CompletionHandler() {

					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
						final String mTargetUrl;
						Activity mCtx = NativeVegaID.getInstance().mCtx;

						Intent i = mCtx.getIntent();
						Uri uri = i.getData();

						// isHierarchical rules out opaque URIs such as "mailto:x". Such a URI, or
						// a missing one, takes the else branch, which defaults all four ids to
						// "0".
						if(uri != null && uri.isHierarchical()) {
							mTargetUrl = i.getDataString();
							String[] urlParts = uri.toString().split("\\?");
							String path = urlParts[0];
							Log.e("path",path+"|"+mTargetUrl);
							Common.eventGA("DEEP_LINK", path, Utils.getDeviceId(NativeVegaID.getInstance().mCtx));
							path = path.replace("//","&");
							Log.e("uri",path+"|");
							String[] uris = path.split("&");
							if(uris != null){
								for (int t=0;t< uris.length;t++){
									// The match is by substring: any segment that contains the
									// resource text counts. The value is whatever follows the
									// first "=".
									if(uris[t].contains(mCtx.getString(R.string.campaign_id))) {
										// The limit of -1 keeps a trailing empty piece, so a
										// segment "k=" yields "" instead of dropping the value
										// slot.
										NativeVegaID.getInstance().mCampaignId = uris[t].split("=", -1)[1];
										Log.e("CAMPAIGN",NativeVegaID.getInstance().mCampaignId+"|");
									}
									if(uris[t].contains(mCtx.getString(R.string.ads_channelid))) {
										NativeVegaID.getInstance().mChannelId = uris[t].split("=", -1)[1];
										Log.e("ads_channelId",NativeVegaID.getInstance().mChannelId+"|");
									}
									if(uris[t].contains(mCtx.getString(R.string.partnerid))) {
										NativeVegaID.getInstance().mPartnerId = uris[t].split("=", -1)[1];
										Log.e("partnerId",NativeVegaID.getInstance().mPartnerId+"|");
									}

								}
							}
						} else {
							Log.e("Deep link"," | null | ");
							NativeVegaID.getInstance().mPartnerId = "0";
							NativeVegaID.getInstance().mRefcode="0";
							NativeVegaID.getInstance().mCampaignId = "0";
							NativeVegaID.getInstance().mChannelId = "0";
						}
					}
				});
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.e("Deep link"," | appLinkData null | ");
			NativeVegaID.getInstance().mPartnerId = "0";
			NativeVegaID.getInstance().mRefcode="0";
			NativeVegaID.getInstance().mCampaignId = "0";
			NativeVegaID.getInstance().mChannelId = "0";
		}

	}

	public static void buyBookWaka(boolean isBuyBookWaka) {
		NativeVegaID.getInstance().isBuyBookWaka = isBuyBookWaka;
	}

	public static void setExt(String ext) {
		return;
	}
	
	/**
	 * Works like showLoginScreen but starts from the Activity passed in rather than the stored
	 * one, and also keeps the close listener on the singleton.
	 */
	public static void showLoginZenId(Activity act, OnVegaIdLoginListener loginListener,
			OnVegaIDCloseSDKListener closeListener){
		NativeVegaID.getInstance().mOnCloseListener = closeListener;
		NativeVegaID.getInstance().isShowRegister = false;
		NativeVegaID.getInstance().isFloatingEventClick = false;
		Intent i = new Intent(act, VegaIDActivityHome.class);
		i.putExtra("screen show", "show login");
		// Every screen-launching method here hands its listener over under this same TransportData
		// key. The "screen show" extra picks the screen, for example "show login" or "show
		// register screen".
		TransportData.getInstant().putObject("put callback interface", loginListener);
		act.startActivity(i);
	}
	
	/**
	 * Records that the mode was set explicitly as well as its value, so an explicit false is kept
	 * apart from never having called this.
	 */
	public static void setSandboxMode(boolean isSandbox) {
		NativeVegaID.getInstance().isActiveMethodSetSandbox = true;
		NativeVegaID.getInstance().isSanboxUrl = isSandbox;
	}
	
	/**@Description
	 * - Login, then payment
	 * */
	public static void showPaymentWithLogin(final SDKProductObject product, final onPaymentWithLoginListener onPayment) {
		showLoginGame(true,new OnVegaIDLoginGameListener() {
			
			@Override
			public void onLogin(int status, String msg, final VegaIDAccountObject account, final VegaIDLoginType typeLogin) {
				if(status == 0) {
					showPurchaseItem(product, new OnVegaIdPaymentListener() {
						
						@Override
						public void onPayment(int status, String msg,
								VegaIDPaymentWay payway, int amount) {
							if(status == 0) {
								onPayment.onResult(0, msg, account, typeLogin, payway, amount);
							} else if(status == -1) {
								onPayment.onResult(-1, msg, null, typeLogin, null, 0);
							}
						}
					});
				} else {
					showLoginGame(false, new OnVegaIDLoginGameListener() {
						
						@Override
						public void onLogin(int status, String msg,
								final VegaIDAccountObject loginAccount, final VegaIDLoginType loginType) {
							if(status == 0) {
								showPurchaseItem(product, new OnVegaIdPaymentListener() {
									
									@Override
									public void onPayment(int status, String msg,
											VegaIDPaymentWay payway, int amount) {
										if(status == 0) {
											onPayment.onResult(0, msg, loginAccount, loginType, payway, amount);
										} else if(status == -1) {
											onPayment.onResult(-1, msg, null, loginType, null, 0);
										}
									}
								});
							}
						}
					});
				}
				
			}
		});
	}
	
	
	/**
	 * @Description
	 * 			- Register - Login
	 * */
	
	public static void showRegisterScreen(Context context, OnVegaIdLoginListener loginListener) {
		// Differs from showLoginScreen only by the isShowRegister flag and the screen extra; it
		// leaves isFloatingEventClick as it is.
		NativeVegaID.getInstance().isShowRegister = true;
		Intent intent = new Intent(context, VegaIDActivityHome.class);
		intent.putExtra("screen show", "show register screen");
		TransportData.getInstant().putObject("put callback interface", loginListener);
		context.startActivity(intent);
	}

	public static void showLoginScreen(Context context, OnVegaIdLoginListener loginListener) {
		NativeVegaID.getInstance().isShowRegister = false;
		NativeVegaID.getInstance().isFloatingEventClick = false;
		Intent intent = new Intent(context, VegaIDActivityHome.class);
		intent.putExtra("screen show", "show login");
		TransportData.getInstant().putObject("put callback interface", loginListener);
		context.startActivity(intent);
	}

	/**@Description
	 * - Register By Phone
	 * */
	public static void registerByPhoneNhacVN(Context context, String email_phone, VegaIDRegisterByPhoneNhacVNListener mRegisterPhoneNhacListener) {
		NativeVegaID.getInstance().mRegisterPhoneNhacListener = mRegisterPhoneNhacListener;
		VegaIDRegisterByPhoneNhacVN byPhoneNhacVN = new VegaIDRegisterByPhoneNhacVN(context);
		byPhoneNhacVN.setMailPhone(email_phone);
		byPhoneNhacVN.doRegisterPhone();
	}
	
	private static void autoLogin(final Activity act, final OnVegaIDAutoLoginListener mAutoLoginListener) {
		NativeVegaID.getInstance().isFloatingEventClick = false;
		boolean isNotSignedIn = PreferenceUtil.getRememberAccessToken(act).isEmpty();
		if (isNotSignedIn) {
			mAutoLoginListener.onResult(-1, act.getString(R.string.is_not_login), null, null);
		} else {
			NativeVegaID.getInstance().mAutoLoginListener = mAutoLoginListener;
			SDKUtils.setOnTime(NativeVegaID.getInstance().mCtx, new OnTimeListener() {
				@Override
				public void onResult(String time) {
					VegaIDAutoLogin autoLogin = new VegaIDAutoLogin(act, null);
					autoLogin.setTime(time);
					autoLogin.getProfile();
				}
			});
		}
	}

	/**
	 * Without a saved token it answers at once with -1 and the not-logged-in message. Otherwise
	 * the listener is left in mAutoLoginListener, not passed to the request, and the profile
	 * request is sent once setOnTime supplies the time. A stored context is required on both
	 * paths.
	 */
	public static void autoLogin(final OnVegaIDAutoLoginListener mAutoLoginListener) {
		NativeVegaID.getInstance().isFloatingEventClick = false;
		boolean isNotSignedIn = PreferenceUtil.getRememberAccessToken(NativeVegaID.getInstance().mCtx).isEmpty();
		if (isNotSignedIn) {
			mAutoLoginListener.onResult(-1,
					NativeVegaID.getInstance().mCtx.getString(R.string.is_not_login), null, null);
		} else {
			NativeVegaID.getInstance().mAutoLoginListener = mAutoLoginListener;
			SDKUtils.setOnTime(NativeVegaID.getInstance().mCtx, new OnTimeListener() {
				@Override
				public void onResult(String time) {
					VegaIDAutoLogin autoLogin = new VegaIDAutoLogin(NativeVegaID.getInstance().mCtx, null);
					autoLogin.setTime(time);
					autoLogin.getProfile();
				}
			});
		}
	}
	
	/**@Description
	 * - Hiển thị mh login ngay trong app bên thứ ba
	 * */

	public static void showLogin(OnVegaIdLoginListener loginListener) {
		NativeVegaID.getInstance().isFloatingEventClick = false;
		NativeVegaID.getInstance().isShowRegister = false;
		if (NativeVegaID.getInstance().mCtx != null) {
			Intent i = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
			i.putExtra("screen show", "show login");
			TransportData.getInstant().putObject("put callback interface", loginListener);
			NativeVegaID.getInstance().mCtx.startActivity(i);
		} else {
			Log.e("DEVLOG", "context is null");
		}
	}

    public static enum VegaIDServiceType {
		VEGAID,
		VEGAGAME,
		ZENID,
		GABAID,
		GAME_OFFLINE,
	}
	    
    /**
     * Passed back with login results so callers can tell how the account signed in or registered.
     */
    public enum VegaIDLoginType {
    	REGISTER_USERNAME,
    	REGISTER_EMAIL,
    	REGISTER_PHONE,
    	NORMAL_LOGIN,
    	LOGIN_FACEBOOK,
    	LOGIN_GOOGLE,
    	LOGIN_QUICK
    }
    
    public enum VegaIDVerifyType {
    	EMAIL,
    	PHONE,
    	EMAIL_OR_PHONE
    }
    
    public static enum VegaIDQuickRegisterType {
    	GONE_REGISTER_VIA_MAIL_PHONE,
    	PHONE_REGISTER,
    	EMAIL_REGISTER,
    	PHONEORMAIL_REGISTER
    }

	public enum VegaIDRegisterWayFirst {
		QUICK_REGISTER,
		NORMAL_REGISTER
	}
    
    /**
     * Reported with payment results; setDeeplinkMomo always reports MOMO.
     */
    public enum VegaIDPaymentWay {
    	CARD,
    	ATM,
    	VISA,
    	GOOGLE,
    	VXU,
    	CLOSE_APP,
		CLIPCARD,
		TELCO,
		MOMO,
        BANK_PLUS,
        WALLET
    }

	public enum VGSDKCLType {
		VGSDK_EN_CLIPK,
		VGSDK_AN_CLIPK
	}
	
    public enum VegaIDTypeOption {
    	;
    }
    
    public enum VegaIDUpdateAccountType {
    	LOGOUT,
    	CHANGE_AVATAR,
    	CHANGE_EMAIL,
    	CHANGE_PHONE,
    	CONNECT_SOCIAL,
    	UPDATE_INFO,
    	UPDATE_IDENTITY,
    	CANCEL_CONNECT,
    	RECHASE_ZEN,
    	RECHARGE_VXU,
    	CLOSE_APP,
    	CHANGE_PASSWORD,
    	UPGRADE_ACCOUNT,
    }
	/**
	 * @Description
	 * - Show the server notice; confirming it exits the app
	 * */
	public static void showNotice() {
		VegaIDGetMessageGame getMessage = new VegaIDGetMessageGame();
        getMessage.setListenerSuccess(new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				if (parseJson(response.toString())) {
					AlertDialog alertDialog = new AlertDialog.Builder(NativeVegaID.getInstance().mCtx).create();
					alertDialog.setTitle("Thông báo");
					alertDialog.setMessage(MessageObject.getInstance().getMsg());
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									System.exit(0);
								}
							});
					alertDialog.show();
				}

			}
		});

		getMessage.setListenerError(new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
        getMessage.getMessage();
	}

	/**
	 * Requires the string fields from, fts, to, tts and msg; any missing field returns false. All
	 * five are stored in MessageObject before the time check, so a message outside its window is
	 * still kept.
	 */
	public static boolean parseJson(String jsonString) {
		Log.e("log response", jsonString + "|");

		try {
			JSONObject json = new JSONObject(jsonString);

			MessageObject messageObject = MessageObject.getInstance();
			messageObject.setFrom(json.getString("from"));
			messageObject.setFts(json.getString("fts"));
			messageObject.setTo(json.getString("to"));
			messageObject.setTts(json.getString("tts"));
			messageObject.setMsg(json.getString("msg"));
			// Unix seconds, so fts and tts must be seconds too, and they must fit in an int for
			// Integer.parseInt. Both bounds are exclusive: with fts=100 and tts=200, now=150 gives
			// true while now=100 or now=200 gives false.
			long timeNow = System.currentTimeMillis()/1000;
			long fromTime = Integer.parseInt(json.getString("fts"));
			long toTime = Integer.parseInt(json.getString("tts"));
			Log.d("time", "" + fromTime + ".." + timeNow + ".." + toTime);
			return fromTime < timeNow && timeNow < toTime;
		} catch (JSONException e) {
			Log.e("error", e.toString());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @Description
	 * - Login game: auto login with the saved token, or show the login screen
	 * */
	
	public static void showLoginGame(boolean isAutoLogin, final OnVegaIDLoginGameListener loginGameListener) {
		NativeVegaID.getInstance().isFloatingEventClick = false;
		NativeVegaID.getInstance().isShowRegister = false;
		if(isAutoLogin) {
			boolean isNotSignedIn = PreferenceUtil.getRememberAccessToken(NativeVegaID.getInstance().mCtx).isEmpty();
			if (isNotSignedIn) {
				loginGameListener.onLogin(-1, "Chưa login",  null, null);
			} else {
				NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_AUTO_LOGIN;
				NativeVegaID.getInstance().mLoginGameListener = loginGameListener;
				SDKUtils.setOnTime(NativeVegaID.getInstance().mCtx, new OnTimeListener() {
					@Override
					public void onResult(String time) {
						VegaIDAutoLogin autoLogin = new VegaIDAutoLogin(NativeVegaID.getInstance().mCtx, null);
						autoLogin.setTime(time);
						autoLogin.getProfile();
					}
				});
			}
		} else {
			Intent i = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
			i.putExtra("screen show", "show login game");
			TransportData.getInstant().putObject("put callback interface", loginGameListener);
			NativeVegaID.getInstance().mCtx.startActivity(i);
		}
	}
	
	/**@Description
	 * - Show information in app 
	 * */
	public static void showAccountInfo(OnVegaIDShowAccountInfoListener accInfoListener) {
		if(NativeVegaID.getInstance().mAccount != null) {
			Intent i = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
			i.putExtra("screen show", "show account information");
			TransportData.getInstant().putObject("put callback interface", accInfoListener);
			NativeVegaID.getInstance().mCtx.startActivity(i);
		} else {
			Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the same screen as showAccountInfo after setting isShowHistory. That flag is not
	 * cleared here.
	 */
	public static void showHistory(OnVegaIDShowAccountInfoListener accInfoListener) {
		if(NativeVegaID.getInstance().mAccount != null) {
			NativeVegaID.getInstance().isShowHistory = true;
			Intent i = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
			i.putExtra("screen show", "show account information");
			TransportData.getInstant().putObject("put callback interface", accInfoListener);
			NativeVegaID.getInstance().mCtx.startActivity(i);
		} else {
			Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Uses the Activity passed in for the intent and the toast, and also keeps the close listener
	 * on the singleton.
	 */
	public static void showAccountInfoZenId(Activity act, OnVegaIDShowAccountInfoListener accInfoListener, OnVegaIDCloseSDKListener mOnCloseListener) {
		if(NativeVegaID.getInstance().mAccount != null) {
			Intent i = new Intent(act, VegaIDActivityHome.class);
			i.putExtra("screen show", "show account information");
			TransportData.getInstant().putObject("put callback interface", accInfoListener);
			NativeVegaID.getInstance().mOnCloseListener = mOnCloseListener;
			act.startActivity(i);
		} else {
			Toast.makeText(act, act.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**@Description
	 * - Show Purchase Item Fixed In Vegaid
	 * */
	
	public static void showPurchaseItem(SDKProductObject objItem, OnVegaIdPaymentListener paymentListener) {
		if(NativeVegaID.getInstance().mAccount != null) {
			if(objItem == null)
				return;
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PAYMENT;
			NativeVegaID.getInstance().mProductId = objItem.getProductId();
			NativeVegaID.getInstance().mProductName = objItem.getProductName();
			NativeVegaID.getInstance().mProductType = objItem.getProductType();
			NativeVegaID.getInstance().mTypeRecharge = "thanh toán gói cước";
			NativeVegaID.getInstance().mAmount = objItem.getProductRequestPrice();
			NativeVegaID.getInstance().mPaymentListener = paymentListener;
			NativeVegaID.getInstance().mOnRechargeVxuListener = null;
			NativeVegaID.getInstance().mDurationProduct = objItem.getDurationProduct();
			
			Intent i = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityBilling.class);
			i.putExtra("flag", "thanh toán gói cước");
			i.putExtra("amount", objItem);
			i.putExtra("package amount", objItem.getProductName());
			NativeVegaID.getInstance().mCtx.startActivity(i);
		} else {
			Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**@Description
	 * - LogEvent + UserInfo Facebook VegaID
	 * */
	public static void logEventFacebookPayment(String eventName, String paymentTime, String paymentValue) {
		VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
		if(account == null)
			return;
		if(NativeVegaID.getInstance().mCtx == null)
			return;
		
		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(NativeVegaID.getInstance().mCtx);
			Bundle parameters = new Bundle();
			parameters.putString("User ID", account.mId);
			parameters.putString("User Name", account.mName);
			parameters.putString("money", paymentValue);
			parameters.putString("date time", paymentTime);
			
			logger.logEvent(eventName, parameters);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**@Description
	 * - Show Payment Service
	 * */
	public static void showPaymentOTT(Activity act, SDKProductObject objItem, OnVegaIdPaymentListener paymentListener) {
		if(NativeVegaID.getInstance().mAccount != null) {
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PAYMENT;
			NativeVegaID.getInstance().mProductId = objItem.getProductId();
			NativeVegaID.getInstance().mProductName = objItem.getProductName();
			NativeVegaID.getInstance().mProductType = objItem.getProductType();
			NativeVegaID.getInstance().mTypeRecharge = "thanh toán gói cước";
			NativeVegaID.getInstance().mAmount = objItem.getProductRequestPrice();
			
			Intent i = new Intent(act, VegaIDActivityBilling.class);
			i.putExtra("flag", "thanh toán gói cước");
			i.putExtra("amount", objItem);
			i.putExtra("package amount", objItem.getProductName());
			NativeVegaID.getInstance().mPaymentListener = paymentListener;
			NativeVegaID.getInstance().mOnRechargeVxuListener = null;
			act.startActivity(i);
		} else {
			Toast.makeText(act, act.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns silently without a context. Type 2 is set on the profile request, and its result
	 * goes to the listener stored in mGetAccountLisnter.
	 */
	public static void getAccountInfo(final OnVegaIDGetAccountInfoListener accountInfoLisnter) {
		if(NativeVegaID.getInstance().mCtx == null)
			return;
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_GET_ACCOUNT;
		NativeVegaID.getInstance().mGetAccountLisnter = accountInfoLisnter;
		SDKUtils.setOnTime(NativeVegaID.getInstance().mCtx, new OnTimeListener() {
			@Override
			public void onResult(String time) {
				VegaIDProfile getAccInfo = new VegaIDProfile(NativeVegaID.getInstance().mCtx, null, "");
				getAccInfo.setType(2);
				getAccInfo.setTime(time);
				getAccInfo.getProfile();
			}
		});
	}

	/**
	 * Unlike the overload above, this one checks mAccount rather than the context and builds the
	 * request on the Activity passed in, while the time still comes through the stored context.
	 * Without an account nothing happens and the listener is never called.
	 */
	public static void getAccountInfo(final Activity act, final OnVegaIDGetAccountInfoListener accountInfoLisnter) {
		if(NativeVegaID.getInstance().mAccount != null) {
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_GET_ACCOUNT;
			NativeVegaID.getInstance().mGetAccountLisnter = accountInfoLisnter;
			SDKUtils.setOnTime(NativeVegaID.getInstance().mCtx, new OnTimeListener() {
				@Override
				public void onResult(String time) {
					VegaIDProfile getAccInfo = new VegaIDProfile(act, null, "");
					getAccInfo.setType(2);
					getAccInfo.setTime(time);
					getAccInfo.getProfile();
				}
			});
		}
	}
	
	/**@description
	 * - Recharge game coin
	 * */
	public static void showRechargeGameCoin(SDKRecharseCoinObject rechaseObject, OnVegaIdPaymentListener paymentListener) {
		if(NativeVegaID.getInstance().mAccount != null) {
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PAYMENT;
			NativeVegaID.getInstance().mTypeRecharge = "thanh toán gói cước game";
			// The amount is the requested recharge divided by mRateRecharge; for example, 10000 at
			// a rate of 100 gives 100.
			NativeVegaID.getInstance().mAmount = rechaseObject.getRecharseAmount() / NativeVegaID.getInstance().mRateRecharge;
			NativeVegaID.getInstance().mOnRechargeVxuListener = null;
			Intent i = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityBilling.class);
			i.putExtra("flag", "thanh toán gói cước game");
			i.putExtra("amount", rechaseObject);
			TransportData.getInstant().putObject("put callback interface", paymentListener);
			NativeVegaID.getInstance().mCtx.startActivity(i);
		} else {
			Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A no-op until something has set onCloseScreenListener.
	 */
	public static void closeScreenSDK() {
		if(NativeVegaID.getInstance().onCloseScreenListener != null) {
			NativeVegaID.getInstance().onCloseScreenListener.onClose();
		}
	}
	
	/**
	 * Reads the stored Activity once and uses it for the intent or the not-logged-in toast, so a
	 * context is needed either way.
	 */
	public static void showVerifyScreen(final OnVegaIdVerifyListener verifyListener) {
		Activity act = NativeVegaID.getInstance().mCtx;
		if(NativeVegaID.getInstance().mAccount != null) {
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VERIFY_ACCOUNT;
			Intent i = new Intent(act, VegaIDActivityHome.class);
			i.putExtra("screen show", "verify");
			TransportData.getInstant().putObject("put callback interface", verifyListener);
			act.startActivity(i);
		} else {
			Toast.makeText(act, act.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * mAccount and isLogined are cleared at once, so hasLogin turns false before the server call
	 * has been sent.
	 */
	public static void doLogout() {
		NativeVegaID.getInstance().isLogined = false;
		NativeVegaID.getInstance().mAccount = null;
		// made before the token is removed: the request carries the session's token
		final VegaIDLogout doLogout = new VegaIDLogout(NativeVegaID.getInstance().mCtx, null);
		PreferenceUtil.removeRememberToken(NativeVegaID.getInstance().mCtx);
		SDKUtils.setOnTime(NativeVegaID.getInstance().mCtx, new OnTimeListener() {
			@Override
			public void onResult(String time) {
				doLogout.setTime(time);
				doLogout.doLogout();
			}
		});
	}
	
	/**
	 * Copies role id, role name and server id onto the singleton. The object must not be null.
	 */
	public static void setRole(SDKRoleObject object) {
		NativeVegaID.getInstance().mRoleId = object.getRoleId();
		NativeVegaID.getInstance().mRoleName = object.getRoleName();
		NativeVegaID.getInstance().mServerId = object.getServerId();
	}
	
	/**
	 * Any non-zero status counts as verified; with no account this returns false.
	 */
	public static boolean isVerifyPhone() {
		if(NativeVegaID.getInstance().mAccount != null) {
			return (NativeVegaID.getInstance().mAccount.mVerify_Mobile_Status != 0);
		}
		return false;
	}
	
	public static boolean isVerifyEmail() {
		if(NativeVegaID.getInstance().mAccount != null) {
			return (NativeVegaID.getInstance().mAccount.mVerify_Email_Status != 0);
		}
		return false;
	}
	
	/**
	 * @description
	 * - Show Payment With Gaba Type !
	 * */
	public static void showPaymentGaba(Activity act, SDKGabaPaymentObject objItem, OnVegaIdPaymentListener paymentListener) {
		NativeVegaID.getInstance().mProductId = objItem.getProductId();
		NativeVegaID.getInstance().mProductName = objItem.getProductName();
		NativeVegaID.getInstance().mProductType = objItem.getProductType();
		NativeVegaID.getInstance().mTypeRecharge = "thanh toán cho gaba";
		NativeVegaID.getInstance().mAppNameCurrent = objItem.getAppName();
		NativeVegaID.getInstance().mPlayer = objItem.getPlayer();
		NativeVegaID.getInstance().mAmount = objItem.getProductAmount();
		NativeVegaID.getInstance().mOnRechargeVxuListener = null;
		Intent i = new Intent(act, VegaIDActivityBilling.class);
		i.putExtra("flag", "thanh toán cho gaba");
		TransportData.getInstant().putObject("put callback interface", paymentListener);
		act.startActivity(i);
	}
	
	/**
	 * The caller's string is stored unchanged when its value is positive, so "12.5" stays "12.5",
	 * while "0" or "-3" become "0". A null or non-numeric string throws from Double.parseDouble.
	 */
	public static void setAmountZen(String amount) {
		if(Double.parseDouble(amount) > 0) {
			NativeVegaID.getInstance().mZenAmount = amount;
		} else {
			NativeVegaID.getInstance().mZenAmount = "0";
		}
	}
	
	/**
	 * Hands over two listeners under separate TransportData keys: one for account events and one
	 * for payments started from that screen.
	 */
	public static void showAccountZenId(OnVegaIDShowAccountInfoListener showAccountListener, OnVegaIdPaymentListener paymentListener) {
		if(NativeVegaID.getInstance().mAccount != null) {
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PROFILE;
			Intent i = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
			i.putExtra("screen show", "show account information");
			TransportData.getInstant().putObject("put callback interface", showAccountListener);
			TransportData.getInstant().putObject("passing callback payment", paymentListener);
			NativeVegaID.getInstance().mCtx.startActivity(i);
		} else {
			Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showRechaseZenId(SDKRecharseCoinObject objItem, OnVegaIdPaymentListener paymentListener) {
		Activity act = NativeVegaID.getInstance().mCtx;
		if(NativeVegaID.getInstance().mAccount != null) {
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PAYMENT;
			NativeVegaID.getInstance().mTypeRecharge = "RECHARGE_ZEN";
			
			Intent i = new Intent(act, VegaIDActivityBilling.class);
			i.putExtra("flag", "RECHARGE_ZEN");
			i.putExtra("amount", objItem);
			NativeVegaID.getInstance().mPaymentListener = paymentListener;
			// Uses the same division as showRechargeGameCoin, but here the listener goes to
			// mPaymentListener.
			NativeVegaID.getInstance().mAmount = objItem.getRecharseAmount() / NativeVegaID.getInstance().mRateRecharge;
			NativeVegaID.getInstance().mOnRechargeVxuListener = null;
			act.startActivity(i);
		} else {
			Toast.makeText(act, act.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds a receiver that maps the two floating-button actions to the account screen or the
	 * login screen. It is kept in myBroadcast so that isHideFloatingButton can register or
	 * unregister it later. The button is shown only if isShowFloatingButton was false, which keeps
	 * repeated calls from opening it again.
	 */
	public static void setFloatingPoint(final OnVegaIDShowAccountInfoListener onShow, final OnVegaIDLoginGameListener onLoginListener) {
		Log.e("SDKHelper", "FLOATING POINT - SET UP");
		BroadcastReceiver myBroad = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e("SDKHelper", "FLOATING POINT - RECEIVED CLICK");
				if(intent.getAction().equals("com.action.SHOW_WINFORMATION_USER")) {
					showAccountInfo(onShow);
				} else if (intent.getAction().equals("com.action.SHOW_LOGIN_SCREEN")) {
					showLoginGame(false, onLoginListener);
					// Set after showLoginGame because that call resets the flag to false;
					// reversing the order would lose the floating-click mark.
					NativeVegaID.getInstance().isFloatingEventClick = true;
				}
			}
		};
		NativeVegaID.getInstance().myBroadcast = myBroad;
		IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.action.SHOW_WINFORMATION_USER");
	    intentFilter.addAction("com.action.SHOW_LOGIN_SCREEN");
	    // Without the overlay permission, isHideFloatingButton(true) registers it once the button shows.
	    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || Settings.canDrawOverlays(NativeVegaID.getInstance().mCtx)) {
	    	NativeVegaID.getInstance().mCtx.registerReceiver(NativeVegaID.getInstance().myBroadcast, intentFilter);
	    }
	    
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Without the overlay permission a dialog offers the overlay settings screen. The
			// result comes back to the host Activity's onActivityResult under
			// MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW, and the button stays hidden until a
			// later call.
			if(!Settings.canDrawOverlays(NativeVegaID.getInstance().mCtx)) {
				Log.e("SDKHelper", "FLOATING POINT - CHECK PERMISSION");
				AlertDialog.Builder builder = new AlertDialog.Builder(NativeVegaID.getInstance().mCtx);
				AlertDialog dialog = builder.setMessage(NativeVegaID.getInstance().mCtx.getString(R.string.control_show_floating_button_screen))
				.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	}
				}).setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + NativeVegaID.getInstance().mCtx.getPackageName()));
						NativeVegaID.getInstance().mCtx.startActivityForResult(intent, Constant.MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW);
					}
				}).create();
				dialog.show();
			} else {
				if(!NativeVegaID.getInstance().isShowFloatingButton) {
					Log.e("SDKHelper", "FLOATING POINT - SHOW FLOATING POINT");
					NativeVegaID.getInstance().isFloatingEventClick = true;
					StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class, StandOutWindow.DEFAULT_ID);
				}
				NativeVegaID.getInstance().isShowFloatingButton =  true;
			}
		} else {
			if(!NativeVegaID.getInstance().isShowFloatingButton) {
				NativeVegaID.getInstance().isFloatingEventClick = true;
				StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class, StandOutWindow.DEFAULT_ID);
				Log.e("SDKHelper", "FLOATING POINT - SHOW FLOATING POINT");
			}
			NativeVegaID.getInstance().isShowFloatingButton =  true;
		}
	}
	
	/**
	 * Same flow as setFloatingPoint, but the receiver is registered whether or not the overlay
	 * permission is granted, and a login click opens showLoginScreen.
	 */
	public static void setFloatingPointOTT(final OnVegaIDShowAccountInfoListener onShow, final OnVegaIdLoginListener onLoginListener) {
		BroadcastReceiver myBroad = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.action.SHOW_WINFORMATION_USER")) {
					showAccountInfo(onShow);
				} else if (intent.getAction().equals("com.action.SHOW_LOGIN_SCREEN")) {
					showLoginScreen(NativeVegaID.getInstance().mCtx, onLoginListener);
					// Set after showLoginScreen for the same reason as in setFloatingPoint, since
					// that call clears the flag.
					NativeVegaID.getInstance().isFloatingEventClick = true;
					Log.e("aa", "ahihi");
				}
			}
		};
		NativeVegaID.getInstance().myBroadcast = myBroad;
		IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.action.SHOW_WINFORMATION_USER");
	    intentFilter.addAction("com.action.SHOW_LOGIN_SCREEN");
	    NativeVegaID.getInstance().mCtx.registerReceiver(NativeVegaID.getInstance().myBroadcast, intentFilter);
	    
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if(!Settings.canDrawOverlays(NativeVegaID.getInstance().mCtx)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(NativeVegaID.getInstance().mCtx);
				AlertDialog dialog = builder.setMessage(NativeVegaID.getInstance().mCtx.getString(R.string.control_show_floating_button_screen))
				.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	}
				}).setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + NativeVegaID.getInstance().mCtx.getPackageName()));
						NativeVegaID.getInstance().mCtx.startActivityForResult(intent, Constant.MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW);
					}
				}).create();
				dialog.show();
			} else {
				if(!NativeVegaID.getInstance().isShowFloatingButton) {
					NativeVegaID.getInstance().isFloatingEventClick = true;
					StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class, StandOutWindow.DEFAULT_ID);
				}
				NativeVegaID.getInstance().isShowFloatingButton =  true;
			}
		} else {
			if(!NativeVegaID.getInstance().isShowFloatingButton) {
				NativeVegaID.getInstance().isFloatingEventClick = true;
				StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class, StandOutWindow.DEFAULT_ID);
			}
			NativeVegaID.getInstance().isShowFloatingButton =  true;
		}
	}
	
	/**
	 * Despite the name, true shows the button and false hides it. Showing also registers the
	 * stored receiver when a context exists. Hiding closes the windows and unregisters the
	 * receiver only if the button was marked shown; both flags are reset either way.
	 */
	public static void isHideFloatingButton(boolean isShow) {
		if(isShow) {
			NativeVegaID.getInstance().isFloatingEventClick = true;
			NativeVegaID.getInstance().isShowFloatingButton = true;
			StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class, StandOutWindow.DEFAULT_ID);
			if(NativeVegaID.getInstance().mCtx != null) {
				IntentFilter intentFilter = new IntentFilter();
			    intentFilter.addAction("com.action.SHOW_WINFORMATION_USER");
			    intentFilter.addAction("com.action.SHOW_LOGIN_SCREEN");
			    NativeVegaID.getInstance().mCtx.registerReceiver(NativeVegaID.getInstance().myBroadcast, intentFilter);
			}
		} else {
			if(NativeVegaID.getInstance().isShowFloatingButton) {
				StandOutWindow.closeAll(NativeVegaID.getInstance().mCtx, FloatingButton.class);
				if(NativeVegaID.getInstance().mCtx != null && NativeVegaID.getInstance().myBroadcast != null) {
					NativeVegaID.getInstance().mCtx.unregisterReceiver(NativeVegaID.getInstance().myBroadcast);
				}
			}
			NativeVegaID.getInstance().isShowFloatingButton = false;
			NativeVegaID.getInstance().isFloatingEventClick = false;
		}
	}
	
	/**@Description
	 * - Recharge Vxu into the VegaID wallet
	 * */
	public static void showRechargeWalletVxu(VegaIDRechargeVxuListener onRechargeVxu) {
		if(NativeVegaID.getInstance().mAccount != null) {
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PAYMENT;
			NativeVegaID.getInstance().mTypeRecharge = "nạp vxu vào tài khoản vegaid";
			NativeVegaID.getInstance().mOnRechargeVxuListener = onRechargeVxu;
			NativeVegaID.getInstance().mPaymentListener = null;
			Intent i = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityBilling.class);
			i.putExtra("flag", "nạp vxu vào tài khoản vegaid");
			NativeVegaID.getInstance().mCtx.startActivity(i);
		} else {
			onRechargeVxu.onResult(-999, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), null, 0);
		}
	}
	
	/**
	 * @Description
	 * payment with momo
	 * */
	public static void setDeeplinkMomo(Activity act) {
		Intent intent = act.getIntent();
		if(intent == null)
			return;
		Uri uriData = intent.getData();
		if(uriData == null)
			return;
		String url = uriData.toString(); 
		String[] url1 = url.split("\\?");
		if(url1.length <= 1)
			return;
		String[] data = url1[1].split("&");
		if(data == null)
			return;
		if(data.length == 0)
			return;
		String code = "-999";
		String message = "";
		// Keys are matched by substring and values are taken as they are, without URL decoding.
		// For example, "?status=0&message=ok" gives code 0 and "ok". With "message=a=b" only "a"
		// is kept, and a bare "status" resets the code to "-999".
		for(int i = 0; i < data.length; i++) {
			String[] splitUrl = null;
			if(data[i].contains("title")) {
				splitUrl = data[i].split("=");
				if(splitUrl.length > 1) {
					String title = splitUrl[1];
				}
			}
			if(data[i].contains("type")) {
				splitUrl = data[i].split("=");
				if(splitUrl.length > 1) {
					String type = splitUrl[1];
				}
			}
				
			if(data[i].contains("status")) {
				splitUrl = data[i].split("=");
				if(splitUrl.length > 1) {
					code = splitUrl[1];
				} else {
					code = "-999";
				}
			}
				
			if(data[i].contains("message")) {
				splitUrl = data[i].split("=");
				if(splitUrl.length > 1) {
					message = splitUrl[1];
				} else {
					message = "";
				}
			}
		}
		
		if(NativeVegaID.getInstance().onPayMomoListener != null) {
			// The code must parse as an int, so a status such as "abc" throws here before any
			// listener is called.
			NativeVegaID.getInstance().onPayMomoListener.onResult(Integer.parseInt(code), message);
		}
		
		if(NativeVegaID.getInstance().mPaymentListener != null) {
			// This branch reads mAccount.mTotal_Pay, so it needs a logged-in account.
			NativeVegaID.getInstance().mPaymentListener.onPayment(Integer.parseInt(code), message, VegaIDPaymentWay.MOMO, NativeVegaID.getInstance().mAccount.mTotal_Pay);
		}
	}
	
}
