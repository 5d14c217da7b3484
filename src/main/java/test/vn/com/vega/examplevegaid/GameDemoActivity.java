/*
 * Drives a demo screen for the account and payment facade SDKHelper. onCreate sets up the SDK
 * context, crash reporting, a token-expiry callback and deep links, then binds the buttons and
 * starts an automatic login check. Every login callback fills the four TextViews from the returned
 * account, registers a fixed role with SDKHelper, and replaces the login and register buttons with
 * the content panel. Logout and cancel callbacks switch the panel back. Purchase and recharge
 * buttons build product or coin objects, open SDK screens and report the results as toasts. The
 * lifecycle methods keep SDKHelper's context and floating button in step with the activity, and
 * init() must run before any callback touches the view fields.
 */
package test.vn.com.vega.examplevegaid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnCheckReviewListener;
import vn.com.mimenix.clipvn.object.OnTokenExpiredListener;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.object.SDKRoleObject;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;

public class GameDemoActivity extends AppCompatActivity {
    /**
     * Starts false, so the first onResume, which follows onCreate, makes no floating-button call
     * and only sets the flag. From then on every resume passes true to isHideFloatingButton.
     * Trace: create then resume gives flag false, no call, flag true; pause then resume gives flag
     * true, so the call is made.
     */
    private boolean isShowFloating = false;
    private Button btn_status_login;
    private Button btnGetStatus;
    private Button btnCheckStatus;

    /**
     * Inflates activity_game_demo and caches its views in the fields declared further down. Those
     * fields hold null until this runs, so onCreate calls it before attaching listeners and before
     * starting any login whose callback writes to them.
     */
    private void init() {
        setContentView(R.layout.activity_game_demo);
        btn_status_login = (Button) findViewById(R.id.btn_status_login);
        mBtnLoginGame = (Button) findViewById(R.id.btn_login_game);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mBtnInfoUser = (Button) findViewById(R.id.btn_info_user);
        mBtnBuyPackage = (Button) findViewById(R.id.btn_buy_package);
        mBtnBuyAllPackage = (Button) findViewById(R.id.btn_buy_all_package);
        mBtnRecharge = (Button) findViewById(R.id.btn_recharge);
        mBtnRechargeVxu = (Button) findViewById(R.id.btn_recharge_vxu);
        mBtnPayVxu = (Button) findViewById(R.id.btn_pay_vxu);
        mBtnVerify = (Button) findViewById(R.id.btn_verify);
        mBtnLogout = (Button) findViewById(R.id.btn_logout);
        mContent = (LinearLayout) findViewById(R.id.content);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvId = (TextView) findViewById(R.id.tv_id);
        mTvToken = (TextView) findViewById(R.id.tv_token);
        mTvOriginalId = (TextView) findViewById(R.id.tv_original_id);
    }

    /**
     * Shows the boolean from SDKHelper.hasLogin() as a toast; it makes no network call and changes
     * no view.
     */
    private View.OnClickListener mOnShowStatusLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(GameDemoActivity.this, "is User logined? : " + SDKHelper.hasLogin(), Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Attached to mBtnPayVxu in onCreate, so that button fetches account info rather than paying.
     */
    private View.OnClickListener mOnGetUserInfo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SDKHelper.getAccountInfo(new OnVegaIDGetAccountInfoListener() {
                @Override
                public void onReceived(int requestCode, String message, VegaIDAccountObject user) {
                    // Only requestCode 0 shows a toast; every other code is ignored without
                    // feedback.
                    if (requestCode == 0) {
                        // The trailing "|" still shows something for an empty name, and a null
                        // name shows as "null|".
                        Toast.makeText(GameDemoActivity.this, user.mName + "|", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };
    private View.OnClickListener mOnRechargeVxuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SDKHelper.showRechargeWalletVxu(new VegaIDRechargeVxuListener() {
                @Override
                public void onResult(int requestCode, String message, SDKHelper.VegaIDPaymentWay type, int money) {
                    // The message and amount are shown for every result, whatever the request code
                    // or payment way.
                    Toast.makeText(GameDemoActivity.this, message + " : " + money, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    /**
     * Starts the same auto-check login as onCreate and reports through the shared
     * loginWithAutoListener, so a manual login updates the screen the same way.
     */
    private View.OnClickListener mOnLoginGameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            OnVegaIDLoginGameListener loginListener = new OnVegaIDLoginGameListener() {
                @Override
                public void onLogin(int requestCode, String message, VegaIDAccountObject
                        user, SDKHelper.VegaIDLoginType loginType) {
                    if (requestCode == 0 && user != null) {
                        SDKRoleObject role = new SDKRoleObject();

                        String id = "{\"order\":\"12312\"}";

                        Log.e("role id", "|" + id);
                        role.setRoleId(id);
                        role.setServerId("1");
                        SDKHelper.setRole(role);
                        mTvName.setText("" + user.mName);
                        mTvId.setText("" + user.mId);
                        mTvToken.setText("" + user.mAccess_Token);
                        mTvOriginalId.setText("" + user.mOriginalId);
                        mBtnLoginGame.setVisibility(View.GONE);
                        mContent.setVisibility(View.VISIBLE);
                        mBtnRegister.setVisibility(View.GONE);
                        Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            };

            SDKHelper.showLoginWithCheckAuto(loginWithAutoListener);
        }
    };

    /**
     * Shared result handler for showLoginWithCheckAuto. It receives no request code and makes no
     * check: it always registers the role and reads user fields. The SDK must therefore pass a
     * non-null user, or user.mName throws.
     */
    private VegaIDLoginWithAutoLoginListener loginWithAutoListener = new VegaIDLoginWithAutoLoginListener() {
        @Override
        public void onResult(String message, VegaIDAccountObject user, SDKHelper.VegaIDLoginType loginType) {
            SDKRoleObject role = new SDKRoleObject();

            // The role id is a fixed JSON text, sent with server id "1" to SDKHelper.setRole. This
            // happens before the views change, so the SDK already holds a role when the panel
            // appears.
            String id = "{\"order\":\"12312\"}";

            Log.e("role id", "|" + id);
            role.setRoleId(id);
            role.setServerId("1");
            SDKHelper.setRole(role);
            // Prefixing "" turns each account field into a String whatever its type; a null field
            // displays as "null".
            mTvName.setText("" + user.mName);
            mTvId.setText("" + user.mId);
            mTvToken.setText("" + user.mAccess_Token);
            mTvOriginalId.setText("" + user.mOriginalId);
            // Hides login and register and shows the content panel. The logout and cancel branches
            // elsewhere undo exactly these three visibility changes.
            mBtnLoginGame.setVisibility(View.GONE);
            mContent.setVisibility(View.VISIBLE);
            mBtnRegister.setVisibility(View.GONE);
            Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Does nothing unless the NativeVegaID singleton currently holds an account, so a click before
     * login has no visible effect.
     */
    private View.OnClickListener mOnShowInfoUser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NativeVegaID.getInstance().mAccount != null) {
                SDKHelper.showHistory(new OnVegaIDShowAccountInfoListener() {
                    @Override
                    public void onChanged(String message, VegaIDAccountObject user, SDKHelper.VegaIDUpdateAccountType type) {
                        // LOGOUT restores both the login and register buttons and hides the panel.
                        if (type == SDKHelper.VegaIDUpdateAccountType.LOGOUT) {
                            mBtnLoginGame.setVisibility(View.VISIBLE);
                            mBtnRegister.setVisibility(View.VISIBLE);
                            mContent.setVisibility(View.GONE);
                        } else if (type == SDKHelper.VegaIDUpdateAccountType.CHANGE_AVATAR) {
                            Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if (type == SDKHelper.VegaIDUpdateAccountType.CHANGE_EMAIL) {
                            Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if (type == SDKHelper.VegaIDUpdateAccountType.CHANGE_PHONE) {
                            Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if (type == SDKHelper.VegaIDUpdateAccountType.CONNECT_SOCIAL) {
                            Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if (type == SDKHelper.VegaIDUpdateAccountType.UPDATE_INFO) {
                            Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if (type == SDKHelper.VegaIDUpdateAccountType.UPDATE_IDENTITY) {
                            Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if (type == SDKHelper.VegaIDUpdateAccountType.CANCEL_CONNECT) {
                            mBtnLoginGame.setVisibility(View.VISIBLE);
                            mContent.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    };
    /**
     * Same effect as the other success handlers (requestCode 0 and a non-null user), but it
     * updates the views and toasts before it registers the role.
     */
    private OnVegaIDLoginGameListener onLoginListener = new OnVegaIDLoginGameListener() {
        @Override
        public void onLogin(int requestCode, String message, VegaIDAccountObject user, SDKHelper.VegaIDLoginType loginType) {
            if (requestCode == 0 && user != null) {
                mTvName.setText("" + user.mName);
                mTvId.setText("" + user.mId);
                mTvToken.setText("" + user.mAccess_Token);
                mTvOriginalId.setText("" + user.mOriginalId);
                mBtnLoginGame.setVisibility(View.GONE);
                mBtnRegister.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
                SDKRoleObject role = new SDKRoleObject();

                String id = "{\"order\":\"12312\"}";

                Log.e("role id", "|" + id);
                role.setRoleId(id);
                role.setServerId("1");
                SDKHelper.setRole(role);
            }
        }
    };

    /**
     * Passed to setFloatingPoint in onCreate, so it handles account changes made from the floating
     * button.
     */
    private OnVegaIDShowAccountInfoListener onShow = new OnVegaIDShowAccountInfoListener() {
        @Override
        public void onChanged(String message, VegaIDAccountObject user, SDKHelper.VegaIDUpdateAccountType type) {
            // LOGOUT and CANCEL_CONNECT both restore the login and register buttons here, so the
            // screen returns to its logged-out state either way.
            if (type == SDKHelper.VegaIDUpdateAccountType.LOGOUT) {
                mBtnLoginGame.setVisibility(View.VISIBLE);
                mContent.setVisibility(View.GONE);
                mBtnRegister.setVisibility(View.VISIBLE);
            } else if (type == SDKHelper.VegaIDUpdateAccountType.CHANGE_AVATAR) {
                Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
            } else if (type == SDKHelper.VegaIDUpdateAccountType.CHANGE_EMAIL) {
                Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
            } else if (type == SDKHelper.VegaIDUpdateAccountType.CHANGE_PHONE) {
                Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
            } else if (type == SDKHelper.VegaIDUpdateAccountType.CONNECT_SOCIAL) {
                Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
            } else if (type == SDKHelper.VegaIDUpdateAccountType.UPDATE_INFO) {
                Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
            } else if (type == SDKHelper.VegaIDUpdateAccountType.UPDATE_IDENTITY) {
                Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
            } else if (type == SDKHelper.VegaIDUpdateAccountType.CANCEL_CONNECT) {
                mBtnLoginGame.setVisibility(View.VISIBLE);
                mContent.setVisibility(View.GONE);
                mBtnRegister.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private VegaIDGetBalanceListener onGetBalanceListener = new VegaIDGetBalanceListener() {
        @Override
        public void onResult(int requestCode, String message, int finalAmount) {

        }
    };

    /**
     * Builds one product with id "1", type "1", a requested price of 20000 and a fixed extGame
     * string, then opens SDKHelper's purchase screen. Every result message is toasted whatever the
     * request code.
     */
    private View.OnClickListener mPayPackageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes false to setEnableShowPurchase before showPurchaseItem; the same call is
            // repeated just before the purchase screen opens.
            SDKHelper.setEnableShowPurchase(false);
            SDKProductObject product = new SDKProductObject();
            product.setProductId("1");
            product.setProductType("1");
            product.setProductName("Gói VIP 1");
            product.setProductRequestPrice(20000);
            product.setExtGame("3982474054351241216");
            OnVegaIdPaymentListener paymentListener = new OnVegaIdPaymentListener() {
                @Override
                public void onPayment(int requestCode, String message, SDKHelper.VegaIDPaymentWay type, int money) {
                    Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            };

            SDKHelper.setEnableShowPurchase(false);
            SDKHelper.showPurchaseItem(product, paymentListener);
        }
    };
    /**
     * Builds the same product and sets the same flag as mPayPackageListener, with the listener
     * inline, so both purchase buttons open an identical purchase.
     */
    private View.OnClickListener mPayAllPackageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SDKHelper.setEnableShowPurchase(false);
            SDKProductObject product = new SDKProductObject();
            product.setProductId("1");
            product.setProductType("1");
            product.setProductName("Gói VIP 1");
            product.setProductRequestPrice(20000);
            product.setExtGame("3982474054351241216");
            SDKHelper.showPurchaseItem(product, new OnVegaIdPaymentListener() {
                @Override
                public void onPayment(int requestCode, String message, SDKHelper.VegaIDPaymentWay type, int money) {
                    Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    /**
     * Assigned in init(); they stay null until onCreate calls it.
     */
    private Button mBtnLoginGame;
    private Button mBtnInfoUser;
    private Button mBtnRechargeVxu;
    private TextView mTvName;
    private TextView mTvId;
    private TextView mTvToken;
    private TextView mTvOriginalId;
    private LinearLayout mContent;

    private Button mBtnBuyPackage;
    private Button mBtnBuyAllPackage;
    private Button mBtnRecharge;
    private Button mBtnVerify;
    private Button mBtnLogout;
    private Button mBtnRegister;
    private Button mBtnPayVxu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKHelper.initContext(this);
        // Starts Fabric with the Crashlytics kit so that crashes in this activity are reported.
        Fabric.with(this, new Crashlytics());
        SDKHelper.getHashKey(this);
        // When the SDK reports an expired token, the message and the refresh type's name are
        // toasted and the message is logged under "Expired".
        SDKHelper.setOnTokenExpired(new OnTokenExpiredListener() {
            @Override
            public void onToken(int requestCode, String message, TypeRefreshToken type) {
                Toast.makeText(GameDemoActivity.this, message + type.toString(), Toast.LENGTH_SHORT).show();
                Log.e("Expired", message);
            }
        });
        SDKHelper.setDeepLink();
        init();
        btn_status_login.setOnClickListener(mOnShowStatusLoginListener);
        mBtnInfoUser.setOnClickListener(mOnShowInfoUser);
        mBtnBuyPackage.setOnClickListener(mPayPackageListener);
        mBtnRechargeVxu.setOnClickListener(mOnRechargeVxuListener);
        mBtnBuyAllPackage.setOnClickListener(mPayAllPackageListener);
        mBtnRecharge.setOnClickListener(mRechargeCoinListener);
        mBtnLoginGame.setOnClickListener(mOnLoginGameListener);
        // This button shows account info through mOnGetUserInfo, although its id refers to paying.
        mBtnPayVxu.setOnClickListener(mOnGetUserInfo);
        // Verify is hidden for the whole session. Register starts hidden and is shown again only
        // by the logout or cancel callbacks.
        mBtnVerify.setVisibility(View.GONE);

        mBtnLogout.setOnClickListener(mOnLogoutListener);
        mBtnRegister.setVisibility(View.GONE);

        // Login handler handed to setFloatingPoint; it acts only on requestCode 0 with a non-null
        // user.
        OnVegaIDLoginGameListener loginListener = new OnVegaIDLoginGameListener() {
            @Override
            public void onLogin(int requestCode, String message, VegaIDAccountObject user, SDKHelper.VegaIDLoginType type) {
                if (requestCode == 0 && user != null) {
                    SDKRoleObject role = new SDKRoleObject();

                    String id = "{\"order\":\"12312\"}";

                    Log.e("role id", "|" + id);
                    role.setRoleId(id);
                    role.setServerId("1");
                    SDKHelper.setRole(role);
                    mTvName.setText("" + user.mName);
                    mTvId.setText("" + user.mId);
                    mTvToken.setText("" + user.mAccess_Token);
                    mTvOriginalId.setText("" + user.mOriginalId);
                    mBtnLoginGame.setVisibility(View.GONE);
                    mContent.setVisibility(View.VISIBLE);
                    mBtnRegister.setVisibility(View.GONE);
                    Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Tries the automatic login at startup; the result goes to loginWithAutoListener, which
        // fills the views created by init().
        SDKHelper.showLoginWithCheckAuto(loginWithAutoListener);
        // The floating button reports account changes to onShow and logins to the local
        // loginListener.
        SDKHelper.setFloatingPoint(onShow, loginListener);
        SDKHelper.checkStatus(new OnCheckReviewListener() {
            @Override
            public void onResultReview(int result, String message, int version) {

            }
        });
    }

    /**
     * Restores the login button and hides the panel before calling doLogout. The register button
     * is left hidden, unlike the LOGOUT callbacks.
     */
    private View.OnClickListener mOnLogoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBtnLoginGame.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
            SDKHelper.doLogout();
        }
    };

    @Override
    protected void onPause() {
        // Passes false to isHideFloatingButton before the superclass pause runs.
        SDKHelper.isHideFloatingButton(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with SDKHelper again on every resume, matching cleanContext in
        // onDestroy.
        SDKHelper.initContext(this);
        if (isShowFloating) {
            SDKHelper.isHideFloatingButton(true);
        }
        isShowFloating = true;
    }

    @Override
    protected void onDestroy() {
        // Clears the SDK's context and passes false for the floating button before the activity is
        // torn down.
        SDKHelper.cleanContext();
        SDKHelper.isHideFloatingButton(false);
        super.onDestroy();
    }


    /**
     * Builds a coin recharge with a display name, an amount of 10000 and an empty extGame, then
     * opens SDKHelper's recharge screen.
     */
    private View.OnClickListener mRechargeCoinListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnVegaIdPaymentListener paymentListener = new OnVegaIdPaymentListener() {
                @Override
                public void onPayment(int requestCode, String message, SDKHelper.VegaIDPaymentWay type, int money) {
                    // A CLOSE_APP result is dropped without a toast; every other payment way shows
                    // the message.
                    if (type != SDKHelper.VegaIDPaymentWay.CLOSE_APP) {
                        Toast.makeText(GameDemoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            SDKRecharseCoinObject object = new SDKRecharseCoinObject();
            object.setRecharseName("Nạp 10.000 đồng");
            object.setRechargeAmout(10000);
            object.setExtGame("");
            SDKHelper.showRechargeGameCoin(object, paymentListener);
        }
    };
}
