// Stand-in for Google's TapAndPay client (play-services-tapandpay, not served): a wallet of tokens kept in memory; queries answer through Tasks, changes through a screen started for result (TapAndPayActivity).
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.IsTokenizedRequest;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.ViewTokenRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class TapAndPayClient {

    static final int NO_ACTIVE_WALLET = 15002;
    static final int TOKEN_NOT_FOUND = 15003;
    static final int TOKEN_STATE_ACTIVE = 5;
    private static final String EXTRA_ISSUER_TOKEN_ID = "extra_issuer_token_id";
    private static final String CREATE_WALLET = "CREATE_WALLET", PUSH_TOKENIZE = "PUSH_TOKENIZE", TOKENIZE = "TOKENIZE",
            SELECT_TOKEN = "SELECT_TOKEN", DELETE_TOKEN = "DELETE_TOKEN", VIEW_TOKEN = "VIEW_TOKEN";

    private static final SecureRandom random = new SecureRandom();
    /**
     * A new random UUID is drawn each time the process starts, so this stub's hardware id changes
     * across restarts, unlike Google's TapAndPay, where it stays the same for the device.
     */
    private static final String stableHardwareId = UUID.randomUUID().toString();
    /**
     * The wallet exists only in static memory, so the wallet id, every token and the selected
     * token are lost when the process ends, unlike the Google Pay wallet, which persists on the
     * device.
     */
    private static final Map<String, TokenInfo> tokens = new LinkedHashMap<>();
    private static final List<TapAndPay.DataChangedListener> listeners = new CopyOnWriteArrayList<>();
    private static String activeWalletId;
    private static String selectedTokenId;

    private final Context context;

    TapAndPayClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void createWallet(Activity activity, int requestCode) {
        activity.startActivityForResult(screen(activity, CREATE_WALLET), requestCode);
    }

    public Task<String> getActiveWalletId() {
        synchronized (tokens) {
            return activeWalletId == null ? failure(NO_ACTIVE_WALLET) : Tasks.forResult(activeWalletId);
        }
    }

    public Task<String> getStableHardwareId() {
        return Tasks.forResult(stableHardwareId);
    }

    public Task<TokenStatus> getTokenStatus(int tokenServiceProvider, String issuerTokenId) {
        synchronized (tokens) {
            TokenInfo token = find(issuerTokenId, tokenServiceProvider);
            return token == null ? failure(TOKEN_NOT_FOUND)
                    : Tasks.forResult(new TokenStatus(token.tokenState, token.issuerTokenId.equals(selectedTokenId)));
        }
    }

    /** An empty issuer name matches any issuer. */
    public Task<Boolean> isTokenized(IsTokenizedRequest request) {
        synchronized (tokens) {
            for (TokenInfo token : tokens.values()) {
                if (token.fpanLastFour.equals(request.getIdentifier()) && token.network == request.getNetwork()
                        && token.tokenServiceProvider == request.getTokenServiceProvider()
                        && (request.getIssuerName() == null || request.getIssuerName().isEmpty() || request.getIssuerName().equals(token.issuerName))) {
                    return Tasks.forResult(true);
                }
            }
            return Tasks.forResult(false);
        }
    }

    public Task<List<TokenInfo>> listTokens() {
        synchronized (tokens) {
            return activeWalletId == null ? failure(NO_ACTIVE_WALLET) : Tasks.forResult(new ArrayList<>(tokens.values()));
        }
    }

    public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
        activity.startActivityForResult(screen(activity, PUSH_TOKENIZE)
                .putExtra("displayName", request.getDisplayName())
                .putExtra("lastDigits", request.getLastDigits())
                .putExtra("network", request.getNetwork())
                .putExtra("tsp", request.getTokenServiceProvider()), requestCode);
    }

    public Task<Void> registerDataChangedListener(TapAndPay.DataChangedListener listener) {
        listeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeDataChangedListener(TapAndPay.DataChangedListener listener) {
        listeners.remove(listener);
        return Tasks.forResult(null);
    }

    public void requestDeleteToken(Activity activity, String issuerTokenId, int tokenServiceProvider, int requestCode) {
        activity.startActivityForResult(tokenScreen(activity, DELETE_TOKEN, issuerTokenId, tokenServiceProvider), requestCode);
    }

    public void requestSelectToken(Activity activity, String issuerTokenId, int tokenServiceProvider, int requestCode) {
        activity.startActivityForResult(tokenScreen(activity, SELECT_TOKEN, issuerTokenId, tokenServiceProvider), requestCode);
    }

    /**
     * This stub ignores the network argument, while Google's tokenize sends it on with the
     * request.
     */
    public void tokenize(Activity activity, String issuerTokenId, int tokenServiceProvider, String displayName, int network, int requestCode) {
        activity.startActivityForResult(tokenScreen(activity, TOKENIZE, issuerTokenId, tokenServiceProvider)
                .putExtra("displayName", displayName), requestCode);
    }

    public Task<PendingIntent> viewToken(ViewTokenRequest request) {
        synchronized (tokens) {
            if (find(request.getIssuerTokenId(), request.getTokenServiceProvider()) == null) {
                return failure(TOKEN_NOT_FOUND);
            }
        }
        Intent intent = tokenScreen(context, VIEW_TOKEN, request.getIssuerTokenId(), request.getTokenServiceProvider())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Tasks.forResult(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** What the screen does with the request: returns its result code and fills its result data. */
    static int perform(Context context, Intent request, Intent data) {
        String action = String.valueOf(request.getAction());
        synchronized (tokens) {
            if (action.equals(CREATE_WALLET) || action.equals(PUSH_TOKENIZE)) {
                if (activeWalletId == null) {
                    activeWalletId = UUID.randomUUID().toString();
                }
            }
            if (action.equals(PUSH_TOKENIZE)) {
                String id = UUID.randomUUID().toString();
                // In this stub every pushed token is active at once, whereas Google Pay can leave
                // a new token waiting for identity verification.
                tokens.put(id, new TokenInfo(id, String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())),
                        request.getStringExtra("displayName"), String.format("%04d", random.nextInt(10000)),
                        request.getStringExtra("lastDigits"), request.getIntExtra("network", 0), request.getIntExtra("tsp", 0),
                        TOKEN_STATE_ACTIVE));
                if (selectedTokenId == null) {
                    selectedTokenId = id;
                }
                data.putExtra(EXTRA_ISSUER_TOKEN_ID, id);
            } else if (!action.equals(CREATE_WALLET)) {
                TokenInfo token = find(request.getStringExtra(EXTRA_ISSUER_TOKEN_ID), request.getIntExtra("tsp", 0));
                if (token == null) {
                    return TOKEN_NOT_FOUND;
                }
                if (action.equals(VIEW_TOKEN)) {
                    return Activity.RESULT_OK;
                } else if (action.equals(TOKENIZE)) {
                    token.tokenState = TOKEN_STATE_ACTIVE;
                    token.portfolioName = request.getStringExtra("displayName");
                } else if (action.equals(SELECT_TOKEN)) {
                    selectedTokenId = token.issuerTokenId;
                } else if (action.equals(DELETE_TOKEN)) {
                    tokens.remove(token.issuerTokenId);
                    if (token.issuerTokenId.equals(selectedTokenId)) {
                        selectedTokenId = null;
                    }
                }
            }
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (TapAndPay.DataChangedListener listener : listeners) {
            main.post(listener::onDataChanged);
        }
        return Activity.RESULT_OK;
    }

    private static TokenInfo find(String issuerTokenId, int tokenServiceProvider) {
        TokenInfo token = tokens.get(issuerTokenId);
        return token != null && token.tokenServiceProvider == tokenServiceProvider ? token : null;
    }

    private static <T> Task<T> failure(int statusCode) {
        return Tasks.forException(new ApiException(new Status(statusCode)));
    }

    private static Intent screen(Context context, String action) {
        return new Intent(context, TapAndPayActivity.class).setAction(action);
    }

    private static Intent tokenScreen(Context context, String action, String issuerTokenId, int tokenServiceProvider) {
        return screen(context, action).putExtra(EXTRA_ISSUER_TOKEN_ID, issuerTokenId).putExtra("tsp", tokenServiceProvider);
    }
}
