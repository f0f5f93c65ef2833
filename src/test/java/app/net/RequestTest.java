package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.yr.gamesdk.R;
import com.yr.gamesdk.SdkTestBase;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.utils.ParamsSigner;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import errors.HttpRequest;
import http.HttpCallback;
import http.HttpParams;

public class RequestTest extends SdkTestBase {
    /**
     * Each entry is {result, code, errMsg} from one listener call, so the list's size counts how
     * often the listener fired.
     */
    private final List<Object[]> answers = new ArrayList<>();

    /**
     * Posts appId 1001 with the flag "flag"; the listener ignores the flags it is handed.
     */
    private void post(String url) {
        HttpParams params = new HttpParams();
        params.put("appId", "1001");
        RequestBuilder.create().params("flag").showDialog(game, false).requestParams(params)
                .postWithListener(url, (result, code, flags, errMsg) -> answers.add(new Object[]{result, code, errMsg}));
    }

    @Test
    public void withoutNetworkTheListenerHearsOneFailureAndTheDialogCloses() {
        startGame(null);
        // With no active network the request fails before anything is sent; the test expects
        // exactly one answer, with code 502 and the no-links message.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        post(ApiUrls.INIT_URL);
        waitFor(() -> !answers.isEmpty());
        assertEquals(1, answers.size());
        assertNull(answers.get(0)[0]);
        assertEquals(502, answers.get(0)[1]);
        assertEquals(game.getString(R.string.yr_sdk_net_without_links), answers.get(0)[2]);
        // The loading dialog must be closed on this early failure too.
        assertFalse(RequestBuilder.dialog.isShowing());
    }

    @Test
    public void aPortWhereNothingListensFailsOnceAfterOneRetry() throws Exception {
        startGame(null);
        int port;
        // Binding port 0 and then closing the socket yields a local port with nothing listening,
        // so every connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        long start = System.currentTimeMillis();
        post("http://localhost:" + port + "/init");
        waitFor(() -> !answers.isEmpty());
        // At least three seconds must pass before the failure is heard, which covers the retry
        // before it.
        assertFalse(System.currentTimeMillis() - start < 3000);
        // Waiting and idling once more gives any late second answer time to arrive, so the count
        // of one means something.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertNull(answers.get(0)[0]);
    }

    @Test
    public void twoPostsAtOnceEachHearTheirOwnAnswer() throws Exception {
        startGame(null);
        List<String> heard = new ArrayList<>();
        AtomicInteger finished = new AtomicInteger();
        // Both requests share this callback, so heard and finished collect from both; two distinct
        // responses show that each request got its own answer rather than one answer twice.
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                heard.add(response);
            }

            @Override
            public void onFinish() {
                finished.incrementAndGet();
            }
        };
        for (String appId : new String[]{"1001", "1002"}) {
            HttpParams params = new HttpParams();
            params.put("appId", appId);
            new HttpRequest.Builder().url(ApiUrls.INIT_URL).params(ParamsSigner.sign(params)).retryCount(1).callback(callback).build();
        }
        // Polls at most 500 times 10 ms, about five seconds, for both onFinish calls; unlike
        // waitFor it does not fail on timeout, and leaves that to the assertion.
        for (int i = 0; finished.get() < 2 && i < 500; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, new HashSet<>(heard).size());
    }

    @Test
    public void aBuilderWithoutParametersStillSignsAndAMultiLineAnswerArrivesWhole() throws Exception {
        startGame(null);
        // The body spans several lines, so the JSON parse below only works if every line of the
        // answer is kept.
        List<String> requests = serve("{\n\"status\": \"0\",\n\"msg\": \"ok\"\n}");
        RequestBuilder.create().params("flag").postWithListener(ApiUrls.INIT_URL, (result, code, flags, errMsg) -> answers.add(new Object[]{result, code, errMsg}));
        waitFor(() -> !answers.isEmpty());
        assertEquals("ok", JSON.parseObject((String) answers.get(0)[0]).getString("msg"));
        // Even without requestParams, the posted body carries the sign of an empty HttpParams
        // under ApiUrls.SIGN_PARAM.
        assertEquals(SignUtil.sign(new HttpParams()), JSON.parseObject(requests.get(0)).getString(ApiUrls.SIGN_PARAM));
    }

    @Test
    public void aServerThatStallsIsLeftAfterTheReadTimeoutAndAskedAgain() throws Exception {
        startGame(null);
        // The first request gets no answer and the retry gets the body; sleeping 10 s first leaves
        // time for the read timeout and the retry beyond waitFor's 15-second limit.
        serve(null, "{\"status\":\"0\"}");
        post(ApiUrls.INIT_URL);
        Thread.sleep(10000);
        waitFor(() -> !answers.isEmpty());
        assertEquals("{\"status\":\"0\"}", answers.get(0)[0]);
    }

    @Test
    public void theSignatureCoversEveryValueAndTheAppKey() {
        startGame(null);
        HttpParams params = new HttpParams();
        params.put("appId", "1001");
        params.put("type", 1);
        // Changing one value, or the app key, must change the sign.
        String sign = SignUtil.sign(params);
        params.put("type", 2);
        assertNotEquals(sign, SignUtil.sign(params));
        sign = SignUtil.sign(params);
        GameSDKConfig.getInstance().setAppKey("another-key");
        assertNotEquals(sign, SignUtil.sign(params));
        // Afterwards params must read exactly as its signed form, so adding a sign to parameters
        // that are already signed must not change them.
        String signed = ParamsSigner.sign(params).toLogString();
        RequestBuilder.addSign(ParamsSigner.sign(params));
        assertEquals(signed, params.toLogString());
    }
}
