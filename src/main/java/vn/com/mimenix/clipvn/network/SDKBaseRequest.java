/*
 * Sends one API call through NewApiBaseV1 and routes its JSON reply by the result code inside it.
 * Callers chain the setters, then call doRequest. The listener parses the reply into BaseObjectSDK
 * and does one of three things: it clears the saved login and calls the NativeVegaID token-expired
 * listener, it refreshes the token and replays the call, or it hands code, message and data to the
 * callback.
 */
package vn.com.mimenix.clipvn.network;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.LinkedHashMap;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.SDKRefreshToken;
import vn.com.mimenix.clipvn.object.BaseObjectSDK;
import vn.com.mimenix.clipvn.object.OnRefreshTokenListener;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;

/**
 * Setters return this for chaining and check nothing. The listener built in doRequest reads
 * callback, params and the other fields when the reply arrives, not when the call is sent.
 */
public class SDKBaseRequest
{

	private String url;
	private JSONConverter jsonConverter;
	private Context ctx;
	private LinkedHashMap<String, String> params;
	private OnResponseBaseRequestListener callback;
	private AddRequestTag tag;
	/**
	 * Defaults to POST unless setRequestMethod is called; the value goes to NewApiBaseV1 unchanged.
	 */
	private int requestMethod = Request.Method.POST;

	public SDKBaseRequest(Context ctx)
	{
		this.ctx = ctx;
	}

	/**
	 * A null or empty map is swapped for a new empty one. A non-empty map is kept by reference, so
	 * the access_token rewrite on a retry also changes the caller's map.
	 */
	public SDKBaseRequest setParams(LinkedHashMap<String, String> params)
	{
		if (params == null || params.size() == 0)
		{
			this.params = new LinkedHashMap<String, String>();
		}
		else
		{
			this.params = params;
		}
		return this;
	}

	public SDKBaseRequest setCallback(OnResponseBaseRequestListener callback)
	{
		this.callback = callback;
		return this;
	}

	public SDKBaseRequest setUrl(String url)
	{
		this.url = url;
		return this;
	}

	public SDKBaseRequest setJsonConverter(JSONConverter jsonConverter)
	{
		this.jsonConverter = jsonConverter;
		return this;
	}

	public SDKBaseRequest setTag(AddRequestTag tag)
	{
		this.tag = tag;
		return this;
	}

	public SDKBaseRequest setRequestMethod(int method)
	{
		this.requestMethod = method;
		return this;
	}

	public String getUrl()
	{
		return this.url;
	}

	/**
	 * Caching is turned off for every call, and results reach the callback only through the
	 * listener below.
	 */
	public SDKBaseRequest doRequest()
	{
		NewApiBaseV1 api = new NewApiBaseV1(url, jsonConverter, ctx, tag);
		api.setPara(params).setRequestMethod(requestMethod)
				.setNeedCache(false);

		LoadObjectListenerV1 loadobject = new LoadObjectListenerV1()
		{
			@Override
			public void onStartRequest()
			{
				if (callback != null)
				{
					callback.onStart();
				}
			}

			@Override
			public void onRequestError(String error)
			{
				if (callback != null)
				{
					callback.onError(error);
				}
			}

			@Override
			public void onFinish(boolean success, VegaObject object,
					VegaJsonV1 json)
			{
				// The whole reply is mapped onto BaseObjectSDK; if that yields null, the callback
				// gets neither onResult nor onError.
				BaseObjectSDK mObjectSDK = new Gson().fromJson(
						json.toString(), BaseObjectSDK.class);
				if (mObjectSDK == null)
				{
					return;
				}

				int code = mObjectSDK.getCode();
				String message = mObjectSDK.getMessage();
				String data = mObjectSDK.getData();

				try
				{
					// For these codes the in-memory account and the remembered token are dropped,
					// and onTokenExpired, when set, gets the code, the message and the current
					// TypeRefreshToken. The request's own callback is not called, and with a null
					// Context nothing happens.
					if (code == -102 || code == -214 || code == -213)
					{
						if (ctx != null)
						{
							NativeVegaID.getInstance().mAccount = null;
							PreferenceUtil.removeRememberToken(ctx);

							TypeRefreshToken typeRefreshToken = NativeVegaID
									.getInstance().typeRefreshToken;
							if (NativeVegaID.getInstance().onTokenExpired != null)
							{
								NativeVegaID
										.getInstance().onTokenExpired
										.onToken(code, message,
												typeRefreshToken);
							}
						}

					}
					else if (code == -103)
					{
						// Url, converter, callback, tag and method are copied. Params are added
						// later in onSuccess, after the token has been refreshed.
						final SDKBaseRequest request = new SDKBaseRequest(ctx);
						request.setUrl(url).setJsonConverter(jsonConverter)
								.setCallback(callback).setTag(tag)
								.setRequestMethod(requestMethod);

						// The retry is also kept on the singleton, where a second -103 before the
						// refresh finishes replaces it; onSuccess replays this request's own copy.
						NativeVegaID.getInstance().instanceRequest = request;

						// The refresh is a separate call, and the copied request is sent again
						// only from its onSuccess.
						SDKRefreshToken refreshToken = new SDKRefreshToken(
								ctx);
						refreshToken
								.doRefreshToken(new OnRefreshTokenListener()
								{

									@Override
									public void onSuccess()
									{
										// Only an access_token entry already in params is
										// replaced, with the token PreferenceUtil now holds, and
										// other keys go out unchanged. For example, {access_token:
										// A, id: 5} becomes {access_token: B, id: 5}.
										if (params != null
												&& params.size() > 0)
										{
											for (int i = 0; i < params
													.size(); i++)
											{
												if (params.containsKey("access_token"))
												{
													params.put(
															"access_token",
															PreferenceUtil
																	.getRememberAccessToken(ctx));
												}
											}
										}

										// The replay goes through doRequest, so another -103
										// starts another refresh.
										request.setParams(params).doRequest();
									}

									@Override
									public void onFail(int errorCode,
											String message)
									{
										// The relogin toast appears for every failed refresh,
										// whatever the error code.
										Toast.makeText(ctx,
												ctx.getString(R.string.relogin),
												Toast.LENGTH_LONG).show();
										// -213 and -214 end the session: the token-expired
										// listener has heard it, as for those codes above.
										if (callback != null && errorCode != -213
												&& errorCode != -214)
										{
											callback.onError(message);
										}
									}
								});

					}
					else
					{
						// Every other code goes to onResult, with data still a raw string for the
						// caller to parse.
						if (callback != null)
						{
							callback.onResult(code, message, data);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Exceptions from any branch above, including from the listeners or the
					// callback itself, are reported here through onError.
					callback.onError(e.getMessage());
				}
			}
		};
		api.loadObject(loadobject);
		return this;
	}

}
